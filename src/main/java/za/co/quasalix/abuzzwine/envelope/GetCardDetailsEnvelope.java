/*
 * Builds a SOAP 1.1 getCardDetails request in the urn namespace with one cardNumber child. The
 * card number stays a String, so leading zeros and spacing are kept as passed.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetCardDetailsEnvelope extends BaseSOAP11Envelope {

    public GetCardDetailsEnvelope(String cardNumber) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getCardDetail = body.addNode("urn:http.example", "getCardDetails");

        getCardDetail.addTextNode("", "cardNumber", cardNumber);
    }
}
