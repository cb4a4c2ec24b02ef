/*
 * Builds a SOAP 1.1 getWineMerchants request in the urn namespace with unqualified userId and
 * regionId children. The two int arguments are written as decimal text, so 12 and 4 become "12"
 * and "4".
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetWineMerchantsEnvelope extends BaseSOAP11Envelope {

    public GetWineMerchantsEnvelope(int userID, int regionID) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getMerchants = body.addNode("urn:http.example", "getWineMerchants");

        getMerchants.addTextNode("", "userId", Integer.toString(userID));
        getMerchants.addTextNode("", "regionId", Integer.toString(regionID));
    }
}
