/*
 * Builds a SOAP 1.1 envelope with an unqualified user element that holds a user's details, with
 * each address as a single string. No prefix is declared.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class UserEnvelope extends BaseSOAP11Envelope {

    public UserEnvelope(String birthday, String idNumber, String cell, String deliveryAddr,
                        String email, String firstName, String homeAddr, String lastName, int userID) {
        XMLParentNode body = getBody();
        XMLParentNode userEnvelope = body.addNode("", "user");

        // Children are added in the same order as the constructor arguments. Only userID is
        // converted to text, and the eight strings go in as passed.
        userEnvelope.addTextNode("", "birthday", birthday);
        userEnvelope.addTextNode("", "idNumber", idNumber);
        userEnvelope.addTextNode("", "cellphone", cell);
        userEnvelope.addTextNode("", "deliveryAddress", deliveryAddr);
        userEnvelope.addTextNode("", "emailAddress", email);
        userEnvelope.addTextNode("", "firstName", firstName);
        userEnvelope.addTextNode("", "homeAddress", homeAddr);
        userEnvelope.addTextNode("", "lastName", lastName);
        userEnvelope.addTextNode("", "userId", Integer.toString(userID));

    }
}
