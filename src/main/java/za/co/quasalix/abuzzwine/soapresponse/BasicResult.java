/*
 * Wraps the single result code of a basicResultReturn element, with a success test on the raw
 * string and a conversion to SoapResult.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import za.co.quasalix.abuzzwine.helper.SoapResultHelper;

@XMLObject("//basicResultReturn")
public class BasicResult {
	
	@XMLField("result")
    private String result = "";
	
	public boolean isSuccessful() {
		return result.equals(SoapResultHelper.SUCCESS);
	}
	
	public SoapResultHelper.SoapResult getResult() {
		// Throws IllegalArgumentException for any text that is not a SoapResult name, including
		// the empty default.
		return SoapResultHelper.SoapResult.valueOf(result);
	}
	
	public String toString() {
		return result;
	}
}
