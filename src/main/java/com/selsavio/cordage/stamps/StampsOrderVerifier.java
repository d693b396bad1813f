/*
 * Checks an order before shipping through Stamps and gathers readable error strings; an empty list
 * means the order may proceed. The from address is validated first, then the shipping address.
 * Each cleansed address is copied onto the indicium, and returned corrections are applied to the
 * order's address and reported. International orders then have hidden postage switched off, with a
 * warning. Per-box checks run only if nothing failed so far. Exceptions are logged and added as
 * their message instead of being thrown.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.FromAndToAddresses;
import com.selsavio.cordage.plugins.OrderAddressCorrection;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.cordage.util.CoreLinkHandlerBase;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StampsOrderVerifier {

    private static Logger log = Logger.getLogger(StampsOrderVerifier.class);
    private StampsShipModule stampsShipModule;

    StampsOrderVerifier(@NotNull StampsShipModule stampsShipModule) {
        this.stampsShipModule = stampsShipModule;
    }


    /**
     * Attempts to validate order for shipping using Stamps.com.
     *
     * @param order order to verify
     * @param indicium rate object
     * @return empty list when there're no errors, or list of error strings
     */
    public ArrayList<String> verifyOrder(Order order, FromAndToAddresses indicium) {
        ArrayList<String> errors = new ArrayList<String>();

        try {
            // The from address is always validated with bypassUpdate set to true.
            StampsOrderAddressValidator validateFromAddress = new StampsOrderAddressValidator(stampsShipModule, order, order.getEffectiveFromAddress(), true);
            OrderAddressValidationResult validationResult = validateFromAddress.validate(order.getEffectiveFromAddress());
            indicium.setFromAddress(validateFromAddress.getEffectiveCleansedAddress());

            if(validationResult.hasCorrections()) {
                for(OrderAddressCorrection correction : validationResult.getCorrections()) {
                    correction.apply(order.getEffectiveFromAddress());
                    displayZipCorrection(correction, order);
                }
            }
            for(OrderAddressVerifyError error : validationResult.getErrors()) {
                errors.add(error.getMessage());
                // Each from-address error adds two entries: the error message, then a link asking
                // the user to correct the named missing field.
                errors.add(String.format("You need to correct your %s.", CoreLinkHandlerBase.getEffectiveFromAddressLink(order, error.getMissingField())));
            }

            // On a US-only module a non-US from address adds an error, but the shipping address is
            // still validated afterwards.
            if(stampsShipModule.isUsOnlyShipping() && !OrderAddressService.getCountry(order.getEffectiveFromAddress()).isUS())
                errors.add("Shipping is only allowed from US addresses");

            //validating shipping address
            StampsOrderAddressValidator validateToAddress = new StampsOrderAddressValidator(stampsShipModule,
                    order,
                    order.getShippingAddress(),
                    !stampsShipModule.getStampsAccount().isStrictAddressValidation() || Boolean.valueOf(order.getCustom("STAMPS_BYPASS_VALIDATION"))
            );
            validationResult = validateToAddress.validate(order.getShippingAddress());
            indicium.setToAddress(validateToAddress.getEffectiveCleansedAddress());

            if(validationResult.hasCorrections()) {
                for(OrderAddressCorrection correction : validationResult.getCorrections()) {
                    correction.apply(order.getShippingAddress());
                    displayZipCorrection(correction, order);
                }
            }

            for(OrderAddressVerifyError error : validationResult.getErrors()) {
                String extraMessage = "";
                // Only address-mismatch errors get the hint about the Bypass Address Validation
                // option.
                if(error.isAddressDontMatchError())
                    extraMessage = " Use the Bypass Address Validation option in the Order Inspector if the address appears to be correct.";
                errors.add(InspectorLink.createHtml(OrderFieldDescriptions.shippingAddressFieldDescription, order) + ": " + error.getMessage() + extraMessage);
            }

            // This changes the order itself: the warning is posted, then hidden postage is turned
            // off so the shipment can still be processed.
            if(CoreOrderService.isInternational(order)
                    && CoreOrderService.isEffectiveHiddenPostage(order)) {
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                        "Shipping Warnings", String.format("%s Warning",
                        stampsShipModule.getNameForTitles()),
                        String.format("Order %s: Hidden Postage is not available with international shipments." +
                                " The option was temporarily disabled to process this shipment.", order.getId()
                        )
                );
                order.setHiddenPostage(false);
            }
        } catch (Exception e) {
            log.error(e, e);
            errors.add(e.getMessage());
        }

        // Box checks run only when the address checks found no errors.
        if (errors.size() == 0) {
            try {
                errors.addAll(verifyOrderBoxes(order));
            } catch (Exception e) {
                log.error(e, e);
                errors.add(e.getMessage());
            }
        }

        return errors;
    }

    private void displayZipCorrection(@Nullable OrderAddressCorrection zipCorrection, Order order) {
        // Nothing is shown for a null correction or when the automatic zip correction preference
        // is off.
        if(zipCorrection != null && Preferences.getInstance().isShowAutomaticZipCodeCorrections())
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", String.format("%s Warning", stampsShipModule.getNameForTitles()),
                MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, "Applied " + zipCorrection.getMessage())
        );
    }

    private ArrayList<String> verifyOrderBoxes(Order order) throws StampsException {
        ArrayList<String> errors = new ArrayList<String>();

        for(OrderBox orderBox : order.getBoxes()) {

            errors.addAll(verifyOrderBoxRate(orderBox));

            // Descriptions are limited for international or APO/FPO orders. A 61-character
            // description adds an error, while 60 characters passes.
            if(CoreOrderService.isInternational(order) || order.getShippingAddress().isAPOFPO())
                for(OrderItem item : orderBox.getItems()) {
                    if(item.getEffectiveDescription().toString("").length() > 60)
                        errors.add(String.format("Item '%s' description is too long for shipping with %s. Please shorten the %s (maximum length is 60 characters).",
                        CoreOrderItemService.getName(item),
                        CoreOrderService.getEffectiveShipVia(order).toString(),
                        InspectorLink.createHtml(OrderItemFieldDescriptions.getDescriptionFieldDescription(), item)));
                }
        }

        return errors;
    }

    private ArrayList<String> verifyOrderBoxRate(OrderBox orderBox) throws StampsException {
        ArrayList<String> errors = new ArrayList<String>();

        // Each box needs a package type that the module reports as set; otherwise an error naming
        // the box is added.
        if(!stampsShipModule.getShippingPackageType(orderBox).isSet())
            errors.add("Invalid package type for " + orderBox);

        return errors;
    }
}
