/*
 * OrderItem models one line of an order that sits in a box, with quantity, part number, price,
 * weight, pick location and trade codes. META pairs its database columns with property names.
 * Dirty checks ask the owning order's change log using a key path built from the box and item
 * ready-cloud URLs. Price, weight, pick location and description fall back to the shared item data
 * list when the item's own value is unset. Moves and copies between boxes merge quantities by part
 * number. The item finds its box only through the transient order reference and its box number, so
 * any method that dereferences getBox() needs setBox to have linked an order first.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.ItemDataListProvider;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.java4swift.annotations.NoSwift;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderItem extends OrderItemBase<OrderItem> {
    private static final long serialVersionUID = 1L;

    /**
     * Table "items": the first array holds column names and the second holds property names,
     * paired by position. Both arrays must keep the same length and order, and the trailing
     * comments give each index and value type.
     */
    public static final DatabaseModelEntryMeta<OrderItem> META = new DatabaseModelEntryMeta<>(
        "items",
        new String[]    {
                "internalid",
                "trueid",
                "boxnumber",
                "picklocation",
                "description",
                "taxable",
                "quantity",
                "itemid",
                "code",
                "unitprice",
                "unitweight",
                "url",
                "origin_country_code",
                "joint_production",
                "commodity_code",
                "netcost_code",
                "netcost_begin_date",
                "netcost_end_date",
                "producer_info_code",
                "preference_criteria_code",
                "scheduleb_commodity_code",
                "export_type_code",
                "condition_",
                "created_at",
        },
        new String[]    {
                "-Pk",                          // 0 internalId            int primary key
                "-trueid",                      // 1 readycloudUrl         string
                "boxNumber",                    // 2 int
                "pickLocation",                 // 3 string
                "description",                  // 4 string
                "taxable",                      // 5 string
                "quantity",                     // 6 int
                "itemId",                       // 7 string
                "partNumber",                   // 8 string
                "unitPrice",                    // 9 money
                "unitWeight",                   // 10 weight
                "url",                          // 11 string
                "originCountryCode",            // 12 string
                "jointProduction",              // 13 boolean
                "commodityCode",                // 14 string
                "netcostCode",                  // 15 string
                "netcostBeginDate",             // 16 long
                "netcostEndDate",               // 17 long
                "producerInfoCode",             // 18 string
                "preferenceCriteriaCode",       // 19 string
                "scheduleBCommodityCode",       // 20 string
                "exportTypeCode",               // 21 string
                "condition",                    // 22 string
                "createdAt",                    // 23 long
        },
        OrderItem.class
    );

    /**
     * Drops every change-log entry under this item's prefix "boxes.[<box url>].items.[<item
     * url>]", which is the same prefix isFieldDirty builds. It throws a NullPointerException if
     * the item is not linked to a box.
     */
    public void clearDiff() {
        getBox().getOrder().getChangeLog().clearEntriesWithPrefix("boxes.[" + getBox().getReadyCloudUrl() + "].items.[" + getReadyCloudUrl() + "]");
    }

    /**
     * Each of these checks passes a FieldDescription to isFieldDirty, which uses only its property
     * name.
     */
    public boolean isExportTypeCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getExportTypeCodeFieldDescription());
    }

    public boolean isScheduleBCommodityCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getScheduleBCommodityCodeFieldDescription());
    }

    public boolean isPreferenceCriteriaCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getPreferenceCriteriaCodeFieldDescription());
    }

    /**
     * This check passes a literal property name instead, which must stay equal to
     * "producerInfoCode" in META or the check never matches.
     */
    public boolean isProducerInfoDirty() {
        return isFieldDirty("producerInfoCode");
    }

    public boolean isNetCostEndDateDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getNetcostEndDateFieldDescription());
    }

    public boolean isNetCostBeginDateDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getNetcostBeginDateFieldDescription());
    }

    public boolean isNetCostCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getNetcostCodeFieldDescription());
    }

    public boolean isCommodityCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getCommodityCodeFieldDescription());
    }

    public boolean isJointProductionDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getJointProductionFieldDescription());
    }

    public boolean isOriginCountryCodeDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription());
    }

    public boolean isUrlDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getUrlFieldDescription());
    }

    public boolean isPickLocationDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getPickLocationFieldDescription());
    }

    public boolean isUnitWeightDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getUnitWeightFieldDescription());
    }

    public boolean isUnitPriceDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getUnitPriceFieldDescription());
    }

    public boolean isDescriptionDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getDescriptionFieldDescription());
    }

    public boolean isItemIdDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getItemIdFieldDescription());
    }

    public boolean isPartNumberDirty() {
        return isFieldDirty(OrderItemFieldDescriptions.getPartNumberFieldDescription());
    }

    /**
     * The literal "quantity" must match the property name in META.
     */
    public boolean isQuantityDirty() {
        return isFieldDirty("quantity");
    }

    /**
     * Identifier placed inside the key paths used for dirty tracking and decorateKeyPath; it
     * starts as an unset DBString.
     */
    @NotNull private DBString readycloudUrl = DBString.of();
    /**
     * Being transient, it is skipped by Java serialization, so a deserialized item has no box
     * until setBox runs again.
     */
    private transient Order order;

    /**
     * The fallback lookup by part number runs eagerly, because it is an argument to or(), even
     * when the item has its own pick location.
     */
    @NotNull public DBString getEffectivePickLocation() {
        DBString pickLocation = getPickLocation();
        return pickLocation.or(ItemDataListProvider.getInstance().getItemDataList().getPickLocation(getPartNumber().toString()));
    }

    /**
     * Covers the listed fields only; taxable, condition, createdAt and boxNumber are not consulted
     * here.
     */
    public boolean hasDirtyFields() {
        return isQuantityDirty()
                || isPartNumberDirty()
                || isItemIdDirty()
                || isDescriptionDirty()
                || isUnitPriceDirty()
                || isUnitWeightDirty()
                || isPickLocationDirty()
                || isUrlDirty()
                || isOriginCountryCodeDirty()
                || isJointProductionDirty()
                || isNetCostDirty()
                || isProducerInfoDirty()
                || isPreferenceCriteriaCodeDirty()
                || isScheduleBCommodityCodeDirty()
                || isExportTypeCodeDirty()
                || isCommodityCodeDirty();
    }

    /**
     * Groups the three net-cost fields so hasDirtyFields treats them as one condition.
     */
    private boolean isNetCostDirty() {
        return   isNetCostCodeDirty() ||
                 isNetCostBeginDateDirty() ||
                 isNetCostEndDateDirty();
    }

    /**
     * checkNotNull throws before the comparison, so null is rejected even when the current value
     * is unset. An equal value returns early without a willSet notification, and willSet receives
     * the old and new values before the field changes.
     */
    public void setReadyCloudUrl(@NotNull DBString url) {
        if (Objects.equal(readycloudUrl, Preconditions.checkNotNull(url)))
            return;
        willSet("readycloudUrl", readycloudUrl, url);
        readycloudUrl = url;
    }

    @NotNull public DBString getReadyCloudUrl() {
        return readycloudUrl;
    }

    /**
     * Multiplies the effective unit weight by the quantity, where an unset quantity counts as 0. A
     * unit weight of 2.5 with quantity 4 gives 10, while quantity -1 gives an unset weight.
     */
    @NotNull public DBWeight getTotalEffectiveWeight() {
        DBWeight w = getEffectiveUnitWeight();
        if (w.isSet())
            try {
                // The default of 0 means intValue should not throw DBUnsetException, and the
                // weight is already known to be set, so that catch is treated as impossible.
                int quantity = getQuantity().intValue(0);
                if (quantity < 0) {
                    return DBWeight.of();
                }
                return w.multiply(quantity);
            } catch (DBUnsetException e) { // can not be
                throw new AssertionError();
            } catch(IllegalArgumentException ex) { // item has bad qty
                return DBWeight.of();
            }
        else
            return DBWeight.of();
    }

    /**
     * Despite its name, this returns the line total: effective unit price times quantity. A price
     * of 4.50 with quantity 3 gives 13.50. An unset quantity counts as 0, which gives a set zero
     * total, and negative quantities are multiplied as they are.
     */
    @NotNull public DBMoney getTotalEffectiveUnitPrice() {
        DBMoney totalPrice = getEffectiveUnitPrice();
        if (totalPrice.isSet()) {
            return totalPrice.multiply(DBDecimal.of(getQuantity().intValue(0)));
        } else {
            return DBMoney.of();
        }
    }


    /**
     * Uses the stored unit price, falling back through or() to the item data list price for the
     * part number; the lookup is evaluated on every call.
     */
    @NotNull
    public DBMoney getEffectiveUnitPrice() {
        DBMoney unitPrice = getUnitPrice();
        return unitPrice.or(ItemDataListProvider.getInstance().getItemDataList().getPrice(getPartNumber().toString()));
    }

    /**
     * Same fallback scheme as getEffectiveUnitPrice, applied to the unit weight.
     */
    @NotNull
    public DBWeight getEffectiveUnitWeight() {
        DBWeight unitWeight = getUnitWeight();
        return unitWeight.or(ItemDataListProvider.getInstance().getItemDataList().getWeight(getPartNumber().toString()));
    }

    /**
     * Leaves every property at its base-class default; item() builds on this.
     */
    public OrderItem() {
    }

    /**
     * Sets every property, including the trade fields, which start unset. Only partNumber and
     * nDesc are explicitly null-checked here. The item is not linked to any box by this
     * constructor.
     */
    public OrderItem(int nQty, @NotNull DBString itemId, @NotNull DBString partNumber, @NotNull DBString nDesc, @NotNull DBMoney nUp,
                     @NotNull DBString nTaxable, @NotNull DBString nPick, @NotNull DBString nURL) {
        setQuantity(DBInt.of(nQty));
        setItemId(itemId);
        setPartNumber(Preconditions.checkNotNull(partNumber));
        setDescription(Preconditions.checkNotNull(nDesc));
        setUnitPrice(nUp);
        setTaxable(nTaxable);
        setUrl(nURL);
        setPickLocation(nPick);
        setUnitWeight(DBWeight.of());
        setOriginCountryCode(DBString.of());
        setJointProduction(DBBoolean.of());
        setCommodityCode(DBString.of());
        setNetcostCode(DBString.of());
        setNetcostBeginDate(DBLong.of());
        setNetcostEndDate(DBLong.of());
        setProducerInfoCode(DBString.of());
        setPreferenceCriteriaCode(DBString.of());
        setScheduleBCommodityCode(DBString.of());
        setExportTypeCode(DBString.of());
        setCondition(DBString.of());
        setCreatedAt(DBLong.of());
    }

    /**
     * Builds the item and hands it to nBox.addItem; any linking to the box happens in that call.
     */
    public static OrderItem createItemInBox(@NotNull OrderBox nBox,
        int nQty, @NotNull DBString itemId, @NotNull DBString partNumber,
        @NotNull DBString nDesc, @NotNull DBMoney nUp, @NotNull DBString nTaxable, @NotNull DBString nPick, @NotNull DBString nURL) {
        OrderItem r = new OrderItem(nQty, itemId, partNumber, nDesc, nUp, nTaxable, nPick, nURL);
        nBox.addItem(r);
        return r;
    }

    /**
     * Minimal item with part number, quantity and price; all other properties keep the no-argument
     * constructor defaults.
     */
    @NotNull public static OrderItem item(@NotNull String partNum, int quantity, @NotNull DBMoney price) {
        OrderItem i = new OrderItem();
        i.setPartNumber(DBString.of(partNum));
        i.setQuantity(quantity);
        i.setUnitPrice(price);
        return i;
    }

    /**
     * The copy keeps this item's ready-cloud URL, so its dirty key path differs only by the
     * destination box URL.
     */
    @NotNull
    public OrderItem cloneToBox(@NotNull OrderBox target) {
        OrderItem no = visualCopy();
        target.addItem(no);
        return no;
    }

    /**
     * Builds the full change-log key, for example box url b1, item url i7 and field quantity give
     * "boxes.[b1].items.[i7].quantity". An unlinked item throws a NullPointerException here
     * because getBox() returns null.
     */
    public boolean isFieldDirty(@NotNull String fieldName) {
        return getBox().getOrder().isFieldDirty(
                        "boxes.[" + getBox().getReadyCloudUrl() + "].items.[" + getReadyCloudUrl() + "]." + fieldName);
    }

    public boolean isFieldDirty(@NotNull FieldDescription fd) {
        return isFieldDirty(fd.getPropertyName());
    }

    /**
     * Copies values through the constructor and then the remaining setters. An unset quantity
     * becomes 0 through intValue(0), and the box number is not copied.
     */
    @NotNull
    public OrderItem visualCopy() {
        OrderItem no = new OrderItem(getQuantity().intValue(0), getItemId(),
                getPartNumber(), getDescription(),
                getUnitPrice(), getTaxable(),
                getPickLocation(), getUrl());

        no.setUnitWeight(getUnitWeight());
        no.setOriginCountryCode(getOriginCountryCode());
        no.setJointProduction(getJointProduction());
        no.setCommodityCode(getCommodityCode());
        no.setNetcostCode(getNetcostCode());
        no.setNetcostBeginDate(getNetcostBeginDate());
        no.setNetcostEndDate(getNetcostEndDate());
        no.setProducerInfoCode(getProducerInfoCode());
        no.setPreferenceCriteriaCode(getPreferenceCriteriaCode());
        no.setScheduleBCommodityCode(getScheduleBCommodityCode());
        no.setExportTypeCode(getExportTypeCode());
        no.setCondition(getCondition());
        no.setCreatedAt(getCreatedAt());

        // The ready-cloud URL is copied last, after all other setters have run on the new item.
        no.setReadyCloudUrl(getReadyCloudUrl());
        return no;
    }

    /**
     * Returns a visualCopy instead of calling Object.clone, so CloneNotSupportedException is never
     * thrown here.
     */
    @Override protected Object clone() throws CloneNotSupportedException {
        return visualCopy();
    }

    @Override
    @NotNull
    public String toString() {
        // Starts from toShortString and appends each optional property in parentheses only when it
        // is set, in a fixed order.
        StringBuilder r = new StringBuilder(toShortString());

        if (getPickLocation().isSet()) {
            r.append(" (Pick Location: ").append(getPickLocation()).append(")");
        }

        if (getTaxable().isSet()) {
            r.append(" (Taxable: ").append(getTaxable()).append(")");
        }

        if (getUrl().isSet()) {
            r.append(" (URL: ").append(getUrl()).append(")");
        }

        if (getOriginCountryCode().isSet()) {
            r.append(" (Origin Country: ").append(getOriginCountryCode()).append(")");
        }

        if (getJointProduction().isSet()) {
            r.append(" (Joint Production: ").append(getJointProduction()).append(")");
        }

        if (getCommodityCode().isSet()) {
            r.append(" (Commodity Code: ").append(getCommodityCode()).append(")");
        }

        if (getNetcostCode().isSet()) {
            r.append(" (Netcost Code: ").append(getNetcostCode()).append(")");
        }

        if (getNetcostBeginDate().isSet()) {
            r.append(" (Netcost Begin Date ").append(getNetcostBeginDate()).append(")");
        }

        if (getNetcostEndDate().isSet()) {
            r.append(" (Netcost End Date: ").append(getNetcostEndDate()).append(")");
        }

        if (getProducerInfoCode().isSet()) {
            r.append(" (Producer Info Code: ").append(getProducerInfoCode()).append(")");
        }

        if (getPreferenceCriteriaCode().isSet()) {
            r.append(" (Preference Criteria Code: ").append(getPreferenceCriteriaCode()).append(")");
        }

        if (getScheduleBCommodityCode().isSet()) {
            r.append(" (ScheduleB Commodity Code: ").append(getScheduleBCommodityCode()).append(")");
        }

        if (getExportTypeCode().isSet()) {
            r.append(" (Export Type Code: ").append(getExportTypeCode()).append(")");
        }

        if (getCondition().isSet()) {
            r.append(" (Condition: ").append(getCondition()).append(")");
        }

        if (getCreatedAt().isSet()) {
            r.append(" (Created At: ").append(getCreatedAt()).append(")");
        }

        return r.toString();
    }

    /**
     * Format is "<qty>x #<part> '<description>' (<item id>) a $<price>". The part and item id are
     * omitted when unset, and the description becomes "unknown"; for example quantity 3, part AB-1
     * and nothing else set gives "3x #AB-1 'unknown' a $" followed by the price's string form.
     */
    @NotNull
    public String toShortString() {
        StringBuilder r = new StringBuilder();
        r.append(getQuantity()).append("x ");
        if (getPartNumber().isSet()) {
            r.append("#").append(getPartNumber());
        }
        r.append(" '");
        if (getDescription().isSet()) {
            r.append(getDescription());
        } else {
            r.append("unknown");
        }
        r.append("'");
        if (getItemId().isSet()) {
            r.append(" (").append(getItemId()).append(")");
        }
        r.append(" a $").append(getUnitPrice());
        return r.toString();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override public boolean equals(Object otherObj) {
        if (!(otherObj instanceof OrderItem))
            return false;

        OrderItem other = (OrderItem) otherObj;
        // Passes when both items have a box, whichever boxes they are, or when both have none; if
        // exactly one is linked, the items are unequal.
        if (!(getBox() != null && other.getBox() != null || getBox() == other.getBox()))
            return false;

        // The remaining checks compare property values one by one; readycloudUrl, boxNumber and
        // createdAt are not compared.
        if (!getPartNumber().equals(other.getPartNumber())) {
            return false;
        }

        if (!getItemId().equals(other.getItemId())){
            return false;
        }

        if (!getQuantity().equals(other.getQuantity())){
            return false;
        }

        if (!getUnitPrice().equals(other.getUnitPrice())) {
            return false;
        }

        if (!getUnitWeight().equals(other.getUnitWeight())) {
            return false;
        }

        if (!getPickLocation().equals(other.getPickLocation())) {
            return false;
        }

        if (!getDescription().equals(other.getDescription())) {
            return false;
        }

        if (!getUrl().equals(other.getUrl())) {
            return false;
        }

        if (!getOriginCountryCode().equals(other.getOriginCountryCode())) {
            return false;
        }

        if (!getJointProduction().equals(other.getJointProduction())) {
            return false;
        }

        if (!getCommodityCode().equals(other.getCommodityCode())) {
            return false;
        }

        if (!getNetcostCode().equals(other.getNetcostCode())) {
            return false;
        }

        if (!getNetcostBeginDate().equals(other.getNetcostBeginDate())) {
            return false;
        }

        if (!getNetcostEndDate().equals(other.getNetcostEndDate())) {
            return false;
        }

        if (!getProducerInfoCode().equals(other.getProducerInfoCode())) {
            return false;
        }

        if (!getPreferenceCriteriaCode().equals(other.getPreferenceCriteriaCode())) {
            return false;
        }

        if (!getScheduleBCommodityCode().equals(other.getScheduleBCommodityCode())) {
            return false;
        }

        if (!getExportTypeCode().equals(other.getExportTypeCode())) {
            return false;
        }

        if (!getCondition().equals(other.getCondition())) {
            return false;
        }

        if (!getTaxable().equals(other.getTaxable())) {
            return false;
        }

        return true;
    }

    /**
     * Compares box numbers rather than box objects; a null argument gives false, and both items
     * must be linked.
     */
    public boolean inTheSameBox(@Nullable OrderItem otherItem) {
        return otherItem != null && getBox().getBoxNumber().equals(otherItem.getBox().getBoxNumber());
    }

    public boolean isItemIdEnabled() {
        return isNotEBayImportedOrder();
    }

    /**
     * The source is compared as a DBString against "eBay", so the comparison is case-sensitive as
     * DBString equality defines it.
     */
    @NotNull
    public Boolean isNotEBayImportedOrder() {
        return !getBox().getOrder().getSource().equals(DBString.of("eBay"));
    }

    /**
     * Writes the stored unit price directly; the item data list fallback is left untouched.
     */
    public void setEffectiveUnitPrice(DBMoney unitPrice) {
        setUnitPrice(unitPrice);
    }

    /**
     * Resolves the box on every call from the order and the box number, so changing the box number
     * changes which box is returned.
     */
    @Nullable
    public OrderBox getBox() {
        if (order == null) {
            return null;
        }
        return order.getBox(getBoxNumber().intValue());
    }

    /**
     * Moves the whole item. A move to its current box is a no-op, and willSet fires before the old
     * box is checked or changed. If the destination already holds the same part number, the
     * quantities merge into that item and this one is left outside any box with quantity 0. For
     * example, moving 2 of part X into a box holding 5 of X leaves that item at 7.
     */
    public void moveToBox(@NotNull OrderBox destination) {
        OrderBox oldBox = getBox();

        if (Objects.equal(oldBox, destination)) {
            return;
        }

        willSet("box", oldBox, destination);
        // willSet has already fired by this point, so these assertions can throw after the change
        // notification.
        if (oldBox == null)
            throw new AssertionError("OrderItem must be linked with the box. Please check item creation logic.");

        if (!oldBox.removeItemInstance(this)) {
            throw new AssertionError("Unable to remove item from previous box.");
        }

        for (OrderItem item : destination.getItemsBag()) {
            if (getPartNumber().equals(item.getPartNumber())) {
                item.setQuantity(item.getQuantity().intValue(0) + getQuantity().intValue(0));
                setQuantity(0);
                return;
            }
        }
        destination.addItem(this);
    }

    /**
     * A null box unlinks the item by clearing its box number and order. Linking stamps createdAt
     * with the order's import time, but only when createdAt is still unset, so relinking keeps the
     * first timestamp.
     */
    public void setBox(@Nullable OrderBox box) {
        if(box == null) {
            setBoxNumber(DBInt.of());
            order = null;
        } else {
            order = box.getOrder();
            setBoxNumber(box.getBoxNumber());
            if (order != null && !getCreatedAt().isSet()) {
                setCreatedAt(DBLong.of(order.getImportTime()));
            }
        }
    }

    /**
     * Moves part of the quantity. More than the item holds throws an IllegalArgumentException, and
     * exactly the whole amount delegates to moveToBox. Otherwise the source is reduced and the
     * moved amount merges into a matching part number or into a clone. For example, holding 5 and
     * moving 2 into a box without that part leaves 3 here and a new item of 2 there.
     */
    public void moveToBox(int qty, @NotNull OrderBox destination) {
        if (getQuantity().intValue(0) < qty) {
            throw new IllegalArgumentException("Not enough items to move.");
        }
        if (getQuantity().intValue(0) == qty) {
            moveToBox(destination);
            return;
        } else {
            setQuantity(getQuantity().intValue(0) - qty);

            for (OrderItem item : destination.getItemsBag()) {
                if (getPartNumber().equals(item.getPartNumber())) {
                    item.setQuantity(item.getQuantity().intValue(0) + qty);
                    return;
                }
            }
            // The clone arrives with this item's already reduced quantity, so it is overwritten
            // with the moved amount right after.
            OrderItem di = cloneToBox(destination);
            di.setQuantity(qty);
        }
    }

    /**
     * Convenience overload that wraps the int in DBInt before passing it to the base setter.
     */
    public void setQuantity(int quantity) {
        super.setQuantity(DBInt.of(quantity));
    }

    /**
     * An empty commodity code counts as a single package. Otherwise it counts the distinct box
     * numbers among the order's items sharing this code; items in boxes 1, 1 and 3 give 2. It
     * reads the order field directly, so an unlinked item throws a NullPointerException.
     */
    public int getNumberOfPackagesOfThisCommodity() {
        if (getCommodityCode().isEmpty()) {
            return 1;
        }
        HashSet<Integer> boxNumbers = new HashSet<>();
        for (OrderItem item : order.getItems()) {
            if (item.getCommodityCode().equals(getCommodityCode())) {
                boxNumbers.add(item.getBoxNumber().intValue());
            }
        }
        return boxNumbers.size();
    }

    /**
     * Collects distinct non-empty part numbers, sorts them in natural String order and joins them
     * with ", ". For example B, A, B and an empty part give "A, B", and an empty list gives "".
     */
    @NotNull
    @NoSwift
    public static String getPartNumbers(@NotNull List<OrderItem> orderItems) {
        ArrayList<String> partNumberList = new ArrayList<>();
        for (OrderItem item : orderItems) {
            if (!item.getPartNumber().isEmpty()) {
                String partNumber = item.getPartNumber().toString();
                if (!partNumberList.contains(partNumber)) {
                    partNumberList.add(partNumber);
                }
            }
        }
        Collections.sort(partNumberList);
        return StringUtils.join(partNumberList, ", ");
    }

    /**
     * Uses identity (==) rather than equals, because equals would match any other item with the
     * same values. It throws an IllegalStateException when this exact instance is not in the
     * order's items bag.
     */
    public int getIndexInTheOrder() {
        Order o = getBox().getOrder();
        for (int i = 0; i < o.getItemsBag().size(); i++) {
            if (this == o.getItem(i)) {
                return i;
            }
        }
        throw new IllegalStateException("Item can't be found in the order items");
    }

    /**
     * Falls back to the item data list when the description is unset or marked NA; otherwise the
     * stored description is returned.
     */
    @NotNull
    public DBString getEffectiveDescription() {
        if (!(getDescription().isSet()) || getDescription().isNA()) {
            return ItemDataListProvider.getInstance().getItemDataList().getDescription(getPartNumber().toString());
        }
        return getDescription();
    }

    /**
     * Generates a key path for the provided modelEntryDependent parent key and the provided key path
     *
     * @param modelEntryDependentParentKey The parent's model entry dependant key.
     * @param keyPath                      The child's key path. This can either be the name of a property or a another
     *                                     (deeper) key path.
     * @return The full key path.
     */
    @NotNull
    @Override
    protected String decorateKeyPath(@NotNull final String modelEntryDependentParentKey,
        @NotNull final String keyPath) {
        // When the parent key is "items" in any letter case and the item is linked, this item's
        // URL is inserted; for example parent "items", URL i7 and path "quantity" give
        // "items.[i7].quantity".
        if (!isValidItemProperty(modelEntryDependentParentKey)) {
            return super.decorateKeyPath(modelEntryDependentParentKey, keyPath);
        }
        return modelEntryDependentParentKey + ".[" + getReadyCloudUrl() + "]." + keyPath;
    }

    /**
     * The box number is checked before getBox(), so an unset box number never reaches the order
     * lookup.
     */
    private boolean isValidItemProperty(@NotNull final String modelEntryDependentParentKey) {
        return ("items".equalsIgnoreCase(modelEntryDependentParentKey)) && getBoxNumber().isSet() && getBox() != null;
    }

    /**
     * Every instance returns the same shared static META.
     */
    @NotNull
    @Override
    @NoSwift
    public DatabaseModelEntryMeta<OrderItem> getMeta() {
        return META;
    }
}
