package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetJoinRequestsEnvelope extends BaseSOAP11Envelope {

    public static final String URN_NAMESPACE = "urn:http.example";

    public GetJoinRequestsEnvelope(int userID) {
        declarePrefix("urn", URN_NAMESPACE);

        XMLParentNode body = getBody();
        // The local named createUser holds the getJoinRequests element. Its only child is userId.
        XMLParentNode createUser = body.addNode(URN_NAMESPACE, "getJoinRequests");

        createUser.addTextNode("", "userId", Integer.toString(userID));
    }
}
