/*
 * Checks an order's effective from address and its shipping address with a single
 * PitneyBowesAddressValidator and collects any error messages. When an address has no errors, its
 * cleansed form is stored in the caller's FromAndToAddresses. When it has errors, that slot is
 * left untouched and the messages are added to the returned list.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PitneyBowesOrderVerifier {
    private static Logger log = Logger.getLogger(PitneyBowesOrderVerifier.class);

    @NotNull
    private PitneyBowesShipModule pbShipModule;

    public PitneyBowesOrderVerifier(@NotNull PitneyBowesShipModule shipModule) {
        this.pbShipModule = shipModule;
    }

    @NotNull
    public PitneyBowesAddressValidator getOrderValidator(@NotNull Order order, boolean minAddressValidation) {
        // A new validator is built on each call from the module, the order and the caller's
        // minimal-validation choice. The third argument is always true here.
        return new PitneyBowesAddressValidator(pbShipModule, order, true, minAddressValidation);
    }

    @NotNull
    public ArrayList<String> verifyOrder(@NotNull Order order, @NotNull FromAndToAddresses fromAndToAddresses, boolean minAddressValidation) {
        ArrayList<String> errors = new ArrayList<String>();

        PitneyBowesAddressValidator pbAddressValidator = getOrderValidator(order, minAddressValidation);

        // Validate the from address
        OrderAddressValidationResult fromAddressValidationRes =
                pbAddressValidator.validate(order.getEffectiveFromAddress());

        if (fromAddressValidationRes.hasErrors()) {
            for (OrderAddressVerifyError e : fromAddressValidationRes.getErrors()) {
                errors.add(e.getMessage());
            }
        } else {
            // The cleansed address is read right after the from validation, before the to
            // validation reuses the same validator.
            fromAndToAddresses.setFromAddress(pbAddressValidator.getCleansedAddress());
        }

        // Validate the to address
        OrderAddressValidationResult toAddressValidationRes =
                pbAddressValidator.validate(order.getShippingAddress());
        if (toAddressValidationRes.hasErrors()) {
            for (OrderAddressVerifyError e : toAddressValidationRes.getErrors()) {
                errors.add(e.getMessage());
            }
        } else {
            fromAndToAddresses.setToAddress(pbAddressValidator.getCleansedAddress());

        }

        // From-address messages come first, then to-address messages. For example, two from errors
        // and a clean to address give a two-message list and set only the to address.
        return errors;
    }
}
