/*
 * Holds a user's profile read from a user element of a SOAP reply: names, contact details, home
 * and delivery addresses, birthday, region and ID number. String fields start as empty text, and
 * the getters return fields as stored, except getAddr, which joins the five delivery parts, and
 * getBirthday, which formats the date.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import android.annotation.SuppressLint;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.text.SimpleDateFormat;
import java.util.Date;

@XMLObject("//user")
public class User {
	
	 @XMLField("firstName")
	 private String firstName = "";
	 @XMLField("lastName")
	 private String lastName = "";
	 @XMLField("emailAddress")
	 private String emailAddress = "";
	 @XMLField("cellphone")
	 private String cellphone = "";
	 @XMLField("userId")
	 private int userId;
	 @XMLField("homeAddressUnit")
	 private String homeUnit = "";
	 @XMLField("homeAddressStreet")
	 private String homeStreet = "";
	 @XMLField("homeAddressSuburb")
	 private String homeSuburb = "";
	 @XMLField("homeAddressCity")
	 private String homeCity = "";
	 @XMLField("homeAddressCode")
	 private String homeCode = "";
	 @XMLField("deliveryAddressUnit")
	 private String deliveryUnit = "";
	 @XMLField("deliveryAddressStreet")
	 private String deliveryStreet = "";
	 @XMLField("deliveryAddressSuburb")
	 private String deliverySuburb = "";
	 @XMLField("deliveryAddressCity")
	 private String deliveryCity = "";
	 @XMLField("deliveryAddressCode")
	 private String deliveryCode = "";
	 /**
	  * This has no initializer, so it stays null until parsing sets it, and getBirthday checks for
	  * that.
	  */
	 @XMLField("birthday")
	 private Date birthday;
	 @XMLField("regionId")
	 private int regionId;
	 @XMLField("idNumber")
	 private String idNumber = "";
	
	public String getFirstName()
	{
		return firstName;
	}	
	public String getLastName()
	{
		return lastName;
	}
	public int getUserID()
	{
		return userId;
	}
	
	public int getRegionId()
	{
		return regionId;
	}
	
	public String getEmail()
	{
		return emailAddress;
	}

	public String getCell()
	{
		return cellphone;
	}
	
	/**
	 * The parts are joined with ", " even when they are empty, so an empty unit gives a result
	 * that starts with ", ".
	 */
	public String getAddr()
	{
		return deliveryUnit + ", " + deliveryStreet + ", " 
		+ deliverySuburb + ", " + deliveryCity + ", " + deliveryCode;
	}
	
	/**
	 * A new formatter is made on each call and uses the default time zone, so the same Date can
	 * print as a different day on devices in other zones. A null birthday gives "".
	 */
	@SuppressLint("SimpleDateFormat")
	public String getBirthday()
	{
		return birthday!=null?
				new SimpleDateFormat("yyyy-MM-dd").format(birthday)
				:"";			
	}
	public String getDeliveryUnit() {
		return deliveryUnit;
	}
	public String getDeliveryStreet() {
		return deliveryStreet;
	}
	public String getDeliverySuburb() {
		return deliverySuburb;
	}
	public String getDeliveryCity() {
		return deliveryCity;
	}
	public String getDeliveryCode() {
		return deliveryCode;
	}
	
	public String getHomeUnit() {
		return homeUnit;
	}
	public String getHomeStreet() {
		return homeStreet;
	}
	public String getHomeSuburb() {
		return homeSuburb;
	}
	public String getHomeCity() {
		return homeCity;
	}
	public String getHomeCode() {
		return homeCode;
	}
	
	public String getIdNumber() {
		return idNumber;
	}
	
}
