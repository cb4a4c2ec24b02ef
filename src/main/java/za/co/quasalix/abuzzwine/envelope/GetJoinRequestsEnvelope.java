/*
 * Builds a SOAP 1.1 getJoinRequests request in the urn namespace that carries one user number as
 * decimal text.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetJoinRequestsEnvelope extends BaseSOAP11Envelope {

    /**
     * This constant is public, and it both binds the urn prefix and qualifies the request element,
     * so changing it moves both together.
     */
    public static final String URN_NAMESPACE = "urn:http.example";

    public GetJoinRequestsEnvelope(int userID) {
        declarePrefix("urn", URN_NAMESPACE);

        XMLParentNode body = getBody();
        // The getJoinRequests element's only child is userId.
        XMLParentNode getJoinRequests = body.addNode(URN_NAMESPACE, "getJoinRequests");

        getJoinRequests.addTextNode("", "userId", Integer.toString(userID));
    }
}
