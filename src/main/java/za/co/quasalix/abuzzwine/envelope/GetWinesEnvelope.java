/*
 * Builds a SOAP 1.1 getWines filter request in the urn namespace from a user number, five ID
 * strings passed through as given, and a price range.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetWinesEnvelope extends BaseSOAP11Envelope {

    public GetWinesEnvelope(long userID, String regionIDs, String merchantID, String varietyID, String typeID,
                            String saleCatID, double minPrice, double maxPrice) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getWines = body.addNode("urn:http.example", "getWines");

        getWines.addTextNode("", "userId", Long.toString(userID));
        getWines.addTextNode("", "regionIds", regionIDs);
        // The merchantID argument is sent under the element name organizationIds.
        getWines.addTextNode("", "organizationIds", merchantID);
        getWines.addTextNode("", "varietyIds", varietyID);
        getWines.addTextNode("", "typeIds", typeID);
        getWines.addTextNode("", "saleCategoryIds", saleCatID);
        // Double.toString decides the price text, so 50 becomes "50.0", and values of ten million
        // or more switch to exponent form, such as "1.0E7".
        getWines.addTextNode("", "minPrice", Double.toString(minPrice));
        getWines.addTextNode("", "maxPrice", Double.toString(maxPrice));
    }
}
