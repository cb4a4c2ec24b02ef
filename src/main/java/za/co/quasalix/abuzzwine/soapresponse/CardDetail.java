/*
 * Holds card details parsed from a getCardDetailsReturn element. Because it is Serializable, a
 * parsed instance can be put into a Bundle or Intent extra whole, and the setters let its fields
 * change afterwards.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;

@XMLObject("//getCardDetailsReturn")
public class CardDetail implements Serializable {
	
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held as a number, unlike Account.cardNumber, which is a String.
	 */
	@XMLField("cardNumber")
	private long cardNumber;
	
	@XMLField("balance")
	private double balance;
	
	/**
	 * The string fields start empty rather than null, so getters on a new instance return "".
	 */
	@XMLField("name")
	private String name = "";
	
	@XMLField("surname")
	private String surname = "";
	
	@XMLField("cellphone")
	private String cellphone = "";
	
	@XMLField("emailAddress")
	private String emailAddress = "";

	/**
	 * Kept as raw text here, while BasicResult can convert its result into SoapResult.
	 */
	@XMLField("result")
    private String result = "";
	
	public double getBalance() {
		return balance;
	}
	
	public long getCardNumber() {
		return cardNumber;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getName() {
		return name;
	}
	
	public String getResult() {
		return result;
	}

	public String getSurname() {
		return surname;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCardNumber(long cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setResult(String result) {
		this.result = result;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

}
