/*
 * Builds a SOAP 1.1 envelope with an unqualified productTypes element that holds a type name and
 * then its number as decimal text. No prefix is declared.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class ProductTypeEnvelope extends BaseSOAP11Envelope {

    public ProductTypeEnvelope(String name, int typeID) {
        XMLParentNode body = getBody();
        XMLParentNode typeEnvelope = body.addNode("", "productTypes");

        typeEnvelope.addTextNode("", "name", name);
        typeEnvelope.addTextNode("", "productTypeId", Integer.toString(typeID));
    }
}
