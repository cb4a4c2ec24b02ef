package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetUserDetailEnvelope extends BaseSOAP11Envelope {

    public GetUserDetailEnvelope(String email, String password) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        // The local named getAccounts holds getUserDetail. The email and password strings are
        // added exactly as passed.
        XMLParentNode getAccounts = body.addNode("urn:http.example", "getUserDetail");

        getAccounts.addTextNode("", "emailAddress", email);
        getAccounts.addTextNode("", "password", password);
    }
}
