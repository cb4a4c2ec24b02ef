/*
 * Builds a SOAP 1.1 payBasket request in the urn namespace. Its seven unqualified children hold
 * the basket number, the payment method, and the card holder, card number, expiry and check code.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class PayBasketEnvelope extends BaseSOAP11Envelope {

    public PayBasketEnvelope(long basketID, String payment, String cardHolderName, String cardNumber,
                             long expMonth, long expYear, long cvv) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode payBasket = body.addNode("urn:http.example", "payBasket");

        payBasket.addTextNode("", "basketId", Long.toString(basketID));
        payBasket.addTextNode("", "paymentMethod", payment);
        payBasket.addTextNode("", "cardHolderName", cardHolderName);
        payBasket.addTextNode("", "cardNumber", cardNumber);
        // The expiry month, expiry year and cvv are longs turned into decimal text, so no leading
        // zeros are kept: month 3 is sent as "3", and a cvv of 12 as "12", never "012".
        payBasket.addTextNode("", "expMonth", Long.toString(expMonth));
        payBasket.addTextNode("", "expYear", Long.toString(expYear));
        payBasket.addTextNode("", "cvv", Long.toString(cvv));
    }
}
