/*
 * Builds a SOAP 1.1 createBasket request under the http prefix. It sends the user number as
 * decimal text and the basket items string unchanged.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class CreateBasketEnvelope extends BaseSOAP11Envelope {
    /**
     * This constant both binds the http prefix and qualifies the createBasket element, so the two
     * stay in step.
     */
    public static final String HTTP_NAMESPACE = "http://http.service.example";

    public CreateBasketEnvelope(int userID, String basketItems) {
        declarePrefix("http", HTTP_NAMESPACE);

        XMLParentNode body = getBody();
        XMLParentNode createBasket = body.addNode(HTTP_NAMESPACE, "createBasket");

        createBasket.addTextNode("", "userId", Integer.toString(userID));
        createBasket.addTextNode("", "basketItems", basketItems);
    }
}
