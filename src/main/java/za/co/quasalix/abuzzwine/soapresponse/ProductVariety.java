/*
 * Reads each productVarieties element with its own id and a productTypeId. ProductType maps the
 * same productTypeId element name, so getTypeID() can be compared with ProductType.getID().
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;

@XMLObject("//productVarieties")
public class ProductVariety extends DataItem implements Serializable {

	private static final long serialVersionUID = 7966631624083461235L;
	
	@XMLField("productVarietyId")
	private int _productVarietyID;
	
	@XMLField("productTypeId")
	private int _productTypeID;
	
	public ProductVariety() {
		super();
	}
	
	public int getTypeID() { 
		return _productTypeID;
	}
	
	public int getVarietyID() { 
		return _productVarietyID;
	}

}
