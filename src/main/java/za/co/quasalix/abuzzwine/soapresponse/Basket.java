/*
 * Reads a createBasketReturn element: the new basket id, the result and error text, and a
 * pipe-separated list of rejected product ids.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject("//createBasketReturn")
public class Basket {
	
	@XMLField("basketId")
	private long _basketID;
	
	@XMLField("invalidProductIds")
	private String invalidProductIds;
	
	@XMLField("result")
	private String result;
	
	@XMLField("errorDetail")
	private String errorDetail;
	
	public String getResult() {
		return result;
	}
	
	public long getBasketID() {
		return _basketID;
	}
	
	public String[] getInvalidProductIds() {
		// The [|] pattern makes the pipe literal. "12|34|" gives ["12","34"] because trailing
		// empty entries are dropped, while "" gives [""].
		return invalidProductIds.split("[|]");
	}
	
	public String getErrorDetail() {
		return errorDetail;
	}

}
