/*
 * Models one shipping box of an order: its items, container, ship cost, and a set of named custom
 * string fields. It also asks the owning order's change log whether any of these were edited. The
 * dirty checks build keys such as "boxes.[<url>].weight" through decorateKeyPath, so they need
 * setOrder to have linked the box to an order, and they only match entries recorded under the
 * box's current URL. Many typed properties (package type, declared and insured value, insurance
 * data, invisibility, label data) live as strings in the custom field set, with an unset value
 * passed on as null. Items and box are linked both ways: every path that sets or adds items points
 * each item back at this box.
 */
package com.selsavio.cordage.orders;

import com.google.common.collect.ImmutableCollection;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;
import com.selsavio.orders.OrderBoxRef;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBox extends OrderBoxBase<OrderBox> implements Iterable<OrderItem>, CustomAccessor, RatesProvider {
    private static Logger log = Logger.getLogger(OrderBox.class);
    private static final long serialVersionUID = 1L;
    /**
     * Pairs database column names with property names by array position, so both arrays must keep
     * the same length and order; for example, column "shipcost" pairs with property
     * "actualShipCost".
     */
    public static final DatabaseModelEntryMeta<OrderBox> META = new DatabaseModelEntryMeta<OrderBox>(
        "boxes",
        new String[]{"internalid", "trueid", "boxnumber", "trackingnumber", "shipcost", "weight", "containerid",
            "length", "width", "height"},
        new String[]{"-Pk", "-trueid", "boxNumber", "trackingNumber", "actualShipCost", "weight", "containerID", "containerLength", "containerWidth", "containerHeight"},
        OrderBox.class
    );

    /**
     * Transient, so it is not serialized with the box; getOrder returns null until setOrder links
     * the box again.
     */
    private transient Order order;

    @SuppressWarnings("unchecked")
    public static Transformer shipOptionsTransformer = TransformerUtils.invokerTransformer("getShipOptions");

    public void clearDiff() {
        // Drops every change log entry recorded under "boxes.[<url>]", so afterwards the dirty
        // checks below report false until new edits are logged.
        getOrder().getChangeLog().clearEntriesWithPrefix("boxes.[" + getReadyCloudUrl() + "]");
    }

    public boolean isActualShipCostDirty() {
        return isFieldDirty("shipCost");
    }

    public boolean isContainerHeightDirty() {
        return isFieldDirty("containerHeight");
    }

    public boolean isContainerWidthDirty() {
        return isFieldDirty("containerWidth");
    }

    public boolean isContainerLengthDirty() {
        return isFieldDirty("containerLength");
    }

    public boolean isBoxOptionsFieldDirty(@NotNull FieldDescription fd) {
        // Ship options edits are logged under the box path plus "options.", for example
        // "boxes.[<url>].options.<property>"; the order's own isFieldDirty does the lookup.
        return getOrder().isFieldDirty(
                decorateKeyPath("boxes", "") + "options" + "." + fd.getPropertyName()
        );
    }

    public boolean isBoxOptionsFieldDirty(@NotNull String fieldName) {
        return getOrder().isFieldDirty(
                decorateKeyPath("boxes", "") + "options" + "." + fieldName
        );
    }

    public boolean isFieldDirty(@NotNull FieldDescription fd) {
        return isFieldDirty(fd.getPropertyName());
    }

    public boolean isCustomFieldDirty(@NotNull CustomNames field) {
        return isFieldDirty("customField." + field.getName());
    }

    public boolean isCustomFieldDirty(@NotNull CustomField field) {
        return isFieldDirty("customField." + field.getName());
    }

    public boolean isFieldDirty(@NotNull String field) {
        // decorateKeyPath("boxes", "") yields "boxes.[<url>]." so the field "weight" becomes
        // "boxes.[<url>].weight"; getOrder() may return null, so calling this on an unlinked box
        // throws NullPointerException.
        return getOrder().getChangeLog().contains(decorateKeyPath("boxes", "") + field);
    }

    @NotNull
    public List<String> getDeletedCustomFields() {
        // Searches with the same box prefix plus "customField.", so only deleted custom fields of
        // this box are listed.
        return getOrder().getChangeLog().getDeletedEntriesWithPrefix(decorateKeyPath("boxes", "") + "customField.");
    }

    public boolean isItemCollectionDirty() {
        return getOrder().getChangeLog().hasAddOrRemoveItemEntries(this);
    }

    public boolean wereItemsRemoved() {
        return getOrder().getChangeLog().hasDeleteItemEntries(this);
    }

    public boolean hasDirtyBoxSpecificFields() {
        return getOrder().getChangeLog().hasBoxSpecificFieldsEntries(this);
    }

    /*
        The function to return a more detailed string than toString() provides for logging purposes.
     */
    @NotNull
    public String toLongString() {
        // Each getItemsBag() call returns a fresh copy of the bag, so this loop makes a copy for
        // every size check and every item; that cost only affects this logging helper.
        String r = "";
        r+= "Box No " + getBoxNumber()
                + " trackingNumber: " + getTrackingNumber()
                + " shipCost: " + getActualShipCost()
                + "Options: " + getOptions() + "\n";
        r+= "Items:\n";
        for (int i = 0; i < getItemsBag().size(); i++) {
            r+= getItemsBag().get(i) + "\n";
        }
        return r;
    }

    public void setContainer(@Nullable Container aContainer) {
        // A null container clears the id to an unset DBLong, while a container that is still new
        // is rejected because it has no primary key to store.
        if (aContainer == null) {
            setContainerID(DBLong.of());
            return;
        }

        if (aContainer.isNew()) {
            throw new IllegalArgumentException("Container must be saved first.");
        }

        setContainerID(aContainer.getPk());
    }

    @NoSwift
    @NotNull
    public Iterator<OrderItem> itemIterator() {
        return getItemsBag().iterator();
    }

    public OrderItem getItem(int i) {
        return getItemsBag().get(i);
    }

    @NotNull
    public String toString() {
        // Shows the 1-based visible position, so invisible boxes do not use up a number; a box
        // with no order prints "Box 0" because getVisibleBoxNumber returns -1.
        return "Box " + (getVisibleBoxNumber() + 1);
    }

    @NoSwift
    @NotNull
    public Iterator<OrderItem> iterator() {
        return itemIterator();
    }

    public void setCustom(
            @NotNull String name,
            @Nullable String data
    ) {
        customFieldSet.setCustom(name, data);
    }

    @Nullable
    public String getCustom(String name) {
        OrderBoxCustomField cf = customFieldSet.getCustom(name);

        // A missing custom field gives null, which lets callers tell "never set" apart from a
        // stored value.
        return cf == null ? null : cf.getValue().toString(null);
    }

    public boolean hasCustom(String name) {
        return customFieldSet.getCustom(name) != null;
    }

    @NoSwift
    public ImmutableCollection<OrderBoxCustomField> getCustomMap() {
        return getCustomFieldsCopy();
    }

    public void setCustomFields(@NotNull Collection<OrderBoxCustomField> cfs) {
        customFieldSet.setCustomFields(cfs);
    }

    public void setPackageType(@NotNull DBString type) {
        String typeS = null;
        // An empty DBString is stored as null rather than as an empty string.
        if (!type.isEmpty()) {
            typeS = type.toString();
        }
        setCustom(CustomNames.PACKAGE_TYPE.getName(), typeS);
    }

    @NotNull
    public DBString getPackageType() {
        String type = getCustom(CustomNames.PACKAGE_TYPE.getName());

        if (type == null) return DBString.of();
        else return DBString.of(type);
    }

    public void setDeclaredValue(@NotNull DBMoney value) {
        String valueS = null;

        // Only a set amount is stored, as DBMoney text; getDeclaredValue parses it back with
        // fromStringWithCompatibility, using "USD" as the fallback currency.
        if (value.isSet()) {
            valueS = value.toString();
        }

        setCustom(CustomNames.DECLARED_VALUE.getName(), valueS);
    }

    @NotNull
    public DBMoney getDeclaredValue() {
        return DBMoney.fromStringWithCompatibility(getCustom(CustomNames.DECLARED_VALUE.getName()), "USD");
    }

    public void setInsuredValue(@NotNull DBMoney value) {
        String valueS = null;

        if (value.isSet()) {
            valueS = value.toString();
        }

        setCustom(CustomNames.INSURED_VALUE.getName(), valueS);
    }

    public DBString getInsuranceAccount() {
        return DBString.of(getCustom(CustomNames.INSURANCE_ACCOUNT.getName()));
    }

    public void setInsuranceAccount(DBString insuranceAccount) {
        setCustom(CustomNames.INSURANCE_ACCOUNT.getName(), insuranceAccount.toString(null));
    }

    @NotNull
    public DBString getUnconventionalTrackingNumber() {
        return DBString.of(getCustom(CustomNames.UNCONVENTIONAL_TRACKING_NUMBER.getName()));
    }

    @NotNull
    public void setUnconventionalTrackingNumber(DBString unconventionalTrackingNumber) {
        setCustom(CustomNames.UNCONVENTIONAL_TRACKING_NUMBER.getName(), unconventionalTrackingNumber.toString(null));
    }

    @NotNull
    public DBMoney getInsuredValue() {
        return DBMoney.fromStringWithCompatibility(getCustom(CustomNames.INSURED_VALUE.getName()), "USD");
    }

    public void setInsuranceType(@NotNull DBString value) {
        String valueS = null;

        if (value.isSet()) {
            valueS = value.toString();
        }

        setCustom(CustomNames.INSURANCE_TYPE.getName(), valueS);
    }

    @NotNull
    public DBString getInsuranceType() {
        String value = getCustom(CustomNames.INSURANCE_TYPE.getName());
        return DBString.of(value, true);
    }

    public void setInvisible(Boolean invisible) {
        // Stored as the text "true" or "false"; a null argument stores "null", which isInvisible
        // reads back as false because Boolean.valueOf accepts only "true", ignoring case.
        setCustom(CustomNames.INVISIBLE.getName(), String.valueOf(invisible));
    }

    public Boolean isInvisible() {
        return Boolean.valueOf(getCustom(CustomNames.INVISIBLE.getName()));
    }

    @Nullable
    public String getLabelType() {
        return getCustom(LABEL_TYPE);
    }

    public void setLabelType(@Nullable String labelType) {
        setCustom(LABEL_TYPE, labelType);
    }

    /**
     * Maps each property to the key it is stored under in the custom field set; changing a key
     * string would stop values already stored under the old key from being found.
     */
    public enum CustomNames {
        PACKAGE_TYPE("SO_PKG_TYPE"),
        DECLARED_VALUE("DECLARED_VALUE"),
        INSURED_VALUE("INSURED_VALUE"),
        INSURANCE_TYPE("INSURANCE_TYPE"),
        INVISIBLE("INVISIBLE"),
        REFERENCE_1("SO_REFERENCE_1"),
        REFERENCE_2("SO_REFERENCE_2"),
        INSURANCE_ACCOUNT("INSURANCE_ACCOUNT"),
        UNCONVENTIONAL_TRACKING_NUMBER("UNCONVENTIONAL_TRACKING_NUMBER"),
        USPS_NON_MACHINABLE("_USPS_NON_MACHINABLE"),
        ;

        private final String customName;

        CustomNames(String configName) {
            customName = configName;
        }

        public String getName() {
            return customName;
        }
    }

    @Nullable
    public Order getOrder() {
        return order;
    }

    protected void setOrder(Order order) {
        // The order is assigned first, then every current item is pointed back at this box, so
        // items and box agree on their owner.
        this.order = order;
        for (OrderItem anItem : getItems()) {
            anItem.setBox(this);
        }
    }

    public synchronized void setBoxNumber(int boxNumber) {
        // Goes through the DBInt overload, which also stamps the number on the ship options, and
        // then copies the same number onto each item; the method is synchronized on this box.
        setBoxNumber(DBInt.of(boxNumber));
        for (OrderItem item : getItemsBag()) {
            item.setBoxNumber(getBoxNumber());
        }
    }

    public void addItem(@NotNull OrderItem item) {
        super.addItem(item);

        if (!getBoxNumber().isSet()) {
            // Passing a new Exception puts the caller's stack trace in the log; the item is still
            // added and linked.
            log.warn("An item was added to an unnumbered box.", new Exception());
        }

        item.setBox(this);
    }

    public synchronized void removeItem(int i) {
        // getItemsBag hands back a copy, so the removal happens on the copy. setItemsBag then
        // swaps that copy in, logs the change and relinks the remaining items, and the removed
        // item is left with a null box.
        Bag<OrderItem> items = getItemsBag();

        items.remove(i);

        setItemsBag(items);
    }

    public void setItemsBag(Bag<OrderItem> newItems) {
        // Unlinks every current item before the swap, so items missing from the new bag keep no
        // box, while items in both bags are relinked by the loop after it. Both loops run even
        // when the base method returns early for an equal bag.
        for (OrderItem item : getItems()) {
            item.setBox(null);
        }

        super.setItemsBag(newItems);

        for (OrderItem item : getItems()) {
            item.setBox(this);
        }
    }

    /**
     * Holds the shipping rates for this box; it is transient, so rates are never saved with the
     * box.
     */
    private transient RatesInfo rates = RatesInfo.NOT_YET_REQUESTED;

    @NotNull
    public RatesInfo getRates() {
        return rates;
    }

    public void setRates(@NotNull RatesInfo rates) {
        this.rates = rates;
    }

    public void clearRates() {
        rates = RatesInfo.NOT_YET_REQUESTED;
    }

    public int getVisibleBoxNumber() {
        // Walks the order's boxes in order, counting visible ones, and returns the count minus one
        // at the box whose number matches this one. For example, with boxes 0 (visible), 1
        // (invisible) and 2 (visible), box 2 gives 1. An invisible box gets the index of the last
        // visible box before it, or -1 if there is none. Matching is by box number, not identity,
        // and no match throws.
        int lastVisibleBox = -1;

        final Order order = getOrder();

        if (order == null) {
            return -1;
        }

        for (OrderBox current : order.getBoxes()) {

            if (!current.isInvisible()) {
                lastVisibleBox++;
            }

            if (current.getBoxNumber().equals(getBoxNumber())) {
                return lastVisibleBox;
            }
        }

        throw new IllegalStateException("Can't find box number " + getBoxNumber() + " in the order " + getOrder() + ". " +
                "You possibly have wrong order of boxes. Try to arrange boxes correctly.");
    }

    @NotNull
    public DBString getGeneralDescription() {
        return getShipOptions().getGeneralDescription();
    }

    public void setGeneralDescription(@NotNull DBString description) {
        getShipOptions().setGeneralDescription(description);
    }

    @NotNull
    public String getPartNumbers() {
        return OrderItem.getPartNumbers(getItemsBag());
    }

    public DBMoney getShipCostWithOrderFallback() {
        // Uses the order's cost only when this box's own cost is not non-zero and the order has
        // exactly one visible box, so a single-box order shows the order total; otherwise an unset
        // amount is returned.
        if (getActualShipCost().isNonZero()) {
            return getActualShipCost();
        } else if (getOrder().getVisibleBoxesCount() == 1) {
            return getOrder().getActualShipCost();
        }
        return DBMoney.of(); // nothing to show.
    }

    /**
     * Callback that computes a description for a given box; it may return null.
     */
    public interface GeneralDescriptionCalculation {
        @Nullable
        DBString getDescription(OrderBox box);
    }

    @NotNull
    public OrderBoxRef asOrderBoxRef() {
        OrderBoxRef orderBoxRef;
        // Requires both a set trueid and a set box number and throws AssertionError otherwise, so
        // the 0L fallback passed to longValue is never used.
        if (getTrueid().isSet()) {
            if (getBoxNumber().isSet() && getTrueid().isSet()) {
                orderBoxRef = new OrderBoxRef(getTrueid().longValue(0L), getBoxNumber().intValue());
            } else {
                throw new AssertionError("This box must have a box number to get order box ref");
            }
        } else {
            throw new AssertionError("This box must be saved and must have a trueid to get order box ref");
        }

        return orderBoxRef;
    }

    private static final String ADSHIP_AD_REFID = "ADSHIP_AD_REFID";

    public void setAdShipAdReference(String adShipAdUnqiueId) {
        setCustom(ADSHIP_AD_REFID, adShipAdUnqiueId);
    }

    @Nullable
    public String getAdShipAdReference() {
        return getCustom(ADSHIP_AD_REFID);
    }

    @NotNull
    public DBString getCustomerEmailLabelUrl() {
        return DBString.of(getCustom(EMAIL_LABEL_URL));
    }

    public void setCustomerEmailLabelUrl(@NotNull DBString emailLabelUrl) {
        setCustom(EMAIL_LABEL_URL, emailLabelUrl.toString(null));
    }

    private static final String LABEL_TYPE = "LABEL_TYPE";

    private static final String EMAIL_LABEL_URL = "EMAIL_LABEL_URL";

    private static final String OVERRIDE_ITEMS = "overrideItems";

    public void setOverrideInternationalItems(boolean override) {
        // False stores null instead of "false"; both read back as false, since
        // Boolean.parseBoolean(null) is false.
        setCustom(OVERRIDE_ITEMS, override ? Boolean.TRUE.toString() : null);
    }

    public boolean isOverrideInternationalItems() {
        return Boolean.parseBoolean(getCustom(OVERRIDE_ITEMS));
    }

    @Override
    @NotNull
    protected String decorateKeyPath(
        @NotNull final String modelEntryDependentParentKey,
        @NotNull final String keyPath
    ) {
        // Builds key paths for the change log; for example, ("boxes", "weight") gives
        // "boxes.[<url>].weight", so every dirty check depends on the URL staying the same as when
        // the edit was logged.
        return modelEntryDependentParentKey + ".[" + getReadyCloudUrl() + "]." + keyPath;
    }

    @NoSwift
    @Override
    @NotNull
    public DatabaseModelEntryMeta<OrderBox> getMeta() {
        return META;
    }
}
