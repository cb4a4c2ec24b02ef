/*
 * Maps each merchantGroups element to a name, a group id and a merchant id. The name starts empty
 * rather than null, and there are no setters.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject("//merchantGroups")
public class MerchantGroup {
	
	@XMLField("name")
	private String _name = "";
	
	@XMLField("merchantGroupId")
	private int _merchantGroupID;
	
	@XMLField("merchantId")
	private int _merchantID;

	public int getMerchantGroupID() {
		return _merchantGroupID;
	}

	public int getMerchantID() {
		return _merchantID;
	}

	public String getName() {
		return _name;
	}
}
