package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;

/**
 * One row per merchant for entering a card number. Each drawn row's EditText is stored by position
 * so the number can be read back.
 */
public class CurrentWineClubAdapter extends ArrayAdapter<Merchant> {
	
	List<Merchant> merchants;	
	
	EditText[] txtEdits;	

	public CurrentWineClubAdapter(Context context, int textViewResourceId,
			List<Merchant> merchants) {
		super(context, textViewResourceId, merchants);
		this.merchants = merchants;
		this.txtEdits = new EditText[merchants.size()];
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		View v = convertView;				
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) 
					getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_current_wine_club, null);
		}
		
		TextView lbl = (TextView) v.findViewById(R.id.lblClubName);
		lbl.setText("Card number for " + merchants.get(pos).getName() + " card");
		
		txtEdits[pos] = (EditText) v.findViewById(R.id.txtCardNumber);
									
		return v;
	}
	
	
	/**
	 * Matches by merchant ID. Returns "" when the merchant is not in the list.
	 */
	public String getMerchantCardNumber(Merchant m) {
		String cardNum = "";
		for (int i = 0; i < merchants.size(); i++) {
			if (merchants.get(i).getMerchantID() == m.getMerchantID()) {
				return txtEdits[i].getText().toString();
			}
		}
		
		return cardNum;
	}

}
