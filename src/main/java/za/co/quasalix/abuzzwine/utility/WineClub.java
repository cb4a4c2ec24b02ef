/*
 * Holds a wine club's name, merchant group id, rules text and join-request flag, plus an optional
 * account that marks the club as joined. Balance, card number and join-request state all depend on
 * whether the account is set. With an account, they come from it and the join request reads false.
 * Without one, they read 0, an empty string and the stored flag. Clubs sort by name, ignoring
 * case.
 */
package za.co.quasalix.abuzzwine.utility;

import za.co.quasalix.abuzzwine.soapresponse.Account;

public class WineClub implements Comparable<WineClub> {
		private String _clubName;
		private Account account = null;
		private int merchantGroupId;
		private boolean joinRequest;
		private String clubRules;

		public WineClub(String clubName, int merchantGroupId, boolean joinRequest, String clubRules) {
			_clubName = clubName;
			this.merchantGroupId = merchantGroupId;
			this.joinRequest = joinRequest;
			// Null rules become an empty string, so callers can call length() and toLowerCase()
			// without a null check.
			this.clubRules = clubRules == null ? "" : clubRules;
		}

		public WineClub(String clubName, int merchantGroupId) {
			this(clubName, merchantGroupId, false, "");
		}
		
		public String getClubName(){
			return _clubName;
		}
		
		public String getClubRules() {
			return clubRules;
		}
		
		public double getBalance() {
			return this.account != null ? this.account.getBalance() : 0;
		}
		
		public String getCardNumber() {
			return this.account != null ? this.account.getCardNumber() : "";
		}
		
		public int getMerchantGroupId() {
			return this.merchantGroupId;
		}
		
		public boolean getJoinRequest() {
			return this.account != null ? false : this.joinRequest;
		}
		
		public void setJoinRequest(boolean joinRequest) {
			this.joinRequest = joinRequest;
		}
		
		public boolean getClubJoined() {
			return this.account != null;
		}

		public void setAccount(Account account) {
			this.account = account;
		}
		
		@Override
		public int compareTo(WineClub another) {
			// A null argument compares as equal instead of throwing.
			return another != null ? this._clubName.compareToIgnoreCase(another.getClubName()) : 0;
		}
}
