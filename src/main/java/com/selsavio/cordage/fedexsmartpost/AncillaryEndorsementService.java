/*
 * Defines the fixed set of ancillary endorsement choices for a SmartPost package, each with a
 * display description and a code. Each constructed instance adds itself to the shared values list,
 * so that list holds every choice for option pickers.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;

import org.jetbrains.annotations.NotNull;

public class AncillaryEndorsementService extends Option {
    /**
     * Must stay declared above the constants, because static fields initialize in textual order
     * and each constructor adds to this list. The five constants land here in declaration order.
     */
    @NotNull
    public static OptionList values = new OptionList();
    public static final AncillaryEndorsementService NONE = new AncillaryEndorsementService("None", "None");
    public static final AncillaryEndorsementService ADDRESS_SERVICE = new AncillaryEndorsementService("Address Service", "ADDRESS_SERVICE");
    public static final AncillaryEndorsementService FORWARDING_SERVICE = new AncillaryEndorsementService("Forwarding Service", "FORWARDING_SERVICE");
    public static final AncillaryEndorsementService CHANGE_SERVICE = new AncillaryEndorsementService("Change Service", "CHANGE_SERVICE");
    public static final AncillaryEndorsementService RETURN_SERVICE = new AncillaryEndorsementService("Return Service", "RETURN_SERVICE");

    /**
     * Any instance built later through this public constructor is also appended to values.
     */
    public AncillaryEndorsementService(String description, String code) {
        super(description, code);
        values.add(this);
    }
}
