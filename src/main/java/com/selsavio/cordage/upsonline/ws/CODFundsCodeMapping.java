/*
 * Maps the COD acceptable-payment options to the UPS funds codes, in a static map built once when
 * the class loads.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.orders.OrderBoxShipOptions;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CODFundsCodeMapping {

    /**
     * Filled by create at class load; a payment option without an entry yields null from get.
     */
    public static Map<OrderBoxShipOptions.CodAcceptablePayment, String> map = create();

    @NotNull
    public static Map<OrderBoxShipOptions.CodAcceptablePayment, String> create() {
        Map<OrderBoxShipOptions.CodAcceptablePayment, String> map = new HashMap<>();
        map.put(OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER, "8");
        map.put(OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER, "0");
        return map;
    }
}
