/*
 * Supplies order-issue rules that validate boxes insured through the given insurance object;
 * rules() returns a new list of three checks on each call. Each check extends InsuranceRule, which
 * limits it to boxes whose third-party insurance provider equals this insurance and whose
 * effective insured value is nonzero. The checks then add an error for a non-USD insured value, an
 * error for an empty description, and a warning when shipping and handling is left out of the
 * insured value. The rules are inner classes so that they can read the enclosing insurance object.
 */
package com.selsavio.cordage.shipsurance;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentRequest;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.OrderBoxFieldDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShipsuranceOrderIssueRules extends ShippingModuleRules {
    private final ShipsuranceInsurance shipsuranceInsurance;

    public ShipsuranceOrderIssueRules(ShipsuranceInsurance shipsuranceInsurance) {
        this.shipsuranceInsurance = shipsuranceInsurance;
    }

    @Override
    public List<OrderIssueRule> rules() {
        List<OrderIssueRule> rules = new ArrayList<OrderIssueRule>();
        rules.add(new OnlyUSDCurrency());
        rules.add(new DescriptionRequired());
        rules.add(new SHNotIncludedForSeveralBoxes());
        return rules;
    }

    public abstract class InsuranceRule extends OrderIssueRule<OrderBox> {
        @Override
        protected boolean shouldApply(OrderBox box) {
            // A box insured by another provider, or with a zero insured value, is skipped by every
            // rule below.
            return shipsuranceInsurance.equals(CoreOrderBoxService.getThirdPartyInsuranceTypeProvider(box)) &&
                    CoreOrderBoxService.getEffectiveInsuredValue(box).isNonZero();
        }
    }

    public class OnlyUSDCurrency extends InsuranceRule {
        @Override
        protected void collectIssuesFor(@NotNull OrderBox box, List<OrderIssue> issues) {
            // The currency must be exactly "USD"; the error names the effective insurance type and
            // the actual currency and points at the insured-value field.
            if (!CoreOrderBoxService.getEffectiveInsuredValue(box).getCurrency().equals("USD")) {
                issues.add(OrderIssue.with().error().
                        message(String.format("%s only supports USD denominated insurance values, but %s is specified",
                                CoreOrderBoxService.getEffectiveInsuranceType(box).toString(),
                                CoreOrderBoxService.getEffectiveInsuredValue(box).getCurrency())).at(OrderBoxFieldDescriptions.getInsuredValueFieldDescription()));
            }
        }
    }

    public class DescriptionRequired extends InsuranceRule {
        @Override
        protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
            // Uses the same description calculation as the record request, with the
            // item-description flag, so the check matches what would be sent.
            if(RecordShipmentRequest.getEffectiveDescription(box,
                    shipsuranceInsurance.isUseItemDescriptionForBox()).isEmpty()) {
                issues.add(
                        OrderIssue.with().error().
                                message("Description is required for insurance.").
                                at(OrderBoxFieldDescriptions.getGeneralDescriptionField()));
            }
        }
    }

    public class SHNotIncludedForSeveralBoxes extends InsuranceRule {
        @Override
        protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
            // The flag comes from calculateInsuredValue for this box; the issue is a warning with
            // no field attached, so it does not count as an error.
            if(shipsuranceInsurance.calculateInsuredValue(box).shippingAndHandlingCostIsNotIncludedDueToSeveralBoxes) {
                issues.add(
                        OrderIssue.with().warning().
                                message("Shipping & Handling cost is not included in the insurance, because order has more " +
                                        "than 1 box with S&H specified for whole order, but without per box ship cost."));
            }
        }
    }
}
