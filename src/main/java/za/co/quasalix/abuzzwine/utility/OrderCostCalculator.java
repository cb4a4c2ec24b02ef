/*
 * OrderCostCalculator has no fields or methods, so its instances carry no state or behaviour.
 */
package za.co.quasalix.abuzzwine.utility;

public class OrderCostCalculator {

}
