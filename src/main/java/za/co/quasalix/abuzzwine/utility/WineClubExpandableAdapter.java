/*
 * Shows wine clubs in an expandable list where each club is one group with one child. The group
 * row shows the club name. The child picks one of three layouts by club state: a join view when no
 * request is pending and there is no card number, a request-sent view when a request is pending
 * without a card number, and an account view otherwise. Child views are inflated fresh on every
 * call, and convertView is passed along but never reused. The club is set as a tag on the join
 * button, the rules web view and the terms link, so handlers can find it.
 */
package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import za.co.quasalix.abuzzwine.R;

public class WineClubExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<WineClub> wineClubs;

	public WineClubExpandableAdapter(Context context, List<WineClub> wineClubs) {
		this.context = context;
		this.wineClubs = wineClubs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wineClubs.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		WineClub club = (WineClub) getChild(groupPosition, childPosition);
		View v = null;

		// getJoinRequest reads false whenever an account is set, so a club with an account but an
		// empty card number still gets the join view; with no account and a pending request, it
		// falls to the next branch.
		if (!club.getJoinRequest() && club.getCardNumber().length() == 0) {
			v = getJoinView(convertView, club);
			Button btnJoin = (Button)v.findViewById(R.id.btnJoin);
			btnJoin.setTag(club);
		}
		else if (club.getJoinRequest() && club.getCardNumber().length() == 0) {
			v = getJoinRequestSentView(convertView);
		}
		else {
			// Any club with a non-empty card number lands here, whatever its join-request flag.
			v = getActiveAccountView(convertView, club);
			TextView cardNumber = (TextView) v.findViewById(R.id.txtCardNumber);
			cardNumber.setText(club.getCardNumber());
			TextView txtBalance = (TextView) v.findViewById(R.id.txtBalance);
			// "%1$,.2f" adds grouping separators and two decimals in the default locale, so a
			// balance of 1234.5 shows as 1,234.50 in an English locale.
			txtBalance.setText(String.format("%1$,.2f", club.getBalance()));
		}


		return v;
	}

	private View getJoinView(View convertView, WineClub club) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.wine_club_join, null);
		
		TextView header = (TextView)view.findViewById(R.id.lblHeaderRules);
		// Rules are never null, so a length of zero means empty and the header is hidden.
		if (club.getClubRules().length() <= 0) {
			header.setVisibility(View.GONE);
		}
		
		WebView wbRules = (WebView) view.findViewById(R.id.txtClubRules);
		wbRules.setTag(club);
	    // The rules load in two steps: a placeholder page loads first, and when it finishes this
	    // callback loads the real content. Text starting with "http" in any case loads as a URL,
	    // other text loads as HTML data, and empty rules get a default message.
	    wbRules.setWebViewClient(new WebViewClient() {
	        public void onPageFinished(WebView view, String url) {
				// The client is cleared before the second load so that its finish does not call
				// this method again and reload forever.
				view.setWebViewClient(null);
				// The club comes from the view's tag rather than the enclosing parameter.
				WineClub club = (WineClub)view.getTag();
				if (club.getClubRules().length() > 0) {
					if (club.getClubRules().toLowerCase().startsWith("http")) {
						view.loadUrl(club.getClubRules());
					}
					else {
						view.loadData(club.getClubRules(), "text/html", "utf-8");
					}
				}
				else {
		            view.loadData("This club is open to all members", "text/html", "utf-8");
				}
	        }
	    });

	    // This placeholder load triggers onPageFinished above, which swaps in the rules.
	    wbRules.loadData("<body>Loading...</body>", "text/html", "utf-8");

		return view;
	}

	private View getJoinRequestSentView(View convertView) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.wine_club_request_sent, null);
		return view;
	}

	private View getActiveAccountView(View convertView, WineClub club) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.wine_club_account_info, null);
		
		TextView txtTermsAndCondition = (TextView) view.findViewById(R.id.txtTermsAndConditions);
		// If the TandC (i.e. ClubRules) is a URL then make a click link, else remove the text link
		if (club.getClubRules().toLowerCase().startsWith("http")) {
			txtTermsAndCondition.setText(Html.fromHtml("<u>Terms & Conditions</u>"));
			// The tag lets a click handler find which club's terms to open.
			txtTermsAndCondition.setTag(club);
			txtTermsAndCondition.setClickable(true);
			txtTermsAndCondition.setVisibility(View.VISIBLE);
		}
		else {
			txtTermsAndCondition.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one detail row per club.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wineClubs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return wineClubs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.wine_club_group, null);
		}

		// Reads the club straight from the list, the same object getGroup returns.
		WineClub club = wineClubs.get(groupPosition);

		TextView txtWineClub = (TextView) v.findViewById(R.id.txtWineClub);
		txtWineClub.setText(club.getClubName());

		return v;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; interaction happens through the join button and the terms
		// link.
		return false;
	}
	
	
	
}
