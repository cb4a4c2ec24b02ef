/*
 * Maps each items element to a product id, a quantity, and a float price and cashback. It has
 * getters only, so its values come solely from parsing.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject("//items")
public class Item {
	
	@XMLField("productId")
	private int _productID;
	
	@XMLField("price")
	private float _price;
	
	@XMLField("cashback")
	private float _cashback;
	
	@XMLField("quantity")
	private int _quantity;
	
	public float getCashback() {
		return _cashback;
	}
	
	public float getPrice() {
		return _price;
	}
	
	public int getProductID() {
		return _productID;
	}
	
	public int getQuantity() {
		return _quantity;
	}

}
