/*
 * Reads the result code of a payBasketReturn element, in the same way BasicResult does for its own
 * element.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import za.co.quasalix.abuzzwine.helper.SoapResultHelper;

@XMLObject("//payBasketReturn")
public class PayBasketReturn {
	
	@XMLField("result")
    private String result = "";
	
	public boolean isSuccessful() {
		return result.equals(SoapResultHelper.SUCCESS);
	}
	
	public SoapResultHelper.SoapResult getResult() {
		// A code not in SoapResult, or the empty default, throws IllegalArgumentException here.
		return SoapResultHelper.SoapResult.valueOf(result);
	}
	
	public String toString() {
		return result;
	}
}
