/*
 * Builds a SOAP 1.1 updatePassword request in the urn namespace with unqualified userId and
 * newPassword children, in that order.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class UpdatePasswordEnvelope extends BaseSOAP11Envelope {

    /**
     * This constant is public, and it both binds the urn prefix and qualifies the request element,
     * so changing it moves both together.
     */
    public static final String URN_NAMESPACE = "urn:http.example";

    public UpdatePasswordEnvelope(int userID, String newPassword) {
        declarePrefix("urn", URN_NAMESPACE);

        XMLParentNode body = getBody();
        // newPassword is sent as given, and userId as decimal text.
        XMLParentNode updatePassword = body.addNode(URN_NAMESPACE, "updatePassword");

        updatePassword.addTextNode("", "userId", Integer.toString(userID));
        updatePassword.addTextNode("", "newPassword", newPassword);
    }
}
