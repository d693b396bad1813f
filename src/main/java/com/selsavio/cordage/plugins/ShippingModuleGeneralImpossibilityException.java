package com.selsavio.cordage.plugins;

/**
 * Indicates that the order is impossible for this shipping module.
 *
 */
public class ShippingModuleGeneralImpossibilityException extends Exception {

}
