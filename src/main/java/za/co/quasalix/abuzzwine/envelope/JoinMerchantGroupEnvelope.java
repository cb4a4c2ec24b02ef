/*
 * Builds a SOAP 1.1 joinMerchantGroup request that carries a user number and a merchant group
 * number as decimal text.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class JoinMerchantGroupEnvelope extends BaseSOAP11Envelope {
    /**
     * This namespace qualifies the joinMerchantGroup element and is separate from the string bound
     * to the urn prefix in the constructor.
     */
    private static final String HTTP_NAMESPACE = "http://http.service.example";

    public JoinMerchantGroupEnvelope(int userID, int merchantGroupID) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode joinMerchantGroup = body.addNode(HTTP_NAMESPACE, "joinMerchantGroup");

        joinMerchantGroup.addTextNode("", "userId", Integer.toString(userID));
        joinMerchantGroup.addTextNode("", "merchantGroupId", Integer.toString(merchantGroupID));
    }

}
