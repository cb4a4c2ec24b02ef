/*
 * Builds a SOAP 1.1 getAccounts request in the urn namespace. Its one child, userId, holds the
 * long user number as decimal text, so values beyond int range pass unchanged.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetAccountsEnvelope extends BaseSOAP11Envelope {

    public GetAccountsEnvelope(long userId) {
        declarePrefix("urn", "urn:http.example");
        XMLParentNode body = getBody();
        XMLParentNode getAccounts = body.addNode("urn:http.example", "getAccounts");
        getAccounts.addTextNode("", "userId", Long.toString(userId));
    }
}
