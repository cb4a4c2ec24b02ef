/*
 * Builds a SOAP 1.1 getWineClubMerchants request in the urn namespace that carries a user number
 * and then a region number as decimal text. It differs from the wine-merchants request only in the
 * element name.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetWineClubMerchantsEnvelope extends BaseSOAP11Envelope {

    public GetWineClubMerchantsEnvelope(int userID, int regionID) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getMerchants = body.addNode("urn:http.example", "getWineClubMerchants");

        getMerchants.addTextNode("", "userId", Integer.toString(userID));
        getMerchants.addTextNode("", "regionId", Integer.toString(regionID));
    }
}
