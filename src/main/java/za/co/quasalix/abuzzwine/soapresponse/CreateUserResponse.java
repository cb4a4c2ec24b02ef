/*
 * Reads a createUserReturn element: the new user's id and the result code.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import za.co.quasalix.abuzzwine.helper.SoapResultHelper;

@XMLObject("//createUserReturn")
public class CreateUserResponse {
	
	@XMLField("userId")
	private long userId;

	@XMLField("result")
    private String result = "";
	
	public boolean isSuccessful() {
		return result.equals(SoapResultHelper.SUCCESS);
	}
	
	public long getUserId() {
		return userId;
	}
	
	public String getResult() {
		return result;
	}
	
	public String toString() {
		// For example, result "SUCCESS" with id 42 gives "SUCCESS: 42".
		return result + ": " + userId;
	}
}
