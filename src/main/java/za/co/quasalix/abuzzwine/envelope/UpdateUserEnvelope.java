/*
 * Builds a SOAP 1.1 updateUser request that carries a user's region, personal details, and home
 * and delivery addresses as eighteen unqualified text children. Personal fields go in as passed.
 * Each of the ten address fields that is an empty string is replaced by null before it is added.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class UpdateUserEnvelope extends BaseSOAP11Envelope {

    /**
     * The personal strings are not checked, so an empty firstName reaches addTextNode unchanged,
     * unlike an empty address field.
     */
    public UpdateUserEnvelope(int userID, int regionId, String firstName, String lastName, String email,
                              String idNumber, String cell, String birthday, String homeUnit,
                              String homeStreet, String homeSuburb, String homeCity, String homeCode,
                              String deliveryUnit, String deliveryStreet, String deliverySuburb, String deliveryCity,
                              String deliveryCode) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        // The request element is qualified by an inline namespace string, not by the string bound
        // to the urn prefix.
        XMLParentNode updateUser = body.addNode("http://http.service.example", "updateUser");

        updateUser.addTextNode("", "userId", Integer.toString(userID));
        updateUser.addTextNode("", "regionId", Integer.toString(regionId));
        updateUser.addTextNode("", "firstName", firstName);
        updateUser.addTextNode("", "lastName", lastName);
        updateUser.addTextNode("", "emailAddress", email);
        updateUser.addTextNode("", "idNumber", idNumber);
        updateUser.addTextNode("", "cellphone", cell);
        updateUser.addTextNode("", "birthday", birthday);
        // None of the ten address arguments may be null, because length() is called on each one.
        // An empty homeUnit "" is passed on as null, while " " is not empty and is kept.
        updateUser.addTextNode("", "homeUnit", (homeUnit.length() == 0 ? null : homeUnit));
        updateUser.addTextNode("", "homeStreet", (homeStreet.length() == 0 ? null : homeStreet));
        updateUser.addTextNode("", "homeSuburb", (homeSuburb.length() == 0 ? null : homeSuburb));
        updateUser.addTextNode("", "homeCity", (homeCity.length() == 0 ? null : homeCity));
        updateUser.addTextNode("", "homeCode", (homeCode.length() == 0 ? null : homeCode));
        updateUser.addTextNode("", "deliveryUnit", (deliveryUnit.length() == 0 ? null : deliveryUnit));
        updateUser.addTextNode("", "deliveryStreet", (deliveryStreet.length() == 0 ? null : deliveryStreet));
        updateUser.addTextNode("", "deliverySuburb", (deliverySuburb.length() == 0 ? null : deliverySuburb));
        updateUser.addTextNode("", "deliveryCity", (deliveryCity.length() == 0 ? null : deliveryCity));
        updateUser.addTextNode("", "deliveryCode", (deliveryCode.length() == 0 ? null : deliveryCode));
    }
}
