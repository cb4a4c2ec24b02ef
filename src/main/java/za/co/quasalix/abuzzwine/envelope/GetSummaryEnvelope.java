/*
 * Builds a SOAP 1.1 getBasketSummaryV2 request in the urn namespace from a basket, its region, the
 * redemption values, contact and delivery-address details, and two delivery options. The fourteen
 * arguments become fourteen unqualified children in argument order. Numbers and flags are turned
 * into text, and strings go in as passed.
 */
package za.co.quasalix.abuzzwine.envelope;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class GetSummaryEnvelope extends BaseSOAP11Envelope {

    public GetSummaryEnvelope(long regionId, long basketId, String redemptionValues, String name, String email,
                              String cellPhone, String notes, String unit, String street, String suburb, String town,
                              String postCode, boolean includeDeliveryInsurance, boolean useExpressDelivery) {
        declarePrefix("urn", "urn:http.example");

        XMLParentNode body = getBody();
        XMLParentNode getSummary = body.addNode("urn:http.example", "getBasketSummaryV2");

        getSummary.addTextNode("", "regionId", Long.toString(regionId));
        getSummary.addTextNode("", "basketId", Long.toString(basketId));
        getSummary.addTextNode("", "redemptionValues", redemptionValues);
        getSummary.addTextNode("", "name", name);
        getSummary.addTextNode("", "email", email);
        getSummary.addTextNode("", "cellPhone", cellPhone);
        getSummary.addTextNode("", "notes", notes);
        getSummary.addTextNode("", "unit", unit);
        getSummary.addTextNode("", "street", street);
        getSummary.addTextNode("", "suburb", suburb);
        getSummary.addTextNode("", "town", town);
        getSummary.addTextNode("", "postCode", postCode);
        // Boolean.toString writes each option as the lowercase word "true" or "false". With
        // insurance on and express off, the two elements hold "true" and "false".
        getSummary.addTextNode("", "includeDeliveryInsurance", Boolean.toString(includeDeliveryInsurance));
        getSummary.addTextNode("", "useExpressDelivery", Boolean.toString(useExpressDelivery));
    }
}
