/*
 * Holds one merchant group id that IceSoap reads from each joinRequests element of a SOAP reply,
 * exposed read-only.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

/**
 * One merchant group a user has asked to join, as listed by getJoinRequests.
 */
@XMLObject("//joinRequests")
public class MerchantGroupId {

	@XMLField("merchantGroupId")
	private int merchantGroupID;

	public int getMerchantGroupID() {
		return merchantGroupID;
	}
}
