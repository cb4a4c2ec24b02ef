/*
 * Adds the regionId of each regions element to what DataItem holds. It can be compared with
 * PreferenceHelper.regionIdZAF (1) or defaultRegionId (0).
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;

@XMLObject("//regions")
public class Region extends DataItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@XMLField("regionId")
	private int _regionID;
	
	public int getRegionID() { 
		return _regionID;
	}
}
