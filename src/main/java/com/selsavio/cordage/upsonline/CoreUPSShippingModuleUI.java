/*
 * A UPS shipping module UI that adds nothing of its own and hands the given shipping module rules
 * straight to the base UI constructor.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.plugins.BaseShippingModuleUI;
import com.selsavio.cordage.plugins.ShippingModuleRules;

import org.jetbrains.annotations.NotNull;

public class CoreUPSShippingModuleUI extends BaseShippingModuleUI {

    @SuppressWarnings("WeakerAccess")
    public CoreUPSShippingModuleUI(@NotNull ShippingModuleRules shippingModuleRules) {
        super(shippingModuleRules);
    }

}
