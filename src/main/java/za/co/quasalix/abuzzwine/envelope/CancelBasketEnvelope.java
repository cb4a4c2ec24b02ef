/*
 * Builds a SOAP 1.1 request whose body holds a cancelBasket element in the urn namespace, with one
 * unqualified basketId child that carries the basket number as decimal text.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class CancelBasketEnvelope extends BaseSOAP11Envelope {

    public CancelBasketEnvelope(int basketID) {
        // <urn:basketId>int</basketId>
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode cancelBasket = body.addNode("urn:http.example", "cancelBasket");

        cancelBasket.addTextNode("", "basketId", Integer.toString(basketID));
    }
}
