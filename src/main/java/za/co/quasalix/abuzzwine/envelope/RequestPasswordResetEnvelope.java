/*
 * Builds a SOAP 1.1 requestPasswordReset request in the urn namespace. The email string goes into
 * an unqualified emailAddress child unchanged, with no format check.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class RequestPasswordResetEnvelope extends BaseSOAP11Envelope {

    public RequestPasswordResetEnvelope(String email) {
        declarePrefix("urn", "urn:http.example");
        XMLParentNode body = getBody();
        // Only the email address is sent.
        XMLParentNode requestPasswordReset = body.addNode("urn:http.example", "requestPasswordReset");
        requestPasswordReset.addTextNode("", "emailAddress", email);
    }
}
