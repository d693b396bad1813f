/*
 * Turns order items into the per-commodity Product entries of a UPS international shipment
 * request. orderItemsToProducts groups matching items into one Product, merging their quantities,
 * totals and box numbers. Each Product copies its values from the first item and captures the
 * order's form flags when it is built. validate reports in one error every field that the applied
 * international forms still lack. toXml writes the Product element and adds the US CO and SED
 * sections only when those forms are applied.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.upsonline.UPSOrder;
import com.selsavio.cordage.upsonline.ws.rates.WeightUnit;
import com.selsavio.cordage.upsonline.ws.ship.UPSConfirmRequest;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Product {

    private DBString description = DBString.of();
    private DBDecimal unitNumber = DBDecimal.of();
    private DBDecimal unitValue = DBDecimal.of();
    private DBString commodityCode = DBString.of();
    private DBString partNumber = DBString.of();
    private DBString originCountryCode = DBString.of();
    private DBBoolean jointProductionIndicator = DBBoolean.of();
    private DBString netCostCode = DBString.of();
    private DBLong netCostBeginDateRange = DBLong.of();
    private DBLong netCostEndDateRange = DBLong.of();
    /**
     * Effective unit weight of the first item; toXml writes ProductWeight only when it is set.
     */
    private DBWeight weight;
    @Nullable
    private NaftaProducerInfoCode producerInfo;
    private DBString preferenceCriteria = DBString.of();
    private DBString scheduleBNumber = DBString.of();
    private DBDecimal scheduleBQuantity = DBDecimal.of();
    private DBString scheduleBUnitOfMeasurementCode = DBString.of();
    private DBString exportTypeCode = DBString.of();
    /**
     * These form flags are copied from the order once, at construction. They decide which checks
     * validate runs and which sections toXml writes.
     */
    private boolean sedFormIsApplied;
    private boolean naftaCoIsApplied;
    private boolean usCoIsApplied;
    /**
     * The first item this product was built from. Validation messages and the SED price error
     * point at this item, not at the items merged in later.
     */
    private transient OrderItem item;
    /**
     * Box numbers holding this product, stored 1-based. Being a set, several items in the same box
     * count once, so items in boxes 0, 0 and 2 give {1, 3}.
     */
    private Set<Integer> packages; //per box
    private boolean invoiceIsApplied;
    /**
     * Sum of the effective line totals of all merged items, kept in the currency of the first
     * item.
     */
    private DBMoney totalValue;

    /**
     * Copies the item's effective values. The Schedule B quantity starts equal to the unit count,
     * and its unit of measurement is fixed to PCS.
     */
    public Product(OrderItem item) {
        this.item = item;
        packages = new HashSet<Integer>();

        partNumber = item.getPartNumber();
        description = item.getEffectiveDescription();
        unitNumber = item.getQuantity().asDBDecimal();
        unitValue = item.getEffectiveUnitPrice().getAmount();
        totalValue = item.getTotalEffectiveUnitPrice();
        originCountryCode = CoreOrderItemService.getEffectiveOriginCountryCode(item);
        jointProductionIndicator = CoreOrderItemService.getEffectiveJointProduction(item);
        weight = item.getEffectiveUnitWeight();
        commodityCode = CoreOrderItemService.getEffectiveCommodityCode(item);
        netCostCode = CoreOrderItemService.getEffectiveNetcostCode(item);
        netCostBeginDateRange = CoreOrderItemService.getEffectiveNetcostBeginDate(item);
        netCostEndDateRange = CoreOrderItemService.getEffectiveNetcostEndDate(item);
        producerInfo = (NaftaProducerInfoCode) NaftaProducerInfoCode.values.getByCode(CoreOrderItemService.getEffectiveProducerInfoCode(item));
        preferenceCriteria = CoreOrderItemService.getEffectivePreferenceCriteriaCode(item);
        sedFormIsApplied = item.getBox().getOrder().isApplySedForm().isTrue();
        naftaCoIsApplied = item.getBox().getOrder().isApplyNaftaForm().isTrue();
        usCoIsApplied = new UPSOrder(item.getBox().getOrder()).isApplyUsCoForm().isTrue();
        invoiceIsApplied = item.getBox().getOrder().isApplyCommercialInvoiceForm().isTrue();
        scheduleBNumber = CoreOrderItemService.getEffectiveScheduleBCommodityCode(item);
        scheduleBQuantity = unitNumber;
        scheduleBUnitOfMeasurementCode = DBString.of("PCS");
        exportTypeCode = CoreOrderItemService.getEffectiveExportTypeCode(item);
        // The item's box number is stored plus one, so box 0 appears as "Box 1" in
        // MarksAndNumbers.
        packages.add(item.getBoxNumber().intValue() + 1);
    }

    /**
     * Required-field lists that validate checks per form through
     * OrderIssueRule.getRequiredFieldText. The Commercial Invoice list comes from
     * CoreOrderItemService instead.
     */
    private static final FieldDescription[] usCoRequiredFields = new FieldDescription[]{
            OrderItemFieldDescriptions.getDescriptionFieldDescription(),
            OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription(),
            OrderItemFieldDescriptions.getUnitWeightFieldDescription()
    };


    /**
     * Origin country and joint production are not in this list; validate checks them as a pair,
     * because either one satisfies NAFTA.
     */
    private static final FieldDescription[] naftaCoRequiredFields = new FieldDescription[]{
            OrderItemFieldDescriptions.getDescriptionFieldDescription(),
            OrderItemFieldDescriptions.getCommodityCodeFieldDescription(),
            OrderItemFieldDescriptions.getPreferenceCriteriaCodeFieldDescription(),
            OrderItemFieldDescriptions.getProducerInfoCodeOptionFieldDescription(),
            OrderItemFieldDescriptions.getNetcostCodeFieldDescription()
    };


    private static final FieldDescription[] sedRequiredFields = new FieldDescription[]{
            OrderItemFieldDescriptions.getDescriptionFieldDescription(),
            OrderItemFieldDescriptions.getUnitPriceFieldDescription(),
            OrderItemFieldDescriptions.getScheduleBCommodityCodeFieldDescription(),
            OrderItemFieldDescriptions.getExportTypeCodeFieldDescription(),
            OrderItemFieldDescriptions.getUnitWeightFieldDescription()
    };

    /**
     * Builds one line per applied form that names its missing fields, then throws a single
     * IllegalStateException that joins the lines with <br/> for HTML display. It returns normally
     * when nothing is missing. Example: with only SED applied and the Schedule B code and export
     * type empty, the message holds the single line "SED form: <link>, <link>".
     */
    public void validate() {
        ArrayList<String> lines = new ArrayList<String>();
        if (invoiceIsApplied) {
            formRequirements(lines, CoreOrderItemService.getRequiredFieldLinksForInvoice(item), "Commercial Invoice");
        }
        if (usCoIsApplied) {
            formRequirements(lines, usCoRequiredFields, "US CO");
        }
        if (naftaCoIsApplied) {
            ArrayList<String> naftaRequirements = new ArrayList<String>();
            naftaRequirements.addAll(OrderIssueRule.getRequiredFieldText(naftaCoRequiredFields, item));
            // NAFTA accepts either an origin country or a set joint-production value. The pair is
            // therefore reported as one "X or Y" entry, and only when both are missing.
            if (!CoreOrderItemService.getEffectiveJointProduction(item).isSet()
                    && CoreOrderItemService.getEffectiveOriginCountryCode(item).isEmpty()
                    ) {
                naftaRequirements.add(
                        String.format(
                                "%s or %s",
                                InspectorLink.createHtml(OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription(), item),
                                InspectorLink.createHtml(OrderItemFieldDescriptions.getJointProductionFieldDescription(), item)));
            }
            if (naftaRequirements.size() > 0) {
                lines.add("NAFTA CO: " + CoreUtil.join(naftaRequirements, ", "));
            }
        }
        if (sedFormIsApplied) {
            formRequirements(lines, sedRequiredFields, "SED form");
        }

        if (lines.size() > 0) {
            throw new IllegalStateException(
                    String.format("%s missing required fields for international forms: <br/>%s",
                            CoreOrderItemService.getName(item), CoreUtil.join(lines, "<br/>")));
        }
    }

    /**
     * Turns the field descriptions into the item's missing-field texts, then adds them through the
     * list overload.
     */
    private void formRequirements(ArrayList<String> lines, FieldDescription[] requiredFields, String formName) {
        formRequirements(lines, OrderIssueRule.getRequiredFieldText(requiredFields, item), formName);
    }

    /**
     * Adds a "Form: a, b" line only when at least one requirement is missing, so a complete form
     * leaves no trace in the message.
     */
    private void formRequirements(ArrayList<String> lines, ArrayList<String> requirements, String formName) {
        if (requirements.size() > 0) {
            lines.add(formName + ": " + CoreUtil.join(requirements, ", "));
        }
    }

    /**
     * Every line is prefixed by indent, and optional elements appear only when their values are
     * non-empty or set. Free-text values go through escapeXml, while numbers, codes and dates are
     * written as they are.
     */
    public String toXml(String indent) {
        StringBuffer xml = new StringBuffer("");
        xml.append(indent).append("<Product>\n");
        // The description is split by DBString.split(35, 3). Each of the first three pieces that
        // is not empty becomes its own Description element.
        DBString[] description = getDescription().split(35, 3);
        for (int i = 0; i < 3; i++) {
            if (description[i].isNotEmpty()) {
                xml.append(indent).append("<Description>" + escapeXml(description[i].toString()) + "</Description>\n");
            }
        }

        xml.append(indent).append("<Unit>\n");
        xml.append(indent).append("  ").append("<Number>" + unitNumber.toString() + "</Number>\n");
        xml.append(indent).append("  ").append("<Value>" + unitValue.toString() + "</Value>\n");

        if (getUnitOfMeasurementCode().isNotEmpty()) {
            xml.append(indent).append("  ").append("<UnitOfMeasurement>\n");
            xml.append(indent).append("  ").append("  ").append("<Code>").append(getUnitOfMeasurementCode()).append("</Code>\n");
            xml.append(indent).append("  ").append("</UnitOfMeasurement>\n");
        }

        xml.append(indent).append("</Unit>\n");

        if (commodityCode.isNotEmpty()) {
            xml.append(indent).append("<CommodityCode>" + escapeXml(commodityCode.toString()) + "</CommodityCode>\n");
        }
        if (partNumber.isNotEmpty()) {
            xml.append(indent).append("  ").append("<PartNumber>" + escapeXml(partNumber.toString()) + "</PartNumber>\n");
        }
        if (originCountryCode.isNotEmpty()) {
            xml.append(indent).append("  ").append("<OriginCountryCode>" + escapeXml(originCountryCode.toString()) + "</OriginCountryCode>\n");
        }
        // Written as an empty flag element, and only when the value is both set and true.
        if (jointProductionIndicator.isSet() && jointProductionIndicator.isTrue()) {
            xml.append(indent).append("  ").append("<JointProductionIndicator/>\n");
        }

        if (netCostCode.isNotEmpty()) {
            xml.append(indent).append("  ").append("<NetCostCode>" + escapeXml(netCostCode.toString()) + "</NetCostCode>\n");
        }
        // The range appears only when both dates are set, each formatted with
        // UPSConfirmRequest.yyyyMMdd.
        if (netCostBeginDateRange.isSet() && netCostEndDateRange.isSet()) {

            String beginDate = null;
            String endDate = null;
            try {
                beginDate = UPSConfirmRequest.yyyyMMdd.format(netCostBeginDateRange.asDate());
                endDate = UPSConfirmRequest.yyyyMMdd.format(netCostEndDateRange.asDate());
            } catch (DBUnsetException e) {
                //assume something is set. Must not happen;
            }
            xml.append(indent).append("  ").append("<NetCostDateRange>\n");
            xml.append(indent).append("    ").append("<BeginDate>" + beginDate.toString() + "</BeginDate>\n");
            xml.append(indent).append("    ").append("<EndDate>" + endDate.toString() + "</EndDate>\n");
            xml.append(indent).append("  ").append("</NetCostDateRange>\n");
        }

        if (preferenceCriteria.isNotEmpty()) {
            xml.append(indent).append("  ").append("<PreferenceCriteria>" + escapeXml(preferenceCriteria.toString()) + "</PreferenceCriteria>\n");
        }
        if (producerInfo != null) {
            xml.append(indent).append("  ").append("<ProducerInfo>" + producerInfo.code + "</ProducerInfo>\n");
        }

        // Both values come from the box set that merge grows, and they are written only for the US
        // CO form.
        if (usCoIsApplied) {
            xml.append(indent).append("  ").append("<MarksAndNumbers>" + getMarksAndNumbers() + "</MarksAndNumbers>\n");
            xml.append(indent).append("  ").append("<NumberOfPackagesPerCommodity>" + getNumberOfPackagesPerCommodity() + "</NumberOfPackagesPerCommodity>\n");
        }

        // The weight is written in the base unit of the configured weight system. WeightUnit
        // supplies the matching UPS code, and the number comes from
        // toStringWithDecimalsForce(weightUnit, 1).
        DBWeight.Unit weightUnit = Preferences.getInstance().getWeightUnits().getBaseSystemUnits();
        if (weight.isSet()) {
            xml.append(indent).append("  ").append("<ProductWeight>\n");
            xml.append(indent).append("    ").append("<UnitOfMeasurement>\n");
            xml.append(indent).append("      ").append("<Code>" + WeightUnit.getWeightCodeFor(weightUnit) + "</Code>\n");
            xml.append(indent).append("    ").append("</UnitOfMeasurement>\n");
            xml.append(indent).append("    ").append("<Weight>" + weight.toStringWithDecimalsForce(weightUnit, 1) + "</Weight>\n");
            xml.append(indent).append("  ").append("</ProductWeight>\n");
        }

        // The SED section adds the Schedule B data, ExportType and SEDTotalValue. getSedTotalValue
        // can throw here, which ends the whole toXml call.
        if (sedFormIsApplied) {
            xml.append(indent).append("  ").append("<ScheduleB>\n");
            xml.append(indent).append("    ").append("<Number>" + escapeXml(scheduleBNumber.toString()) + "</Number>\n");
            xml.append(indent).append("    ").append("<Quantity>" + scheduleBQuantity.toString() + "</Quantity>\n");
            xml.append(indent).append("    ").append("<UnitOfMeasurement>\n");
            xml.append(indent).append("    ").append("  ").append("<Code>").append(scheduleBUnitOfMeasurementCode).append("</Code>\n");
            xml.append(indent).append("    ").append("</UnitOfMeasurement>\n");
            xml.append(indent).append("  ").append("</ScheduleB>\n");
            xml.append(indent).append("  ").append("<ExportType>" + escapeXml(exportTypeCode.toString()) + "</ExportType>\n");
            xml.append(indent).append("  ").append("<SEDTotalValue>" + getSedTotalValue().toString() + "</SEDTotalValue>\n");
        }
        xml.append(indent).append("</Product>\n");
        return xml.toString();
    }

    /**
     * Replaces the five XML special characters with entities so that free text cannot break the
     * element structure. For example, A&B <5> becomes A&amp;B &lt;5&gt;.
     */
    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private DBString getDescription() {
        return description;
    }

    /**
     * The SED needs a USD amount. An unset total, or one in another currency, throws; the second
     * case carries an HTML link to the item's unit price field.
     */
    private DBDecimal getSedTotalValue() {
        if (!totalValue.isSet()) {
            throw new IllegalStateException("Total item price is unset.");
        }
        if (!totalValue.isUSD()) {
            throw new IllegalStateException(
                    String.format("%s for %s should be in USD for SED form",
                            InspectorLink.createHtml(OrderItemFieldDescriptions.getUnitPriceFieldDescription(), item),
                            CoreOrderItemService.getName(item)));
        }
        return totalValue.getAmount();
    }

    /**
     * Sorts the box set before joining it, so one box gives "Box 3" and several give "Boxes 1, 3".
     * The constructor always adds a box, so get(0) has an element.
     */
    private String getMarksAndNumbers() {
        ArrayList<Integer> packageNumbers = new ArrayList<Integer>(packages);
        Collections.sort(packageNumbers);
        return packageNumbers.size() > 1 ? "Boxes " + CoreUtil.join(packageNumbers, ", ") : "Box " + packageNumbers.get(0);
    }

    private Integer getNumberOfPackagesPerCommodity() {
        return packages.size();
    }

    /**
     * Uses only the integer part of the quantity: 2.5 gives intValue 2 and "PCS", while 0, 1 or
     * 1.9 give "PC".
     */
    private DBString getUnitOfMeasurementCode() {
        return unitNumber.asBigDecimalForce().intValue() > 1 ? DBString.of("PCS") : DBString.of("PC");
    }

    /**
     * Folds another matching item into this product. The item must pass isTheSameAs and have a
     * unit price amount equal to unitValue; otherwise IllegalStateException is thrown. Example: 2
     * units totalling 10.00 in box 0, plus 3 units totalling 15.00 in box 1, gives 5 units, 25.00
     * and boxes {1, 2}.
     */
    public void merge(OrderItem item) {
        if (!isTheSameAs(item)) {
            throw new IllegalStateException("Product and Item has different properties. Item doesn't represent this product");
        }
        if (!unitValue.equals(item.getUnitPrice().getAmount())) {
            throw new IllegalStateException("Product and item's price don't match: " + unitValue + " <> " + item.getUnitPrice().getAmount());
        }
        try {
            unitNumber = unitNumber.add(item.getQuantity().asDBDecimal());
            // The Schedule B quantity mirrors the unit count, so it is reassigned after each
            // addition.
            scheduleBQuantity = unitNumber;
            DBDecimal mergedTotal = totalValue.getAmount().add(item.getTotalEffectiveUnitPrice().getAmount());
            // The merged total is rebuilt through a double, in the first item's currency. An unset
            // amount in this block becomes an IllegalStateException.
            totalValue = DBMoney.of(mergedTotal.asBigDecimalForce().doubleValue(), totalValue.getCurrency());
        } catch (DBUnsetException e) {
            throw new IllegalStateException(e);
        }
        packages.add(item.getBoxNumber().intValue() + 1);
    }

    /**
     * Grouping key: part number, unit price amount, unit weight, origin country code and commodity
     * code must all be equal. Each is compared with the item's getUnitPrice, getUnitWeight,
     * getOriginCountryCode, getCommodityCode and getPartNumber values.
     */
    public boolean isTheSameAs(OrderItem item) {
        return
                partNumber.equals(item.getPartNumber()) &&
                        unitValue.equals(item.getUnitPrice().getAmount()) &&
                        weight.equals(item.getUnitWeight()) &&
                        originCountryCode.equals(item.getOriginCountryCode()) &&
                        commodityCode.equals(item.getCommodityCode());
    }

    /**
     * Merges each kept item into the first existing product that matches, or starts a new product
     * for it, so the result keeps first-seen order. Example: A in box 0, B with another part
     * number in box 0, and a matching A in box 1 give two products, A with boxes {1, 2} and B with
     * {1}.
     */
    @NotNull
    public static List<Product> orderItemsToProducts(@NotNull Collection<OrderItem> items) {
        ArrayList<Product> products = new ArrayList<Product>();
        for (OrderItem item : items) {
            DBMoney itemPrice = item.getEffectiveUnitPrice();
            // Only items with a set, non-negative effective unit price are grouped; zero-priced
            // items are kept, and unset or negative ones are left out of the result entirely.
            if (itemPrice.isSet() && itemPrice.compareTo(DBMoney.of(0.0, itemPrice.getCurrency())) >= 0) {
                Product productForThisItem = null;
                for (Product each : products) {
                    if (each.isTheSameAs(item)) {
                        productForThisItem = each;
                        break;
                    }
                }
                if (productForThisItem != null) {
                    productForThisItem.merge(item);
                } else {
                    products.add(new Product(item));
                }
            }
        }
        return products;
    }

}
