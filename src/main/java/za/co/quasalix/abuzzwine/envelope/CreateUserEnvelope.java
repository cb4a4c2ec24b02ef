/*
 * Builds a SOAP 1.1 createUser request that carries a new account's card, personal, home-address
 * and delivery-address fields as nineteen unqualified text children, written in the order they are
 * added. The constructor only assembles the body, and each string goes in as passed, with no
 * checks for empty or null values.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class CreateUserEnvelope extends BaseSOAP11Envelope {

    /**
     * This namespace qualifies only the createUser element, and each child is added with an empty
     * namespace.
     */
    private static final String HTTP_NAMESPACE = "http://http.service.example";

    public CreateUserEnvelope(int regionId, String cardNumber, String firstName, String lastName, String email,
                              String password, String idNumber, String cell, String birthday, String homeUnit,
                              String homeStreet, String homeSuburb, String homeCity, String homeCode,
                              String deliveryUnit, String deliveryStreet, String deliverySuburb, String deliveryCity,
                              String deliveryCode)
    {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        // The children appear in the XML in the order of the calls below: personal and account
        // details first, then the five home-address fields, then the five delivery-address fields.
        XMLParentNode createUser = body.addNode(HTTP_NAMESPACE, "createUser");

        // Concatenating with the empty string turns regionId into decimal text, the same result
        // Integer.toString gives, so 7 becomes "7".
        createUser.addTextNode("", "regionId", "" + regionId);
        createUser.addTextNode("", "cardNumber", cardNumber);
        createUser.addTextNode("", "firstName", firstName);
        createUser.addTextNode("", "lastName", lastName);
        createUser.addTextNode("", "emailAddress", email);
        createUser.addTextNode("", "password", password);
        createUser.addTextNode("", "idNumber", idNumber);
        createUser.addTextNode("", "cellphone", cell);
        createUser.addTextNode("", "birthday", birthday);
        //home
        createUser.addTextNode("", "homeUnit", homeUnit);
        createUser.addTextNode("", "homeStreet", homeStreet);
        createUser.addTextNode("", "homeSuburb", homeSuburb);
        createUser.addTextNode("", "homeCity", homeCity);
        createUser.addTextNode("", "homeCode", homeCode);
        //delivery address
        createUser.addTextNode("", "deliveryUnit", deliveryUnit);
        createUser.addTextNode("", "deliveryStreet", deliveryStreet);
        createUser.addTextNode("", "deliverySuburb", deliverySuburb);
        createUser.addTextNode("", "deliveryCity", deliveryCity);
        createUser.addTextNode("", "deliveryCode", deliveryCode);
    }
}
