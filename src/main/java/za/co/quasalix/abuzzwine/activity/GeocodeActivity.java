/*
 * Declares a class with no members, state or behaviour.
 */
package za.co.quasalix.abuzzwine.activity;

public class GeocodeActivity {
}
