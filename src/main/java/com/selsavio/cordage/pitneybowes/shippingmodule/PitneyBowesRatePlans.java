/*
 * Three rate plan constants with no fields, methods or constructor.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

public enum PitneyBowesRatePlans {
    PP_SRP_NEWBLUE,
    PP_SRP_RETAIL4,
    PP_SRP_RETAIL5

}
