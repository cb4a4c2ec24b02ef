/*
 * Adds a productTypeId to what DataItem holds for each productTypes element. The id is read
 * through getID and written through setID.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;

@XMLObject("//productTypes")
public class ProductType extends DataItem implements Serializable {
	
	/**
	 * Changing this value breaks deserialization of ProductType objects serialized earlier.
	 */
	private static final long serialVersionUID = -3006092549846852995L;
	
	@XMLField("productTypeId")
	private int _productTypeID;
	
	public ProductType() {
		super();
	}

	public int getID() {
		return _productTypeID;
	}
	
	public void setID(int value) {
		_productTypeID = value;
	}
}
