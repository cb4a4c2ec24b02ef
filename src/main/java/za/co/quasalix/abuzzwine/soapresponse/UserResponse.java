/*
 * Reads a createUserReturn reply. isSuccessful is true only when result is exactly "SUCCESS", with
 * case mattering, toString returns the raw result, and getUserId returns the parsed ID.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject("//createUserReturn")
public class UserResponse {

	
	@XMLField("result")
	private String _result = "";

	@XMLField("userId")
	private long userId;

	public boolean isSuccessful()
	{
		return _result.equals("SUCCESS");
	}

	public String toString()
	{
		return _result;
	}
	
	public long getUserId()
	{
		return userId;
	}


}
