package za.co.quasalix.abuzzwine.extensions;

import com.alexgilleran.icesoap.request.impl.HUCSOAPRequester;

/**
 * The requester every screen hands to IceSoap: SOAP over HttpURLConnection, with the timeouts a
 * caller sets.
 */
public class CustomSOAPRequester extends HUCSOAPRequester {
}
