/*
 * Builds a SOAP 1.1 envelope with an unqualified regions element that holds a country number, a
 * region name and a region number, in that order. No namespace prefix is declared.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class RegionEnvelope extends BaseSOAP11Envelope {
    public RegionEnvelope(int countryID, String name, int regionID) {

        XMLParentNode body = getBody();
        XMLParentNode regionEnvelope = body.addNode("", "regions");
        regionEnvelope.addTextNode("", "countryId", Integer.toString(countryID));
        regionEnvelope.addTextNode("", "name", name);
        regionEnvelope.addTextNode("", "regionId", Integer.toString(regionID));
    }
}
