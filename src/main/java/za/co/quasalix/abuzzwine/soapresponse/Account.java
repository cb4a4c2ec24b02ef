/*
 * Holds one account element from a SOAP response. The icesoap annotations fill each field from the
 * child element named in its @XMLField, under any element matched by the //account XPath. The
 * getters and setters then read and overwrite those values.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject("//account")
public class Account {
    
    /**
     * The fields have no access modifier, so other classes in the soapresponse package can read
     * and write them directly and bypass the setters.
     */
    @XMLField("accountId")
    long accountId;
    
    @XMLField("cardId")
    long cardId;
    
    @XMLField("merchantGroupId")
    long merchantGroupId;
    
    @XMLField("statusId")
    long statusId;
    
    /**
     * Kept as text, whereas CardDetail maps its cardNumber to a long. It starts as an empty string
     * rather than null.
     */
    @XMLField("cardNumber")
    String cardNumber = "";
    
    @XMLField("balance")
    double balance;
    
    @XMLField("capped")
    boolean capped;
    
    @XMLField("membershipFee")
    double membershipFee;
    
    /**
     * An int rather than a boolean like capped, so callers test a number here. Its getter and
     * setter sit at the end of the class.
     */
    @XMLField("isGlobalAccount")
    int isGlobalAccount;
    
    public long getAccountId() {
    	return accountId;
    }
    
    public long getCardId() {
        return cardId;
    }
    
    public long getMerchantGroupId() {
        return merchantGroupId;
    }
    
    public long getStatusId() {
        return statusId;
    }
    
    public String getCardNumber() {
        return cardNumber;
    }
    
    public double getBalance() {
    	return balance;
    }
    
    public boolean isCapped() {
    	return capped;
    }
    
    public double getMembershipFee() {
    	return membershipFee;
    }
    
    public void setAccountId(long value) {
    	accountId = value;
    }
    
    public void setCardId(long value) {
        cardId = value;
    }
    
    public void setMerchantGroupId(long value) {
        merchantGroupId = value;
    }
    
    public void setStatusId(long value) {
        statusId = value;
    }
    
    public void setCardNumber(String value) {
        cardNumber = value;
    }
    
    public void setBalance(double value) {
    	balance = value;
    }
    
    public void setCapped(boolean value) {
    	capped = value;
    }
    
    public void setMembershipFee(double value) {
    	membershipFee = value;
    }
    
    public int getIsGlobalAccount() {
    	return isGlobalAccount;
    }
    
    public void setIsGlobalAccount(int value) {
    	isGlobalAccount = value;
    }
}
