/*
 * Builds a SOAP 1.1 request whose body holds only an empty getGeneralLists element in the urn
 * namespace. It takes no arguments.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetGeneralListEnvelope extends BaseSOAP11Envelope {
    public static final String URN_NAMESPACE = "urn:http.example";

    public GetGeneralListEnvelope() {
        declarePrefix("urn", URN_NAMESPACE);
        XMLParentNode body = getBody();
        // The returned node is not kept, because the element gets no children.
        body.addNode(URN_NAMESPACE, "getGeneralLists");
    }

}
