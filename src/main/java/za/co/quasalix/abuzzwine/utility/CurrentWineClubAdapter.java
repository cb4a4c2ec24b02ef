package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;

/**
 * One row per merchant for entering a card number. The number typed in a row is kept by the
 * row's position, so it can be read back after the row is scrolled out or reused.
 */
public class CurrentWineClubAdapter extends ArrayAdapter<Merchant> {
	
	List<Merchant> merchants;	
	
	String[] cardNumbers;	

	public CurrentWineClubAdapter(Context context, int textViewResourceId,
			List<Merchant> merchants) {
		super(context, textViewResourceId, merchants);
		this.merchants = merchants;
		this.cardNumbers = new String[merchants.size()];
		Arrays.fill(cardNumbers, "");
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		View v = convertView;				
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) 
					getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_current_wine_club, null);
			final EditText txt = (EditText) v.findViewById(R.id.txtCardNumber);
			txt.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					cardNumbers[(Integer) txt.getTag()] = s.toString();
				}
			});
		}
		
		TextView lbl = (TextView) v.findViewById(R.id.lblClubName);
		lbl.setText("Card number for " + merchants.get(pos).getName() + " card");
		
		// The tag names the row's position before the text is set, so the text goes to it.
		EditText txt = (EditText) v.findViewById(R.id.txtCardNumber);
		txt.setTag(pos);
		txt.setText(cardNumbers[pos]);
									
		return v;
	}
	
	
	/**
	 * Matches by merchant ID. Returns "" when the merchant is not in the list.
	 */
	public String getMerchantCardNumber(Merchant m) {
		String cardNum = "";
		for (int i = 0; i < merchants.size(); i++) {
			if (merchants.get(i).getMerchantID() == m.getMerchantID()) {
				return cardNumbers[i];
			}
		}
		
		return cardNum;
	}

}
