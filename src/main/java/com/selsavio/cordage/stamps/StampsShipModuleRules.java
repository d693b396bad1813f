/*
 * Adds four Stamps.com checks after the inherited shipping rules, in a new list built on each
 * call. The APO/FPO rule is one shared static instance, while the other three are created afresh
 * every time rules() runs.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.flaterateselect.FlatRateSelectDimensionsRule;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.orders.OrderAddress;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shipment rules of the Stamps.com module.
 */
public class StampsShipModuleRules extends ShippingModuleRules {
    /**
     * Every list returned by rules() holds this same instance.
     */
    public static final ApoFpoFormTypeRule STAMPS_APO_FPO_FORM_RULE = new ApoFpoFormTypeRule();

    @Override
    @NotNull
    public List<OrderIssueRule> rules() {
        List<OrderIssueRule> rules = new ArrayList<OrderIssueRule>();
        // Base rules come first, followed by the Stamps.com ones in this order.
        rules.addAll(super.rules());
        rules.add(new FlatRateSelectDimensionsRule());
        rules.add(new ShippingPostalCodeRule());
        rules.add(new BaseAddressRule());
        rules.add(STAMPS_APO_FPO_FORM_RULE);
        return rules;
    }

    /**
     * A military (APO/FPO) shipment needs its customs form type.
     */
    public static class ApoFpoFormTypeRule extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
            // The order is wrapped in a StampsOrder to read its form type. A null type becomes an
            // error placed at the form-type field.
            if (new StampsOrder(order).getApoFpoFormType() == null) {
                issues.add(OrderIssue.with()
                        .error()
                        .message("Military shipment requires APO/FPO form type.")
                        .at(StampsOrder.getEffectiveApoFpoFormTypeFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(Order order) {
            OrderAddress address = order.getShippingAddress();
            // Applies only to orders whose shipping address exists and is APO/FPO; an order
            // without an address is skipped.
            return address != null && address.isAPOFPO();
        }
    }
}
