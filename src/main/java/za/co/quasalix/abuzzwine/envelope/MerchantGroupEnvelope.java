/*
 * Builds a SOAP 1.1 envelope whose body holds an unqualified merchant element with a
 * merchantGroupId and a name. Unlike the request envelopes, it declares no prefix.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class MerchantGroupEnvelope extends BaseSOAP11Envelope {
    public MerchantGroupEnvelope(int merchantID, String merchantName) {
        XMLParentNode body = getBody();
        XMLParentNode merchantGroup = body.addNode("", "merchant");

        // The merchantID argument fills the merchantGroupId element.
        merchantGroup.addTextNode("", "merchantGroupId", Integer.toString(merchantID));
        merchantGroup.addTextNode("", "name", merchantName);
    }
}
