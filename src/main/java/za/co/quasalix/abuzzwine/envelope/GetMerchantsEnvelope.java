/*
 * Builds a SOAP 1.1 getMerchants request in the urn namespace. It sends one region number as
 * decimal text in an unqualified regionId child, so 3 is sent as "3".
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetMerchantsEnvelope extends BaseSOAP11Envelope {

    public GetMerchantsEnvelope(int regionID) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getMerchants = body.addNode("urn:http.example", "getMerchants");

        getMerchants.addTextNode("", "regionId", Integer.toString(regionID));
    }
}
