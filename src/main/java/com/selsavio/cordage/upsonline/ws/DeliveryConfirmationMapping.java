/*
 * Translates delivery confirmation types into the UPS codes 1, 2 and 3 for no signature, signature
 * and adult signature. The static map is filled once at class load, and a type missing from it
 * yields null from get.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.orders.DeliveryConfirmationType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DeliveryConfirmationMapping {

    public static Map<DeliveryConfirmationType, String> map = create();

    @NotNull
    public static Map<DeliveryConfirmationType, String> create() {
        Map<DeliveryConfirmationType, String> map = new HashMap<>();
        map.put(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED, "1");
        map.put(DeliveryConfirmationType.SIGNATURE_REQUIRED, "2");
        map.put(DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED, "3");
        return map;
    }
}
