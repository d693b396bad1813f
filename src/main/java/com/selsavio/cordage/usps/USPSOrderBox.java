package com.selsavio.cordage.usps;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;

/**
 * The USPS view of a box: its confirmation type.
 */
public class USPSOrderBox {
    @NotNull
    private final OrderBox box;

    public USPSOrderBox(@NotNull OrderBox box) {
        this.box = box;
    }

    @NotNull
    public DeliveryConfirmationType getConfirmationType() {
        return box.getShipOptions().getConfirmationType();
    }

    public void setConfirmationType(@NotNull DeliveryConfirmationType confirmationType) {
        box.getShipOptions().setConfirmationType(confirmationType);
    }

    /**
     * @return the confirmation a USPS label carries: signature confirmation when a signature is required, else
     * delivery confirmation
     */
    @NotNull
    public DeliveryConfirmationType getEffectiveConfirmationType() {
        return getConfirmationType().isSignatureRequired() ? DeliveryConfirmationType.SIGNATURE_REQUIRED
                : DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
    }
}
