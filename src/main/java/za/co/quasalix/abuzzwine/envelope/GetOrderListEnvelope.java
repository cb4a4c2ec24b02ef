/*
 * Builds a SOAP 1.1 getOrderList request in the urn namespace with two unqualified children,
 * userId and then orderCount. Both are longs written as decimal text.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetOrderListEnvelope extends BaseSOAP11Envelope {

    public GetOrderListEnvelope(long userId, long orderCount) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        // orderCount is passed through with no check for zero or negative values.
        XMLParentNode getOrderList = body.addNode("urn:http.example", "getOrderList");

        getOrderList.addTextNode("", "userId", Long.toString(userId));
        // Long.toString keeps the sign, so -1 is written as "-1".
        getOrderList.addTextNode("", "orderCount", Long.toString(orderCount));
    }
}
