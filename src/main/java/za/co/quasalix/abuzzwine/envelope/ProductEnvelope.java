/*
 * Builds a SOAP 1.1 envelope whose body holds an unqualified product element describing one wine
 * with twelve text children. No prefix is declared.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class ProductEnvelope extends BaseSOAP11Envelope {

    public ProductEnvelope(int rs, int ta, int alcohol, int categoryID, String name, String blend, int merchantID,
                           String notes, float price, int varietyID,  String vintage, String wineMaker) {
        XMLParentNode body = getBody();
        XMLParentNode productEnvelope = body.addNode("", "product");

        // rs, ta and alcohol are ints, so only whole numbers can be sent; an alcohol value of 13
        // is written as "13".
        productEnvelope.addTextNode("", "RS", Integer.toString(rs));
        productEnvelope.addTextNode("", "TA", Integer.toString(ta));
        productEnvelope.addTextNode("", "alc", Integer.toString(alcohol));
        productEnvelope.addTextNode("", "categoryId", Integer.toString(categoryID));
        productEnvelope.addTextNode("", "name", name);
        productEnvelope.addTextNode("", "blendComposition", blend);
        productEnvelope.addTextNode("", "merchantId", Integer.toString(merchantID));
        productEnvelope.addTextNode("", "notes", notes);
        // Float.toString always writes at least one decimal digit, so a price of 120 becomes
        // "120.0", and 99.99f becomes "99.99".
        productEnvelope.addTextNode("", "price", Float.toString(price));
        productEnvelope.addTextNode("", "varietyId", Integer.toString(varietyID));
        // vintage is a String, so it is sent exactly as given rather than as a number.
        productEnvelope.addTextNode("", "vintage", vintage);
        productEnvelope.addTextNode("", "wineMaker", wineMaker);
    }
}
