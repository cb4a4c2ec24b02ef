package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class UpdatePasswordEnvelope extends BaseSOAP11Envelope {

    public static final String URN_NAMESPACE = "urn:http.example";

    public UpdatePasswordEnvelope(int userID, String newPassword) {
        declarePrefix("urn", URN_NAMESPACE);

        XMLParentNode body = getBody();
        // The local named createUser holds updatePassword. newPassword is sent as given, and
        // userId as decimal text.
        XMLParentNode createUser = body.addNode(URN_NAMESPACE, "updatePassword");

        createUser.addTextNode("", "userId", Integer.toString(userID));
        createUser.addTextNode("", "newPassword", newPassword);
    }
}
