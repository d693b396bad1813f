/*
 * Defines the FedEx-specific validation rules that inspect an order, its boxes and its items and
 * add errors, warnings or info issues pointing at the offending fields. rules() starts from the
 * shared shipping rules, swaps out the generic weight and COD checks, and adds FedEx rules for
 * addresses, duties, customs forms, COD, weight, package size and commodity data. Each nested rule
 * overrides shouldApply to narrow which orders, boxes or items it checks, then collectIssuesFor
 * appends issues to the supplied list. Several rules wrap the order in a fresh FedExOrder or
 * FedExOrderBox view, and the private helpers at the end classify the effective ship type by
 * comparing ship type names.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FedExShipModuleRules extends ShippingModuleRules {
    @Override
    @NotNull
    public List<OrderIssueRule> rules() {
        // Copying into a new list keeps super.rules() from being changed by the removals below.
        // List.remove(Object) drops only the first equal element and leaves the list unchanged if
        // that rule is absent.
        List<OrderIssueRule> rules = new ArrayList<>();
        rules.addAll(super.rules());
        // The generic weight rule is replaced by DryIceWeightRule, FreightBoxWeightRule,
        // NonFreightWeightRule and HomeDeliveryWeightRule added below.
        rules.remove(ShippingModuleRules.WEIGHT_RULE);
        // The generic COD rule is replaced by FedExCODRule, which still runs the base CODRule
        // checks first, plus FedExNoCODRule.
        rules.remove(ShippingModuleRules.COD_RULE);
        rules.add(new FedExAddressRule());
        rules.add(new HoldAtLocationRule());
        rules.add(new InternationalOrderHasDutyPayerRule());
        rules.add(new RecipientDutyPayerRule());
        rules.add(new ThirdPartyDutyPayerRule());
        rules.add(new CommercialInvoiceContentTypeRule());
        rules.add(new SEDLicenseDateRule());
        rules.add(new FedExShipTypeRule());
        rules.add(new FedExShipperTaxIdTypeRule());
        rules.add(new FedExShipTypeSuitableForReturn());
        rules.add(new FedExCODRule());
        rules.add(new FedExNoCODRule());
        rules.add(new DryIceWeightRule());
        rules.add(new FreightBoxWeightRule());
        rules.add(new NonFreightWeightRule());
        rules.add(new HomeDeliveryWeightRule());
        rules.add(new FedExGroundServicesPackageSizeRule());
        rules.add(new FedExPackageSizeRule());
        rules.add(new InternationalOrderBoxRule());
        rules.add(new InternationalBoxDescriptionRule());
        rules.add(new InternationalOrderItemRule());
        rules.add(new CommodityCodeRule());
        rules.add(new CommodityDescriptionRule());
        return rules;
    }

    /**
     * Resolves the order's effective ship type name through the order's own shipping module. If
     * that module reports the type as unknown, the rule raises an error on the ship type field,
     * for example when the type is not offered for the destination country.
     */
    static class FedExShipTypeRule extends OrderIssueRule<Order>  {
        @Override
        protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
            if (CoreOrderService.getShippingModule(order).getShipType(CoreOrderService.getEffectiveShipType(order)).isUnknown()) {
                issues.add(OrderIssue.with().error().message("Order has invalid ship type for its destination country.")
                        .at(OrderFieldDescriptions.getShipTypeFieldDescription()));
            }
        }
    }

    /**
     * Checks the origin and destination addresses field by field. A missing whole address is
     * reported once and stops all further checks, so at most one "missing" issue appears.
     * Otherwise every field check runs on both addresses, so one order can collect several issues.
     */
    static class FedExAddressRule extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {

            String fromAddressLabel = "Origin";
            String shippingAddressLabel = "Destination";
            OrderAddress shippingAddress = order.getShippingAddress();
            OrderAddress fromAddress = order.getEffectiveFromAddress();
            FieldDescription shippingAddressDescription = OrderFieldDescriptions.shippingAddressFieldDescription;
            FieldDescription fromAddressDescription = OrderFieldDescriptions.fromAddressFieldDescription;

            // Origin is checked before destination. If both are empty, only the origin issue is
            // reported because of the early return.
            if (fromAddress.isEmpty()) {
                issues.add(OrderIssue.with().error().message(fromAddressLabel + " address is missing.")
                        .at(fromAddressDescription)
                );
                return;
            }
            if (shippingAddress.isEmpty()) {
                issues.add(OrderIssue.with().error().message(shippingAddressLabel + " address is missing.")
                        .at(shippingAddressDescription)
                );
                return;
            }
            // Name and company are checked for the destination before the origin, while the later
            // checks take origin first. This only changes the order in which issues appear in the
            // list.
            checkNameAndCompany(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);
            checkNameAndCompany(fromAddress, issues, fromAddressLabel, fromAddressDescription);
            checkZipCode(fromAddress, issues, fromAddressLabel, fromAddressDescription);
            checkZipCode(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);
            checkCity(fromAddress, issues, fromAddressLabel, fromAddressDescription);
            checkCity(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);
            checkStateCode(fromAddress, issues, fromAddressLabel, fromAddressDescription);
            checkStateCode(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);
            // isDomestic is passed so that checkCountry can skip the destination country check on
            // domestic orders.
            checkCountry(fromAddress, issues, fromAddressLabel, fromAddressDescription, CoreOrderService.isDomestic(order));
            checkCountry(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription, CoreOrderService.isDomestic(order));
        }

        /**
         * Adds an error only when both name and company are empty. One of them is enough, so a
         * company-only address passes.
         */
        private static void checkNameAndCompany(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, String addressLabel, FieldDescription fd) {
            DBString name = address.getName();
            DBString company = address.getCompany();
            if (name.isEmpty() && company.isEmpty()) {
                issues.add(OrderIssue.with().error().message(addressLabel + " address is missing First/Last Name and Company Name.")
                        .at(fd));
            }
        }

        /**
         * An empty postal code is always an error here, whatever the country.
         */
        private static void checkZipCode(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, String addressLabel, FieldDescription fd) {
            DBString zip = address.getZip();

            if (zip.isEmpty()) {
                issues.add(OrderIssue.with().error().message(addressLabel + " address is missing Postal Code.")
                        .at(fd));
            }
        }


        private static void checkCity(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, String addressLabel, FieldDescription fd) {
            DBString city = address.getCity();

            if (city == null  || city.isEmpty()) {
                issues.add(OrderIssue.with().error().message(addressLabel + " address is missing City.")
                        .at(fd));
            }
        }

        /**
         * The field description tells the two addresses apart. For the destination, the raw
         * country string stored on the address is used. For the origin, the country is resolved
         * first and its English name is used. The state is required only when that text equals
         * "United States" exactly, so every other country skips this check.
         */
        private static void checkStateCode(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, String addressLabel, FieldDescription fd) {
            boolean isShippingAddress = OrderFieldDescriptions.shippingAddressFieldDescription.equals(fd);
            DBString country = isShippingAddress ? address.getCountryString() :
                DBString.of(OrderAddressService.getCountry(address).getEnglish());
            DBString stateCode = OrderAddressService.getStateAbbreviated(address);

            if ("United States".equals(country.getString()) && (stateCode == null || stateCode.isEmpty())) {
                issues.add(OrderIssue.with().error().message(addressLabel + " address is missing State.")
                        .at(fd));
            }
        }

        /**
         * Missing country is only a warning, unlike the other address fields. The destination is
         * exempt on domestic orders, where its country is taken to match the origin.
         */
        private static void checkCountry(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, String addressLabel, FieldDescription fd, boolean domestic) {
            boolean isShippingAddress = OrderFieldDescriptions.shippingAddressFieldDescription.equals(fd);
            if (isShippingAddress && domestic) {
                return;
            }
            // The same country lookup as checkStateCode: the raw string for the destination and
            // the resolved English name for the origin.
            DBString country = isShippingAddress ? address.getCountryString() :
                DBString.of(OrderAddressService.getCountry(address).getEnglish());

            if (country == null || country.isEmpty()) {
                issues.add(OrderIssue.with().warning().message(addressLabel + " address is missing Country.")
                        .at(fd));
            }
        }
    }


    /**
     * Runs only for orders flagged for Hold At Location. Each of the six location fields is
     * checked on its own, so an order with none of them filled in gets six separate warnings.
     */
    static class HoldAtLocationRule extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {

            // A FedExOrder view is built here and again in shouldApply, and both read the same
            // underlying order.
            FedExOrder fedExOrder = new FedExOrder(order);
            DBString halCountry = fedExOrder.getHalCountry();
            DBString halState = fedExOrder.getHalState();
            DBString halCity = fedExOrder.getHalCity();
            DBString halZip = fedExOrder.getHalZip();
            DBString halAddress = fedExOrder.getHalAddress();
            DBString halPhone = fedExOrder.getHalPhone();

            if (halCountry == null || halCountry.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' Country.")
                        .at(FedExOrder.halCountryFieldDescription));
            }
            if (halState == null || halState.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' State.")
                        .at(FedExOrder.halStateFieldDescription));
            }
            if (halCity == null || halCity.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' City.")
                        .at(FedExOrder.halCityFieldDescription));
            }
            if (halZip == null || halZip.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' Zip code.")
                        .at(FedExOrder.halZipFieldDescription));
            }
            if (halAddress == null || halAddress.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' Address.")
                        .at(FedExOrder.halAddressFieldDescription));
            }
            if (halPhone == null || halPhone.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing 'Hold At Location' Phone number.")
                        .at(FedExOrder.halPhoneFieldDescription));
            }
        }

        @Override protected boolean shouldApply(Order order) {
            return new FedExOrder(order).isHoldAtLocation().booleanValue(false);
        }
    }

    /**
     * For international orders, warns when no duties payment option is effective or when the
     * option has no payor method set.
     */
    static class InternationalOrderHasDutyPayerRule extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
            FedExOrder.PaymentOption paymentOption = new FedExOrder(order).getEffectiveDutiesPaymentOption();
            if (paymentOption == null || paymentOption.payorMethod == null) {
                issues.add(OrderIssue.with().warning().message("Duties payor missing for international order.")
                        .at(FedExOrder.dutiesPaymentOptionFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order);
        }
    }

    /**
     * Applies only to international orders whose effective duties payment option is RECIPIENT. In
     * that case the recipient account number must be neither empty nor "NA", as isEmptyOrNA
     * checks.
     */
    static class RecipientDutyPayerRule extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
            if (new FedExOrder(order).getRecipientAccountNumber().isEmptyOrNA()) {
                issues.add(OrderIssue.with().warning()
                    .message("Missing Duties Payer Recipient account number.").at(FedExOrder.recipientAccountNumberFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order) &&
                FedExOrder.PaymentOption.RECIPIENT.equals(new FedExOrder(order).getEffectiveDutiesPaymentOption());
        }
    }

    /**
     * For international orders whose duties are paid by a third party, the third-party account
     * comes from the FedEx module's account settings, not from the order. That is why the warning
     * carries no field location and the message points to module settings.
     */
    static class ThirdPartyDutyPayerRule extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
            // The cast relies on shouldApply having confirmed that the order's shipping module is
            // a FedExShipModule. Calling this method without that check could fail the cast.
            String thirdPartyAccount =  ((FedExShipModule) CoreOrderService.getShippingModule(order))
                .getFedExAccount().getThirdPartyAccount();
            if (thirdPartyAccount == null || thirdPartyAccount.isEmpty()) {
                issues.add(OrderIssue.with().warning()
                    .message("Missing Duties Payer Third Party account number (in module settings)."));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order) && CoreOrderService.getShippingModule(order) instanceof FedExShipModule &&
                FedExOrder.PaymentOption.THIRD_PARTY.equals(new FedExOrder(order).getEffectiveDutiesPaymentOption());
        }
    }

    /**
     * When an international order uses the commercial invoice form, the effective content type
     * must be present. The warning is placed on the FedEx purpose field.
     */
    static class CommercialInvoiceContentTypeRule extends OrderIssueRule<Order> {
        @Override protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
            DBString contentType = CoreOrderService.getEffectiveContentType(order);
            if (contentType == null || contentType.isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Missing Content Type for international order with commercial invoice.")
                    .at(FedExOrder.purposeFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order) && order.isApplyCommercialInvoiceForm().isTrue();
        }
    }

    /**
     * When an international order uses the SED form, the export license expiration date must be
     * set. A null value and an unset value are treated the same.
     */
    static class SEDLicenseDateRule extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
            DBLong sedLicenseDate = order.getSEDLicenseDate();
            if (sedLicenseDate == null || !sedLicenseDate.isSet()) {
                issues.add(OrderIssue.with().warning().message("Missing Export License Expiration date.")
                    .at(FedExOrder.exportLicenseDateFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order) && order.isApplySedForm().isTrue();
        }
    }

    /**
     * Checks only international orders shipped with a FedExShipModule. An error is raised only
     * when a shipper tax ID is present but its type is missing, so an empty tax ID raises nothing.
     */
    static class FedExShipperTaxIdTypeRule extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
            FedExOrder fedexOrder = new FedExOrder(order);
            if (!fedexOrder.getEffectiveShipperTaxId().isEmpty() && (fedexOrder.getEffectiveShipperTaxIdType() == null)) {
                issues.add(OrderIssue.with().error().message("Missing Shipper Tax ID Type.")
                    .at(FedExOrder.shipperTaxIdTypeFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return CoreOrderService.isInternational(order) && CoreOrderService.getShippingModule(order) instanceof FedExShipModule;
        }
    }

    /**
     * For return orders, the effective ship type must be one that FedExOrder considers suitable
     * for returns. The return flag is tested in both shouldApply and collectIssuesFor.
     */
    static class FedExShipTypeSuitableForReturn extends OrderIssueRule<Order> {
        @Override
        protected void collectIssuesFor(Order order, List<OrderIssue> issues) {
            FedExOrder fedexOrder = new FedExOrder(order);
            if (order.isReturn().booleanValue(false) && !fedexOrder.isShipTypeSuitableForReturn()) {
                issues.add(OrderIssue.with().error().message("Ship Type is not suitable for return.")
                    .at(OrderFieldDescriptions.getShipTypeFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return order.isReturn().booleanValue(false);
        }
    }

    /**
     * Extends the base CODRule. The base checks run first, and FedEx limits are checked only when
     * the base rule found no problems.
     */
    static class FedExCODRule extends CODRule {

        protected static final Currency DEFAULT_CURRENCY = Currency.getInstance(Locale.US);

        /**
         * The COD ceiling of 1,000,000 is expressed in US dollars. It is compared only against
         * amounts whose currency is USD or empty.
         */
        protected static final DBMoney MAX_COD_AMOUNT = DBMoney.of(DBDecimal.of(1000000),
            DEFAULT_CURRENCY.getCurrencyCode());

        @Override
        protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {

            // Base issues are collected into a separate list so the code can tell whether the base
            // rule passed before running the FedEx checks.
            List<OrderIssue> parentIssues = new ArrayList<>();

            super.collectIssuesFor(box, parentIssues);

            if (parentIssues.size() == 0) {
                DBMoney codAmount = box.getShipOptions().getCodAmount();
                String currency = codAmount.getCurrency();
                // An empty currency is treated as USD. That normalised value is then used in the
                // destination-currency comparison below. For example, 1,500,000 USD exceeds the
                // maximum and raises an error, while the same number in another currency skips the
                // limit check.
                if (currency == null || currency.isEmpty() || DEFAULT_CURRENCY.getCurrencyCode().equals(currency)) {
                    currency = DEFAULT_CURRENCY.getCurrencyCode();
                    if (codAmount.compareTo(MAX_COD_AMOUNT) > 0) {
                        issues.add(OrderIssue.with().error()
                            .message(String.format("Maximum COD allowed is %s.", MAX_COD_AMOUNT.toMonetaryString()))
                            .at(OrderBoxFieldDescriptions.getCodFieldDescription()));
                    }
                }

                Country destinationCountry = OrderAddressService.getCountry(box.getOrder().getShippingAddress());

                // An unknown destination country ends the check without an issue, because no
                // currency can be derived for it.
                if (!destinationCountry.isKnown()) {
                    return;
                }

                // Builds a country-only Locale from the destination's ISO identifier.
                // Currency.getInstance then gives its currency, for example "CA" yields CAD.
                Locale l = new Locale("",  destinationCountry.getIsoIdentifier());
                String destinationCurrency = Currency.getInstance(l).getCurrencyCode();

                // Currency.getInstance returns null for a country with no currency, and the null
                // check covers that case. A mismatch is only informational, for example a USD COD
                // amount on a box going to Canada yields an info issue naming CAD.
                if (destinationCurrency != null && !currency.equals(destinationCurrency)) {
                    issues.add(OrderIssue.with().info()
                        .message(String.format("COD amount must be in destination currency %s.", destinationCurrency))
                        .at(OrderBoxFieldDescriptions.getCodFieldDescription()));
                }
            } else {
                // When the base rule found problems, only its issues are passed on and the
                // FedEx-specific checks are skipped.
                issues.addAll(parentIssues);
            }
        }
    }

    /**
     * Forbids any COD on boxes of international orders whose effective ship type is
     * FIRST_OVERNIGHT. The match compares the ship type's name with the effective ship type
     * string.
     */
    static class FedExNoCODRule extends OrderIssueRule<OrderBox> {
        @Override
        protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
            if (box.getShipOptions().isCod()) {
                issues.add(OrderIssue.with().error().message("COD is not allowed for First Overnight ship type on International orders.")
                    .at(OrderBoxFieldDescriptions.getCodFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            Order order = box.getOrder();
            return CoreOrderService.isInternational(order) &&
                FedExShipType.FIRST_OVERNIGHT.getName().equals(CoreOrderService.getEffectiveShipType(order));
        }
    }

    /**
     * Runs only when a dry ice weight is set on the box. A set value of zero or less is an error,
     * so 0 fails and 0.5 passes.
     */
    static class DryIceWeightRule extends OrderIssueRule<OrderBox> {
        @Override
        protected void collectIssuesFor(OrderBox box, @NotNull List<OrderIssue> issues) {
            DBDecimal dryIceWeight = new FedExOrderBox(box).getDryIceWeight();
            if (dryIceWeight.asBigDecimal(0).compareTo(zero) <= 0) {
                issues.add(OrderIssue.with().error().message("Dry Ice Weight should be positive.")
                    .at(FedExOrderBox.getDryIceWeightFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(OrderBox box) {
            return new FedExOrderBox(box).getDryIceWeight().isSet();
        }
    }

    /**
     * Boxes on freight-enabled orders must weigh between 150 and 2200 lbs, as checked by
     * MinMaxWeightRule. This rule does not look at the ship type, so a freight home-delivery box
     * is also checked by HomeDeliveryWeightRule.
     */
    static class FreightBoxWeightRule extends MinMaxWeightRule {
        protected static final DBWeight MIN_WEIGHT_LBS = DBWeight.of("150 lbs");

        protected static final DBWeight MAX_WEIGHT_LBS = DBWeight.of("2200 lbs");

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return new FedExOrder(box.getOrder()).isFreightEnabled();
        }

        @Override
        @NotNull
        protected DBWeight getMaxWeight(@NotNull OrderBox box) {
            return MAX_WEIGHT_LBS;
        }

        @Override
        @NotNull
        protected DBWeight getMinWeight(@NotNull OrderBox box) {
            return MIN_WEIGHT_LBS;
        }
    }

    /**
     * Caps boxes at 150 lbs when the order is neither freight-enabled nor home delivery. Returning
     * null from getMinWeight leaves no lower bound.
     */
    static class NonFreightWeightRule extends MinMaxWeightRule {
        protected static final DBWeight MAX_WEIGHT_LBS = DBWeight.of("150 lbs");

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            // When freight is off, exactly one of this rule and HomeDeliveryWeightRule applies to
            // a box, depending on whether the ship type is home delivery.
            return !new FedExOrder(box.getOrder()).isFreightEnabled() &&
                !isHomeDelivery(box.getOrder());
        }

        @Override
        @NotNull
        protected DBWeight getMaxWeight(@NotNull OrderBox box) {
            return MAX_WEIGHT_LBS;
        }

        @Override
        @Nullable
        protected DBWeight getMinWeight(@NotNull OrderBox box) {
            return null;
        }
    }

    /**
     * Home delivery boxes are capped at 70 lbs with no minimum. The check uses the effective ship
     * type, not the freight flag.
     */
    static class HomeDeliveryWeightRule extends MinMaxWeightRule {
        protected static final DBWeight MAX_WEIGHT_LBS = DBWeight.of("70 lbs");

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return isHomeDelivery(box.getOrder());
        }

        @Override
        @NotNull
        protected DBWeight getMaxWeight(@NotNull OrderBox box) {
            return MAX_WEIGHT_LBS;
        }

        @Override
        @Nullable
        protected DBWeight getMinWeight(@NotNull OrderBox box) {
            return null;
        }
    }


    /**
     * Applies to the ground services, home delivery and FedEx Ground. These allow at most 108 in
     * of length and 165 in of girth, and are reported as warnings through the severity passed to
     * the base constructor.
     */
    static class FedExGroundServicesPackageSizeRule extends MinMaxPackageSizeRule {
        protected static final DBLength MAX_LENGTH = DBLength.of("108 in");
        protected static final DBLength MAX_GIRTH = DBLength.of("165 in");

        FedExGroundServicesPackageSizeRule() {
            super(OrderIssue.Severity.WARNING);
        }

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return isGroundServicesDelivery(box.getOrder());
        }

        @Override
        @NotNull
        protected DBLength getMaxLength() {
            return MAX_LENGTH;
        }

        @Override
        @NotNull
        protected DBLength getMaxGirth() {
            return MAX_GIRTH;
        }
    }


    /**
     * The complement of FedExGroundServicesPackageSizeRule, so exactly one of the two size rules
     * applies to each box. All other ship types allow 119 in of length with the same 165 in girth,
     * also as warnings.
     */
    static class FedExPackageSizeRule extends MinMaxPackageSizeRule {
        protected static final DBLength MAX_LENGTH = DBLength.of("119 in");
        protected static final DBLength MAX_GIRTH = DBLength.of("165 in");

        FedExPackageSizeRule() {
            super(OrderIssue.Severity.WARNING);
        }

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return !isGroundServicesDelivery(box.getOrder());
        }

        @Override
        @NotNull
        protected DBLength getMaxLength() {
            return MAX_LENGTH;
        }

        @Override
        @NotNull
        protected DBLength getMaxGirth() {
            return MAX_GIRTH;
        }
    }


    /**
     * Boxes on international orders need an effective declared value and at least one item. Each
     * gap gives its own warning.
     */
    static class InternationalOrderBoxRule extends OrderIssueRule<OrderBox> {

        @Override
        protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
            DBMoney declaredValue = CoreOrderBoxService.getEffectiveDeclaredValue(box);
            if (declaredValue == null || !declaredValue.isSet()) {
                issues.add(OrderIssue.with().warning().message("Box should have Declared Value set when order is international.")
                        .at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
            }
            // The empty-box warning has no field location because it concerns the box's contents
            // rather than a single field.
            if (box.getItemsBag().isEmpty()) {
                issues.add(OrderIssue.with().warning().message("Box should contain at least one item when order is international.")
                );
            }
        }


        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return CoreOrderService.isInternational(box.getOrder());
        }
    }


    /**
     * Each item on an international order needs a positive unit weight, a positive unit price, an
     * origin country and a description of at least MIN_DESCRIPTION_LENGTH characters. Each failure
     * is a separate error.
     */
    static class InternationalOrderItemRule extends OrderIssueRule<OrderItem> {

        protected static final int MIN_DESCRIPTION_LENGTH = 3;

        @Override
        protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
            DBWeight itemWeight = item.getEffectiveUnitWeight();
            // An unset weight and a non-positive weight are reported as different messages. The
            // else-if keeps an unset weight from also being compared with zero.
            if (!itemWeight.isSet()) {
                issues.add(OrderIssue.with().error().message("Missing item weight.")
                        .at(OrderItemFieldDescriptions.getUnitWeightFieldDescription()));
            } else if (itemWeight.asDBDecimal().asBigDecimal(0).compareTo(zero) <= 0) {
                issues.add(OrderIssue.with().error().message("Unit item weight should be positive.")
                        .at(OrderItemFieldDescriptions.getUnitWeightFieldDescription()));
            }
            DBMoney unitPrice = item.getEffectiveUnitPrice();
            if (!unitPrice.isSet()) {
                issues.add(OrderIssue.with().error().message("Missing item unit price.")
                        .at(OrderItemFieldDescriptions.getUnitPriceFieldDescription()));
            } else if (unitPrice.getAmount().asBigDecimal(0).compareTo(zero) <= 0) {
                issues.add(OrderIssue.with().error().message("Unit item price should be positive.")
                        .at(OrderItemFieldDescriptions.getUnitPriceFieldDescription()));
            }
            DBString originCountryCode = item.getOriginCountryCode();
            if (originCountryCode == null || originCountryCode.isEmpty()) {
                issues.add(OrderIssue.with().error().message("Missing item country of origin.").
                        at(OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription()));
            }
            // A description of "ab" is two characters long, which is below the minimum of 3 and
            // raises an error. A null description fails the same way.
            if (item.getDescription() == null || item.getDescription().length() < MIN_DESCRIPTION_LENGTH) {
                issues.add(OrderIssue.with().error().message(
                        String.format("Item Description should be at least %d characters long.", MIN_DESCRIPTION_LENGTH))
                        .at(OrderItemFieldDescriptions.getDescriptionFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderItem item) {
            return CoreOrderService.isInternational(item.getBox().getOrder());
        }
    }

    /**
     * For international orders using the NAFTA form, each item needs both a net cost begin date
     * and a net cost end date. They are checked independently, so two errors can appear.
     */
    static class NaftaItemNetCostRule extends OrderIssueRule<OrderItem> {

        @Override
        protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
            DBLong netCostBeginDate = item.getNetcostBeginDate();

            if (netCostBeginDate == null || !netCostBeginDate.isSet()) {
                issues.add(OrderIssue.with().error()
                    .message("Missing NetCost begin date.")
                    .at(OrderItemFieldDescriptions.getNetcostBeginDateFieldDescription()));
            }

            DBLong netCostEndDate  = item.getNetcostEndDate();

            if (netCostEndDate == null || !netCostEndDate.isSet()) {
                issues.add(OrderIssue.with().error()
                    .message("Missing NetCost end date.")
                    .at(OrderItemFieldDescriptions.getNetcostEndDateFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderItem item) {
            Order order = item.getBox().getOrder();
            return CoreOrderService.isInternational(order) &&
                order.isApplyNaftaForm().isTrue();
        }
    }


    /**
     * Applies to items on international orders that use the SED or NAFTA form. A missing code
     * gives a single error. Otherwise both the length check and the character check run, so one
     * code can raise two errors.
     */
    static class CommodityCodeRule extends OrderIssueRule<OrderItem> {

        @Override
        protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
            if (item.getCommodityCode() == null || item.getCommodityCode().isEmpty()) {
                issues.add(OrderIssue.with().error().message("Missing Commodity Code.").at(OrderItemFieldDescriptions.getCommodityCodeFieldDescription()));
            } else {
                DBString commodityCode = item.getCommodityCode();
                // Length must be 6 to 15 inclusive. For example "12345" has length 5 and fails,
                // while a 6-character code passes.
                if (commodityCode.length() < 6 || commodityCode.length() > 15) {
                    issues.add(OrderIssue.with().error()
                        .message("Commodity Code should be from 6 to 15 characters long.")
                        .at(OrderItemFieldDescriptions.getCommodityCodeFieldDescription()));
                }
                // Replacing non-alphanumeric characters with spaces changes any code that contains
                // them, so the comparison fails. For example "1234-56" becomes "1234 56" and
                // raises this error. The ignore-case comparison keeps letter case from mattering.
                if (!commodityCode.equalsIgnoreCase(commodityCode.nonAlphanumericReplacedWithSpaces())) {
                    issues.add(OrderIssue.with().error()
                        .message("Commodity Code should be alphanumeric from 6 to 15 characters.")
                        .at(OrderItemFieldDescriptions.getCommodityCodeFieldDescription()));
                }
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderItem item) {
            Order order = item.getBox().getOrder();
            return CoreOrderService.isInternational(order) &&
                (order.isApplySedForm().isTrue() || order.isApplyNaftaForm().isTrue());
        }
    }

    /**
     * Warns when the effective description of an item on an international order contains the
     * restricted character. The message says the character will be omitted, so a maintainer should
     * not expect this rule to reject the item.
     */
    static class CommodityDescriptionRule extends OrderIssueRule<OrderItem> {
        protected static final String RESTRICTED_CHARACTER = ";";
        @Override
        protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
            // The character is wrapped in a character class, so the pattern matches any text
            // containing at least one ';' anywhere, for example "cotton; blue".
            if (item.getEffectiveDescription().toString("").matches(".*[" + RESTRICTED_CHARACTER + "]+.*")) {
                issues.add(OrderIssue.with().warning()
                    .message(String.format("Description contains a special character which will be omitted: '%s'", RESTRICTED_CHARACTER))
                    .at(OrderItemFieldDescriptions.getDescriptionFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderItem item) {
            Order order = item.getBox().getOrder();
            return CoreOrderService.isInternational(order);
        }
    }

    /**
     * Compares the effective ship type string with the GROUND_HOME_DELIVERY ship type's name. This
     * selects HomeDeliveryWeightRule and excludes NonFreightWeightRule.
     */
    private static boolean isHomeDelivery(@NotNull Order o) {
        return FedExShipType.GROUND_HOME_DELIVERY.getName().equals(CoreOrderService.getEffectiveShipType(o));
    }

    private static boolean isGroundDelivery(@NotNull Order o) {
        return FedExShipType.FEDEX_GROUND.getName().equals(CoreOrderService.getEffectiveShipType(o));
    }

    /**
     * Treats both home delivery and FedEx Ground as ground services. This choice picks between the
     * two package size rules.
     */
    private static boolean isGroundServicesDelivery(Order o) {
        return isHomeDelivery(o) || isGroundDelivery(o);
    }
}
