/*
 * Holds a merchant element's group, region and merchant ids, its club rules and its global flag,
 * on top of what DataItem holds. Because it is Serializable, an instance can be carried in a
 * Bundle.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;

@XMLObject("//merchant")
public class Merchant extends DataItem implements Serializable {
	
	/**
	 * Changing this value makes Merchant objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4336344305384069858L;
	
	@XMLField("merchantGroupId")
	private int _merchantGroupID;

	@XMLField("regionId")
	private int _regionID;
	
	@XMLField("merchantId")
	private int _merchantID;
	
	@XMLField("clubRules")
	private String clubRules;
	
	@XMLField("isGlobalClub")
	private int isGlobalClub;
	
	public int getMerchantGroupID() {
		return _merchantGroupID;
	}

	public int getRegionID() {
		return _regionID;
	}
	
	public int getMerchantID() {
		return _merchantID;
	}
	
	public String getClubRules() {
		return clubRules;
	}
	
	/**
	 * The setter names keep the field underscore (set_merchantGroupID), while the getters do not
	 * (getMerchantGroupID).
	 */
	public void set_merchantGroupID(int value) {
		_merchantGroupID = value;
	}

	public void set_regionID(int value) {
		_regionID = value;
	}
	
	public void set_merchantID(int value) {
		_merchantID = value;
	}

	public void setClubRules(String clubRules) {
		this.clubRules = clubRules;
	}
	
	public int getIsGlobalClub() {
		return isGlobalClub;
	}
	
	public void setIsGlobalClub(int value) {
		isGlobalClub = value;
	}
}
