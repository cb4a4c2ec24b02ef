/*
 * Reads the single result code from a testReturn element, with the same success test and
 * SoapResult conversion as PayBasketReturn.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import za.co.quasalix.abuzzwine.helper.SoapResultHelper;

@XMLObject("//testReturn")
public class RequestPasswordResetReturn {
	
	@XMLField("result")
    private String result = "";
	
	public boolean isSuccessful() {
		return result.equals(SoapResultHelper.SUCCESS);
	}
	
	public SoapResultHelper.SoapResult getResult() {
		// Unknown codes or an empty result throw IllegalArgumentException.
		return SoapResultHelper.SoapResult.valueOf(result);
	}
	
	public String toString() {
		return result;
	}
}
