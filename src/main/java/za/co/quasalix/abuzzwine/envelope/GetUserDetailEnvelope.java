/*
 * Builds a SOAP 1.1 getUserDetail request in the urn namespace that sends an email address and a
 * password as two unqualified text children, email first.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetUserDetailEnvelope extends BaseSOAP11Envelope {

    public GetUserDetailEnvelope(String email, String password) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        // The email and password strings are added exactly as passed.
        XMLParentNode getUserDetail = body.addNode("urn:http.example", "getUserDetail");

        getUserDetail.addTextNode("", "emailAddress", email);
        // The password is plain element text in the body, so any code that prints this envelope's
        // XML prints the password as well.
        getUserDetail.addTextNode("", "password", password);
    }
}
