package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class RequestPasswordResetEnvelope extends BaseSOAP11Envelope {

    public RequestPasswordResetEnvelope(String email) {
        declarePrefix("urn", "urn:http.example");
        XMLParentNode body = getBody();
        // The local named getAccounts holds requestPasswordReset. Only the email address is sent.
        XMLParentNode getAccounts = body.addNode("urn:http.example", "requestPasswordReset");
        getAccounts.addTextNode("", "emailAddress", email);
    }
}
