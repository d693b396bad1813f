/*
 * Validates one order address through VerifyOrderAddress and turns the outcome into an
 * OrderAddressValidationResult. validate takes the to-address path when the given address equals
 * the order's shipping address: empty fields are checked and the zip is not. Any other address
 * takes the from-address path, which only checks empty fields. A StampsException becomes a plain
 * error. A verify error flagged for review that comes with a cleansed address is saved on the
 * order as a pending review address instead. Any zip correction the verifier produced is added to
 * the result in every case.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.cordage.stamps.ws.StampsAddress;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.Nullable;

public class StampsOrderAddressValidator extends OrderAddressValidator<StampsShipModule> {

    /**
     * Set by the four-argument constructor or lazily on the first validate call. Once set, it is
     * reused, so later validate calls ignore the address passed for verification.
     */
    private VerifyOrderAddress verify;

    public StampsOrderAddressValidator(StampsShipModule stampsShipModule, Order order, boolean bypassUpdate) {
        super(stampsShipModule, order, bypassUpdate);
    }
    
    public StampsOrderAddressValidator(StampsShipModule stampsShipModule, Order order, OrderAddress orderAddress, boolean bypassUpdate) {
        super(stampsShipModule, order, bypassUpdate);
        verify = new VerifyOrderAddress(stampsShipModule, order, orderAddress, bypassUpdate);
    }

    @Override
    public OrderAddressValidationResult validate(OrderAddress address) {
        if(verify == null) {
            verify = new VerifyOrderAddress(module, order, address, bypassUpdate);
        }
        // The path is chosen with equals against the shipping address, so any other address, such
        // as the from address, takes the from-address path.
        if(order.getShippingAddress().equals(address)) {
            return validateToAddress();
        } else {
            return validateFromAddress();
        }
    }

    private OrderAddressValidationResult validateFromAddress() {
        verify.setDoCheckForEmptyFields(true);
        return callVerify();
    }

    private OrderAddressValidationResult validateToAddress() {
        verify.setDoCheckForEmptyFields(true);
        verify.setDontCheckZip(true);
        return callVerify();
    }

    /**
     * Both catch branches fall through to the zip correction check, so a result can carry errors
     * and a correction together.
     */
    private OrderAddressValidationResult callVerify() {
        OrderAddressValidationResult r = new OrderAddressValidationResult();
        try {
            verify.verify();
        }
        catch (StampsException e) {
            r.addError(new OrderAddressVerifyError(e.getMessage()));
        }
        catch (OrderAddressVerifyError verifyError) {
            OrderAddress cleansedOrderAddress = verify.getCleansedOrderAddress();
            // Review handling needs both the review flag and a non-null cleansed address.
            // Otherwise the original error is passed on unchanged.
            if(verifyError.isReviewNeeded() && cleansedOrderAddress != null) {
                r.hasAddressToReview = true;
                CoreOrderService.setPendingAddressForReview(order,
                        cleansedOrderAddress, verify.getOrderAddress().getType());
                r.addError(new OrderAddressVerifyError(String.format("Order %d needs address review.", order.getTrueIdLong())).setReviewNeeded());
            } else {
                r.addError(verifyError);
            }
        }
        if(verify.hasZipCodeCorrection())
            r.addCorrection(verify.getZipCorrection());
        return r;
    }

    /**
     *
     * @return StampsAddress returned after successful validation. Will return from address if called for from address and to address otherwise.
     */
    @Nullable
    public StampsAddress getEffectiveCleansedAddress() {
        // Calling this on an instance built with the three-argument constructor before validate
        // has run throws NullPointerException, because verify is still null.
        return verify.getEffectiveCleansedAddress();
    }
}
