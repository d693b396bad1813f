/*
 * Represents one order as a database-backed model: the META table pairs each column of the
 * "orders" table with a property path, and the superclass's change log records which of those
 * paths have been modified. Many order attributes, such as PO number, customs forms, notifications
 * and test mode, have no column of their own and are kept as named string custom fields in
 * customFieldSet. The typed getters and setters turn those strings into DBString, DBBoolean,
 * DBMoney or DBLong values and back. Boxes are held in the superclass, and the code here keeps
 * each box's number equal to its position and its back-reference to this order. Derived values are
 * computed on demand rather than stored: the effective order number, the summed ship cost, COD
 * amount and weight, and a shipping status read from its custom field or from the status bits.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.java4swift.annotations.NoSwift;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressAsPart;
import com.selsavio.orders.OrderAddressFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OriginDefinition;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Order model entity. Items are reached through its boxes, and the RatesProvider contract is
 * served by a transient rates field that is not persisted.
 */
public class Order extends OrderBase<Order> implements Cloneable, Iterable<OrderItem>, CustomAccessor, RatesProvider {
	
	private static final Logger log = Logger.getLogger(Order.class);


    /**
     * The two arrays are matched by position, 27 entries each: column i is stored to property i.
     * For example, column "shipping" maps to actualShipCost and "ordertime" maps to orderDate.
     * Adding or removing a column therefore means editing both arrays at the same index, or every
     * later pairing shifts by one.
     */
    public static final DatabaseModelEntryMeta<Order> META =
            new DatabaseModelEntryMeta<Order>("orders", new String[]{
                    "trueid"
                    , "namespace"
                    , "id"
                    , "numid"
                    , "source"

                    , "store_id"
                    , "editable"

                    , "subtotal"
                    , "tax"
                    , "shipping"
                    , "billedshipping"
                    , "total"

                    , "ordertime"
                    , "importtime"

                    , "shiptime"
                    , "futureshiptime"

                    , "shipvia"
                    , "shiptype"

                    , "message"
                    , "truestatus"
                    , "archived"

                    , "printed_at"

                    , "issuemask"

                    , "hold"
                    , "node_id"
                    , "readycloud_id"
                    , "unique_id"


            }, new String[]{
                    "-Pk"
                    , "namespace"
                    , "id"
                    , "numberId"
                    , "source"

                    , "storeId"
                    , "editable"

                    , "subTotal"
                    , "tax"
                    , "actualShipCost"
                    , "billedShipCost"
                    , "total"

                    , "orderDate"
                    , "importTime"

                    , "shipTime"
                    , "futureShipTime"

                    , "shipVia"
                    , "shipType"

                    , "message"
                    , "trueStatus"
                    , "archived"

                    , "printDate"

                    , "issueMask"

                    , "onHold"
                    , "nodeId"
                    , "readyCloudId"
                    , "-uniqueId"


            }, Order.class);


    /**
     * Bit flags combined in trueStatus and tested with a bitwise AND by hasShipped and hasToShip.
     * A trueStatus of 3 has both bits set.
     */
    public static final int STAT_SHIPPED = 1;
	public static final int STAT_TOSHIP = 2;

	public static final String CHARGES_METHOD_IMPORTED = "imported";
	public static final String CHARGES_METHOD_CALCULATE = "calculate";
	
	public static final String CHARGES_METHOD_HIDE = "hide";

	public static final String FREEZER_FUTURESHIPTIME_FLAG = "_FR_FUTURESHIPTIME";
	public static final String FREEZER_FUTURESHIPTIME_DATA = "_FR_FUTURESHIPTIME_DATA";

	/**
	 * Exposes the return-label flag (the PRINT_RETURN_LABEL custom field) as a generic get/set
	 * pair, so callers that work through OrderAccessor can read and write it without calling
	 * isReturn or setReturn by name.
	 */
	public static final OrderAccessor<DBBoolean> returnAccessor = new OrderAccessor<DBBoolean>() {
		@Override
		public void setValue(@NotNull Order target, @NotNull DBBoolean value) {
			target.setReturn(value);
		}

		@Override
		@NotNull
		public DBBoolean getValue(@NotNull Order target) {
			return target.isReturn();
		}
	};

	/** Custom fields that have their own accessors and are not treated as ordinary custom fields. */
	@NotNull
	private static final List<CustomNames> excludeCustomFieldList = Arrays.asList(CustomNames.CUSTOMER_NUMBER,
			CustomNames.PO_NUMBER, CustomNames.TERMS, CustomNames.PAYMENT_TYPE, CustomNames.SHIPPING_STATUS);

	/**
	 * Builds the excluded names from the enum list and keeps every custom field whose name is not
	 * among them. TERMS and PAYMENT_TYPE both resolve to "TERMS", so that one name appears twice
	 * in the exclusion list; contains() is unaffected. A new list is returned on each call.
	 */
	@NotNull
	public List<OrderCustomField> getOrdinaryCustomFields() {
		List<String> excludeList = excludeCustomFieldList.stream().map(customName -> customName.getName()).collect(Collectors.toList());
		return getCustomMap().stream().filter(cf -> !excludeList.contains(cf.getName())).collect(Collectors.toList());
	}

	public boolean isShipTypeDirty() {
		return isFieldDirty(OrderFieldDescriptions.getShipTypeFieldDescription());
	}

	public boolean isShipViaDirty() {
		return isFieldDirty(OrderFieldDescriptions.getShipViaFieldDescription());
	}

	public boolean isTermsDirty() {
		return isCustomFieldDirty(CustomNames.TERMS);
	}

	public boolean isMessageDirty() {
		return isFieldDirty(OrderFieldDescriptions.messageField);
	}

	public boolean isPoNumberDirty() {
		return isCustomFieldDirty(CustomNames.PO_NUMBER);
	}

	public boolean isCustomerNumberDirty() {
		return isCustomFieldDirty(CustomNames.CUSTOMER_NUMBER);
	}

	public boolean isOrderNumberDirty() {
		return isFieldDirty(OrderFieldDescriptions.getPrimaryIdFieldDescription());
	}

	/**
	 * Empties the change log. Every dirty query in this class reads that log, including the delete
	 * entries behind getDeletedCustomFields, so all of them report false until new changes are
	 * recorded.
	 */
	public void clearDiff() {
		getChangeLog().clear();
	}

	/**
	 * Short-circuits on the first dirty group found. Box additions and removals are tracked
	 * separately by isBoxesCollectionDirty and are not part of this check.
	 */
	public boolean hasDirtyOrderSpecificFields() {
		return isOrderNumberDirty() || isNumericalIdDirty() || isCustomerNumberDirty() || isPoNumberDirty() || isMessageDirty() || isTermsDirty() ||
				isOrderedAtDirty() || isPrintedAtDirty() || isSourceDirty() || isBillingDirty() || isShippingDirty() || hasDirtyCustomFields();
	}

	/**
	 * Deleted fields are checked first because a removed field no longer exists in the custom map
	 * for the loop below to find. Only ordinary fields are looped over, since the excluded ones,
	 * such as PO_NUMBER or SHIPPING_STATUS, are checked by their own dedicated methods.
	 */
	private boolean hasDirtyCustomFields() {
		if (!getDeletedCustomFields().isEmpty()) {
			return true;
		}
		for (CustomField cf : getOrdinaryCustomFields()) {
			if (isCustomFieldDirty(cf)) {
				return true;
			}
		}
		return false;
	}

	private boolean isBillingDirty() {
		return isSubtotalDirty() || isBilledShipCostDirty() || isBilledTaxDirty() || isTotalDirty() || isBilledShipCostDirty() || isBillToAddressDirty();
	}

	/**
	 * Checks each child description of the billing address, then separately checks the validated
	 * description, which getAddressPropertyName maps to "validated3".
	 */
	private boolean isBillToAddressDirty() {
		for (FieldDescription fd : OrderFieldDescriptions.billingAddressFieldDescription.getChildren()) {
			if (isBillToAddressFieldDirty(fd)) {
				return true;
			}
		}
		return isBillToAddressFieldDirty(OrderAddressFieldDescriptions.validatedFieldDescription);
	}

	/**
	 * The shipping group covers the stored shipping-status custom field, both ship times, carrier
	 * and service, the actual cost, and the ship-to and ship-from addresses.
	 */
	private boolean isShippingDirty() {
		return isCustomFieldDirty(CustomNames.SHIPPING_STATUS) || isFutureShipTimeDirty() || isShipTimeDirty() || isShipViaDirty() || isShipTypeDirty() || isActualShipCostDirty() || isShipToAddressDirty() || isShipFromAddressDirty();
	}

	private boolean isShipToAddressDirty() {
		for (FieldDescription fd : OrderFieldDescriptions.shippingAddressFieldDescription.getChildren()) {
			if (isShipToAddressFieldDirty(fd)) {
				return true;
			}
		}
		return isShipToAddressFieldDirty(OrderAddressFieldDescriptions.validatedFieldDescription);
	}

	private boolean isShipFromAddressDirty() {
		for (FieldDescription fd : OrderFieldDescriptions.fromAddressFieldDescription.getChildren()) {
			if (isShipFromAddressFieldDirty(fd)) {
				return true;
			}
		}
		return isShipFromAddressFieldDirty(OrderAddressFieldDescriptions.validatedFieldDescription);
	}

	private boolean isSourceDirty() {
		return isSourceNameDirty() || isSourceIdDirty() || isSourceRetrievedAtDirty();
	}

	public boolean isNumericalIdDirty() {
		return isFieldDirty("numberId");
	}

	public boolean isOrderedAtDirty() {
		return isFieldDirty("orderDate");
	}

	public boolean isPrintedAtDirty() {
		return isFieldDirty("printDate");
	}

	public boolean isSourceNameDirty() {
		return isFieldDirty("source");
	}

	public boolean isSourceIdDirty() {
		return isFieldDirty("storeId");
	}

	public boolean isSourceRetrievedAtDirty() {
		return isFieldDirty("importTime");
	}

	public boolean isSubtotalDirty() {
		return isFieldDirty("subTotal");
	}

	public boolean isBilledShipCostDirty() {
		return isFieldDirty("billedShipCost");
	}

	public boolean isBilledTaxDirty() {
		return isFieldDirty("billedTax");
	}

	public boolean isTotalDirty() {
		return isFieldDirty("total");
	}

	public boolean isFutureShipTimeDirty() {
		return isFieldDirty("futureShipTime");
	}

	public boolean isShipTimeDirty() {
		return isFieldDirty("shipTime");
	}

	public boolean isActualShipCostDirty() {
		return isFieldDirty("shipCost");
	}

	/**
	 * The three address variants differ only in the parent prefix passed on, so a field with
	 * property name p is looked up as "billingAddress.p", "fromAddress.p" or "shippingAddress.p".
	 */
	public boolean isBillToAddressFieldDirty(@NotNull FieldDescription fd) {
		return isAddressFieldDirty("billingAddress", fd);
	}

	public boolean isShipFromAddressFieldDirty(@NotNull FieldDescription fd) {
		return isAddressFieldDirty("fromAddress", fd);
	}

	public boolean isShipToAddressFieldDirty(@NotNull FieldDescription fd) {
		return isAddressFieldDirty("shippingAddress", fd);
	}

	/**
	 * Builds the change-log key as parent, a dot, then the address property name.
	 */
	boolean isAddressFieldDirty(@NotNull String parentName, @NotNull FieldDescription fd) {
		return isFieldDirty(parentName + "." + getAddressPropertyName(fd));
	}

	@NotNull
	private String getAddressPropertyName(@NotNull FieldDescription fd) {
		// The validated description is compared by identity and logged under "validated3"; every
		// other description uses its own property name.
		return fd == OrderAddressFieldDescriptions.validatedFieldDescription ? "validated3" : fd.getPropertyName();
	}

	/**
	 * When the field still exists, its own change-log entry is checked. When it is absent, the log
	 * is searched for a delete entry instead, so a field that was removed since the last clearDiff
	 * still counts as dirty.
	 */
	public boolean isCustomFieldDirty(@NotNull CustomNames customName) {
		OrderCustomField customField = getCustomField(customName.getName());
		if (customField == null) {
			return isCustomFieldDirtyAndNull(customName);
		} else {
			return isCustomFieldDirty(customField);
		}
	}

	/**
	 * Custom fields are logged under "customField." followed by the field's name string.
	 */
	public boolean isCustomFieldDirty(@NotNull CustomField cf) {
		return isFieldDirty("customField." + cf.getName().getString());
	}

	public boolean isFieldDirty(@NotNull FieldDescription fd) {
		return isFieldDirty(fd.getPropertyName());
	}

	/**
	 * All field-level dirty checks end here: a field is dirty exactly when its property path is
	 * present in the change log.
	 */
	public boolean isFieldDirty(@NotNull String field) {
		return getChangeLog().contains(field);
	}

	/**
	 * Scans every CustomNames constant for a delete entry in the change log, then drops the ones
	 * that have their own dirty checks. removeAll removes every occurrence of each excluded
	 * constant.
	 */
	@NotNull
	public List<CustomNames> getDeletedCustomFields() {
		List<CustomNames> customFields =
				Arrays.asList(CustomNames.values())
						.stream()
						.filter(customName -> isCustomFieldDirtyAndNull(customName))
						.collect(Collectors.toList());
		customFields.removeAll(excludeCustomFieldList);
		return customFields;
	}

	private boolean isCustomFieldDirtyAndNull(@NotNull CustomNames customName) {
		return getChangeLog().hasDeleteCustomFieldEntry(customName);
	}

	public boolean isBoxesCollectionDirty() {
		return getChangeLog().hasAddOrRemoveBoxEntries();
	}

	public boolean wasBoxRemoved() {
		return getChangeLog().hasRemoveBoxEntries();
	}

	/**
	 * Items with an empty URL are skipped and the rest are joined with newlines, with no trailing
	 * separator. Two items with URLs a and b give "a\nb"; no URLs gives "".
	 */
	@NotNull
	public String getProductUrlLineSeparated() {
		ArrayList<String> items = new ArrayList<>();
		for(OrderItem i : getItems()) {
			if (!i.getUrl().isEmpty())
				items.add(i.getUrl().toString());
		}
		return StringUtils.join(items, "\n");
	}

	public interface Freezer {
		void doFreeze(@NotNull Order o);
		
		void doDefrost(@NotNull Order o);
	}

	/**
	 * Each constant carries the key its value is stored under. toString returns that same key, so
	 * setCustom(CustomNames, ...) and getCustom(CustomNames) address the same field. TERMS and
	 * PAYMENT_TYPE share the key "TERMS", so they read and write one stored value.
	 * NUMERIC_CUSTOM_FIELD is used as a prefix by getNumericCustomFieldName.
	 */
	public enum CustomNames {
		TERMS("TERMS")
		, PAYMENT_TYPE("TERMS")
		, PRINT_STATUS("PRINT_STATUS")
		, BILLING_OPTION("SO_BILL_OPT")
		, NUMERIC_CUSTOM_FIELD("SO_NUMERIC_")
		, SECONDARY_PREPARE_STAGE_DONE_PREFIX("SO_SEC_DONE_")
		, CUSTOMER_NUMBER("CUSTOMER_NUMBER")
		, PO_NUMBER("PO_NUMBER")
		, INVOICE_NUMBER("INVOICE_NUMBER")
		, COMPLETE_SHIP_TYPE("SO_COMPLETE_SHIP_TYPE")
		, SHIP_TO_EMAIL("SHIP_TO_EMAIL")
		, RETURN_SERVICES("SO_RETURN_SERVICES")
		, REFERENCE_1("SO_REFERENCE_1")
		, REFERENCE_2("SO_REFERENCE_2")
		, SATURDAY_DELIVERY("SO_SATURDAY_DELIVERY")
		, CONTENT_TYPE("CONTENT_TYPE")
		, OVERRIDE_WEIGHT("OVERRIDE_WEIGHT")

		// International
		, DOCUMENTS_ONLY("DOCUMENTS_ONLY")

		, SHIPPED_WITH_ACCOUNT("SHIPPED_WITH_ACCOUNT")
		, SHIPPED_WITH_ACCOUNT_TYPE("SHIPPED_WITH_ACCOUNT_TYPE")
		, CUSTOM_TERMS_AND_CONDITIONS("CUSTOM_TERMS_AND_CONDITIONS")
		, SORT_TYPE("SORT_TYPE")
		, ENTRY_FACILITY("ENTRY_FACILITY")
		, PO_ZIP_CODE("PO_ZIP_CODE")
		, USPS_MAIL_CLASSIFICATION("USPS_MAIL_CLASSIFICATION"), SHIPPING_STATUS("SHIPPING_STATUS");

		/**
		 * The stored key; it can differ from the constant's name, as with BILLING_OPTION stored
		 * under "SO_BILL_OPT".
		 */
		private final String customName;

		CustomNames(String configName){
			this.customName = configName;
		}
		public String getName(){
			return customName;
		}

		@Override
		public String toString(){
			return customName;
		}
	};
	
	/**
	 * Maps the displayed mail classification description to its code. The map is immutable, so
	 * put() on it throws.
	 */
	public static final Map<String,String> USPS_MAIL_CLASSIFICATION_DESCRIPTION_TO_CODE =
			ImmutableMap.<String, String>builder()
			.put("Balloon", "1")
			.put("Oversize","2")
			.put("Not Applicable","3")
			.build();

	public static final String FR_ORIGIN = "_FR_ORIGIN";
	
	/** Indicates that the order should have an e-mailed return label included */
	private static final String EMAIL_LABEL = "EMAIL_LABEL";

	private static final String PRINT_RETURN_LABEL = "PRINT_RETURN_LABEL";
	
	private static final String PRINT_RETURN_LABEL_FREEZE_FLAG = "_FR_PRINT_RETURN_LABEL";
	private static final String PRINT_RETURN_LABEL_FREEZE_DATA = "_FR_PRINT_RETURN_LABEL_DATA";
	
	/** The reason for the return */
	private static final String RMA_REASON = "RMA_REASON";
	public static final String NOTIFY_RECIPIENT = "NOTIFY_RECIPIENT";
	public static final String NOTIFY_SHIPPER = "NOTIFY_SHIPPER";
	public static final String NOTIFY_BROKER = "NOTIFY_BROKER";
	public static final String NOTIFY_THIRD_PARTY = "NOTIFY_THIRD_PARTY";
	public static final String NOTIFY_EMAIL = "NOTIFY_EMAIL";
	
	
	@NotNull
	public static SimpleDateFormat importExportTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss z");
	
	/**
	 * The date-only and time-only patterns together make up the full pattern of
	 * importExportTimeFormat, for handling the date and time parts separately.
	 */
	public static DateTimeFormatter importExportTimeFormatOnlyDate = DateTimeFormat.forPattern("MM-dd-yyyy");
	public static DateTimeFormatter importExportTimeFormatOnlyTime = DateTimeFormat.forPattern("HH:mm:ss z");
	
	public static final String HIDDEN_POSTAGE = "HIDDEN_POSTAGE";

	/** Kept for backwards compatibility - use HIDDEN_POSTAGE instead */
	public static final String ENDICIA_HIDDEN_POSTAGE_BACKCOMPAT = "ENDICIA_HIDDEN_POSTAGE";
	
	/** Kept for backwards compatibility - use HIDDEN_POSTAGE instead */
	public static final String STAMPS_HIDDEN_POSTAGE_BACKCOMPAT = "STAMPS_HIDDEN_POSTAGE";
	
	public static final String BYPASS_ADDRESS_VALIDATION = "BYPASS_ADDRESS_VALIDATION";
	/**
	 * Matches the five numbered accessors below, which use indices 0 to 4.
	 */
	public static final short NUMBER_OF_NUMERIC_CUSTOM_FIELDS = 5;
	@NotNull
	public static Order order(@NotNull String id) {
		Order o = new Order();
		o.setId(id);
		return o;
	}
	
	/**
	 * Returns false and changes nothing when the alias is null or already present. Otherwise it
	 * adds the alias and returns true, so calling it twice with the same value adds one alias.
	 */
	public boolean addAliasId(@Nullable String nId) {
		if (nId != null && !hasAlias(nId)) {
			addAlias(nId);
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike addAliasId, a null alias is rejected here with IllegalArgumentException, and
	 * duplicates are not checked.
	 */
	public void addAlias(@Nullable String alias){
		if(alias == null) {
			throw new IllegalArgumentException("null alias");
		}
		OrderAlias oa = new OrderAlias(alias);
		addAlias(oa);
	}
	
	/**
	 * Wraps each string in an OrderAlias and replaces the alias set through the superclass setter.
	 */
	@NoSwift
	public void setAliases(@NotNull String[] aliases) {
		OrderAlias[] newAliases = new OrderAlias[aliases.length];
		for (int i=0;i<aliases.length;i++) {
			newAliases[i] = new OrderAlias(aliases[i]);
		}
		setAliases(newAliases);
	}
	
	/**
	 * Copies each alias string into a new array in bag order; changing the array does not change
	 * the order.
	 */
	@NotNull
	@NoSwift
	public String[] getAliases() {
		Bag<OrderAlias> aliasBag = getAliasesBag();
		String[] r = new String[aliasBag.size()];
		for(int i=0; i < aliasBag.size(); i++) {
			r[i] = aliasBag.get(i).getAlias().toString();
		}
		return r;
	}
	
	@NotNull
	public OrderBox addBox() {
		return addBox(new OrderBox());
	}
	
	@Override
	@NotNull
	public OrderBox addBox(@NotNull OrderBox nBox) {
		return addBox(nBox, true);
	}
	
	/**
	 * Synchronized on the order so that reading the box count and adding the box happen as one
	 * step. With updateNumber the box is numbered with the current count, so with two boxes a new
	 * one gets number 2, keeping numbers equal to positions. Without it, the caller's number is
	 * kept, and an assertion (active only when assertions are enabled) checks that no box already
	 * holds it. The back-reference is set after the superclass has added the box.
	 */
	@NotNull
	public synchronized OrderBox addBox(@NotNull OrderBox nBox, boolean updateNumber) {
		if(updateNumber) {
			nBox.setBoxNumber(getBoxes().length);
		} else {
			assert getBox(nBox.getBoxNumber().intValue()) == null;
		}
		
		super.addBox(nBox);
		nBox.setOrder(this);
		return nBox;
	}
	
	@NotNull
	@NoSwift
	public Iterator<OrderBox> boxIterator() {
		return Arrays.asList(getBoxes()).iterator();
	}
	
	/**
	 * A null time is stored as -1, which getOrderDBDate treats as unset. Otherwise the time first
	 * goes through CoreUtil.reduceDateToYearIfNeeded with 9999 and is stored as epoch seconds;
	 * integer division drops the milliseconds, so 1500 ms is stored as 1 second.
	 */
	public void setOrderDate(@Nullable DateTime orderTime) {
		if (orderTime == null) {
			setOrderDate(-1);
		} else {
			DateTime reducedOrderTime = CoreUtil.reduceDateToYearIfNeeded(orderTime, 9999);
			setOrderDate(reducedOrderTime.getMillis() / 1000L);
		}
	}

	@NoSwift
	public void setJavaTime(@Nullable Date orderTime) {
		if(orderTime == null) {
			setOrderDate(-1);
		} else {
			Date reducedOrderTime = CoreUtil.reduceDateToYearIfNeeded(orderTime, 9999);
			setOrderDate(reducedOrderTime.getTime() / 1000L);
		}
	}
	
	/**
	 * Addresses are compared with CoreUtil.visualEquals, and boxes, items and aliases are compared
	 * bag against bag. The remaining fields are compared one by one: the id through the
	 * null-tolerant Objects.equal, orderDate and trueStatus as primitives, shipping status by enum
	 * identity, and the DB wrapper values through their equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Order))
			return false;
		Order other = (Order) obj;
		if (!CoreUtil.visualEquals(getShippingAddress(),other.getShippingAddress())) {
			return false;
		}
		if (!CoreUtil.visualEquals(getBillingAddress(),other.getBillingAddress())) {
			return false;
		}
		if (!CoreUtil.visualEquals(getFromAddress(), other.getFromAddress())) {
			return false;
		}
		if(!getBoxesBag().equals(other.getBoxesBag())) {
			return false;
		}
		if(!getItemsBag().equals(other.getItemsBag())) {
			return false;
		}
		if(!getAliasesBag().equals(other.getAliasesBag())) {
			return false;
		}
		//primitives
		return Objects.equal(getId(), other.getId()) &&
				getShipVia().equals(other.getShipVia()) &&
				getShipType().equals(other.getShipType()) &&

				getSubTotal().equals(other.getSubTotal()) &&
				getTotal().equals(other.getTotal()) &&
				getOrderDate() == other.getOrderDate() &&
				getTrueStatus() == other.getTrueStatus() &&
				isArchived() == other.isArchived() &&
				isEditableEffective() == other.isEditableEffective() &&
				getShipTime().equals(other.getShipTime()) &&
				getActualShipCost().equals(other.getActualShipCost()) &&
				getBilledShipCost().equals(other.getBilledShipCost()) &&
				Objects.equal(getBillingStatus(), other.getBillingStatus()) &&
				getShippingStatus() == other.getShippingStatus() &&
				getUniqueId().equals(other.getUniqueId()) &&
				getNumberId().equals(other.getNumberId()) &&
				getCustomerNumber().equals(other.getCustomerNumber()) &&
				getPoNumber().equals(other.getPoNumber()) &&
				getMessage().equals(other.getMessage()) &&
				getPaymentTerms().equals(other.getPaymentTerms()) &&
				getPrintDate().equals(other.getPrintDate()) &&
				getSource().equals(other.getSource()) &&
				getStoreId().equals(other.getStoreId()) &&
				getImportTime().equals(other.getImportTime()) &&
				getTax().equals(other.getTax()) &&
				getFutureShipTime().equals(other.getFutureShipTime());
	}
	
	/**
	 * @return actualShipCost if set, otherwise getCalculatedShipCost()
	 */
	public DBMoney getEffectiveShipCost() {
		// A set order-level actual cost wins; otherwise the cost is summed from the boxes.
		if(getActualShipCost().isSet()) {
			return getActualShipCost();
		} 
		return getCalculatedShipCost();
	}

	/**
	 * @return sum of the non-empty actualShipCosts of the boxes. 
	 *   Empty if all boxes have empty costs.
	 */
	@NotNull
	public DBMoney getCalculatedShipCost() {
		// Starts from an empty amount and folds in each box's cost with sumOrNonEmpty, so boxes
		// with an empty cost do not turn the whole sum empty.
		DBMoney sum = DBMoney.of();
		for (int i=0;i<getBoxes().length;i++) {
			OrderBox iBox = getBoxes()[i];
			sum = sum.sumOrNonEmpty(iBox.getActualShipCost());
		}
		return sum;
	}
	
	/**
	 * The precedence is the reverse of getEffectiveShipCost: the box sum is used first, and the
	 * order-level actual cost only when no box has a cost.
	 */
	public DBMoney getCalculatedShipCostWithOrderFallback() {
		DBMoney sum = DBMoney.of();
		for (int i=0;i<getBoxes().length;i++) {
			OrderBox iBox = getBoxes()[i];
			sum = sum.sumOrNonEmpty(iBox.getActualShipCost());
		}
		if(sum.isSet()) {
			return sum;
		} else {
			return getActualShipCost();
		}
	}
	
	/**
	 * The flag is stored as a custom string and parsed by DBBoolean.of; the setter writes
	 * toString(null) of the value.
	 */
	@NotNull
	public DBBoolean isBypassAddressValidation() {
		return DBBoolean.of(getCustom(BYPASS_ADDRESS_VALIDATION));
	}
	
	public void setBypassAddressValidation(@NotNull DBBoolean bypassAddressValidaion) {
		setCustom(BYPASS_ADDRESS_VALIDATION, bypassAddressValidaion.toString(null));
	}
	
	/**
	 * Looks boxes up by their box number, not by position, and returns null when no box has that
	 * number. The superclass accessors are used directly for the scan.
	 */
	@Override
	@Nullable
	public OrderBox getBox(int boxno) {
		for(int i=0;i<super.getBoxes().length;i++) {
			if (super.getBox(i).getBoxNumber().intValue() == boxno) {
				return super.getBox(i);
			}
		}
		return null;
	}
	
	/**
	 * always returns a box.  If it doesn't exist at index, it is added.
	 */
	@NotNull
	public OrderBox getOrCreateBox(int index) {
		OrderBox[] boxes = super.getBoxes();
		if(index < boxes.length) {
			return boxes[index];
		}
		OrderBox newBox = new OrderBox();
		addBox(newBox);
		return newBox;
	}
	
	@Nullable
	public OrderBox getBoxByPk(DBLong pk) {
		for(OrderBox box : super.getBoxes()) {
			if(box.getPk().equals(pk)) {
				return box;
			}
		}
		return null;
	}
	
	@NotNull
	@NoSwift
	public OrderBox[] getVisibleBoxes() {
		List<OrderBox> boxes = new ArrayList<>();
		for(OrderBox box : getBoxes()) {
			if(!box.isInvisible()) {
				boxes.add(box);
			}
		}
		return boxes.toArray(new OrderBox[boxes.size()]);
	}
	
	public int getVisibleBoxesCount() {
		return getVisibleBoxes().length;
	}
	
	@NotNull
	public DBDate getImportDBDate() {
		return DBDate.of(getImportTime());
	}
	
	@NotNull
	public DBDate getShipDBDate() {
		return DBDate.of(getShipDateTime());
	}
	
	@NotNull
	public DBDate getFutureShipDBDate() {
		return DBDate.of(getFutureShipTime());
	}

	/**
	 * Returns the numeric order id if set. Otherwise tries the id, then the aliases,
	 * then the trailing digits of the id, as a number.
	 * @return DBLong
	 */
	public DBLong getOrderNumberEffective() {
		// Tries each source in turn until one parses as a long. With numberId unset, an id of
		// "1042" gives 1042. For "WEB-77", the id does not parse, so each alias is tried in order,
		// and if none parses, the trailing digits "77" give 77. An id with no trailing digits, or
		// with digits too long for a long, returns unset.
		if(!getNumberId().isSet()) {
			DBLong r = toLongOrUnset(DBString.of(getId()));
			if(!r.isSet()) {
				for(String alias : getAliases()) {
					r = toLongOrUnset(DBString.of(alias));
					if(r.isSet()) {
						return r;
					}
				}
				
				// Guards the regex matcher below, which cannot be given a null id.
				if(getId() == null) {
					return DBLong.of();
				}
				
				// Anchored to the end of the id, so only the final run of digits is taken.
				Pattern P = java.util.regex.Pattern.compile("(\\d+)$");
				Matcher m = P.matcher(getId());
				if(m.find()) {
					r = toLongOrUnset(DBString.of(m.group(1)));
					return r;
				}
			}
			return r;
		}
		return getNumberId();
	}
	
	/**
	 * Like {@link #getOrderNumberEffective()}, but doesn't fall back to any 
	 * other source for the only actual order number source.
	 */
	public DBLong getOrderNumberActual() {
		return getNumberId();
	}

	public boolean hasShipped() {
		return (getTrueStatus() & STAT_SHIPPED) != 0;
	}
	public boolean hasToShip() {
		return (getTrueStatus() & STAT_TOSHIP) != 0;
	}

	@NotNull
	@NoSwift
	public Iterator<OrderItem> itemIterator() {
		return Arrays.asList(getItems()).iterator();
	}
	@Override
	@NotNull
	@NoSwift
	public Iterator<OrderItem> iterator() {
		return itemIterator();
	}
	
	/**
	 * The box's number is read before removal. Boxes from that position onward are then renumbered
	 * to match their new positions: removing box 1 of boxes 0, 1 and 2 moves the former box 2 to
	 * position 1 and numbers it 1. The removed box's back-reference to the order is cleared.
	 */
	@Override
	public void removeBox(@NotNull OrderBox target) {
		int boxNo = target.getBoxNumber().intValue();
		super.removeBox(target);
		target.setOrder(null);
		
		//fix numbering
		for(int i=boxNo; i < getBoxes().length; i++) {
			getBoxes()[i].setBoxNumber(i);
		}
	}
	
	/**
	 * Remove box but keep items.  Moves all items within the source box to another box before removing
	 * the source box
	 */
	public void removeBoxKeepItems(@NotNull OrderBox source) throws Error {
		if(source.getOrder() != this) {
			throw new IllegalArgumentException("The specified box is not in the order.");
		}
		
		if(getBoxes().length < 2)
			throw new IllegalStateException("Need at least two boxes to remove a box and keep items.");
		
		OrderBox destination = getBox(0);
		if(destination == source) {
			destination = getBox(1);
		}
		
		while(source.getItemsBag().size() > 0) {
			OrderItem oi = source.getItem(0);
			assert oi.getBox() == source;
			
			oi.moveToBox(destination);
		}
		
		if(source.getItemsBag().size() != 0) 
			throw new Error("Failed to empty box!");
		
		removeBox(source);
	}
	
	/**
	 * Each removal goes through removeBox, so every box loses its back-reference to this order.
	 */
	public void removeAllBoxes() {
		for(OrderBox box : getBoxes()) {
			removeBox(box);
		}
	}
	
	/**
	 * Boxes are added with renumbering, so the incoming boxes get numbers 0 to n-1 in array order,
	 * whatever numbers they carried.
	 */
	public void setBoxes(@NotNull OrderBox[] boxes) {
		removeAllBoxes();
		
		for(OrderBox box : boxes) {
			addBox(box);
		}
	}
	
	/**
	 * Each removal renumbers the boxes after the removed one, so the boxes that remain are again
	 * numbered by position.
	 */
	public void removeInvisibleBoxes() {
		for(OrderBox box : getBoxes()) {
			if(box.isInvisible()) {
				removeBox(box);
			}
		}
	}
	
	/**
	 * Sets the shipped bit and writes the matching shipping status. setShippingStatus sets the bit
	 * again, to the same value.
	 */
	public void setShipped(boolean shipped) {
		doSetShipped(shipped);

		setShippingStatus(shipped ? ShippingStatus.FULFILLED : ShippingStatus.UNFULFILLED);
	}
	
	/**
	 * Sets shipped status without setting shipping status in custom fields.
	 */
	void doSetShipped(boolean shipped) {
		setTrueStatus(shipped, STAT_SHIPPED);
	}
	
	@NotNull
	private DBLong toLongOrUnset(@NotNull DBString in) {
		if(!in.isSet())
			return DBLong.of();
		long r;
		try {
			r = Long.valueOf(in.toString());
		} catch(NumberFormatException e) {
			return DBLong.of();
		}

		return DBLong.of(r);
	}
	
	@NotNull
	@Override
	public String toString() {
		return "Order [id=" + getId() + "]";
	}
	
	@NotNull
	public String getDisplayName() {
		return "Order " + getId();
	}

	@Deprecated
	public int totalQuantity() { return getItemQuantityCount(); }
	
	/**
	 * An empty value is passed on as null rather than as an empty string, and the getter turns a
	 * missing value back into an unset DBString. The other string-backed custom-field accessors
	 * below follow this same round trip.
	 */
	public void setBillingOption(@NotNull DBString type){
		String typeS = null;
		if(!type.isEmpty()) {
			typeS = type.toString();
		}
		setCustom(CustomNames.BILLING_OPTION.getName(), typeS);
	}
	
	@NotNull
	public DBString getBillingOption(){
		String type = getCustom(CustomNames.BILLING_OPTION.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setPaymentType(@NotNull DBString type){
		String typeS = null;
		if(!type.isEmpty()) {
			typeS = type.toString();
		}
		setCustom(CustomNames.PAYMENT_TYPE.getName(), typeS);
	}
	
	@NotNull
	public DBString getPaymentType(){
		String type = getCustom(CustomNames.PAYMENT_TYPE.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setCustomerNumber(@NotNull DBString customerNumber){
		String typeS = null;
		if(!customerNumber.isEmpty()) {
			typeS = customerNumber.toString();
		}
		setCustom(CustomNames.CUSTOMER_NUMBER.getName(), typeS);
	}
	
	@NotNull
	public DBString getCustomerNumber(){
		String type = getCustom(CustomNames.CUSTOMER_NUMBER.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setCustomTermsAndConditions(@NotNull DBString CustomTermsAndConditions){
		String typeS = null;
		if(!CustomTermsAndConditions.isEmpty()) {
			typeS = CustomTermsAndConditions.toString();
		}
		setCustom(CustomNames.CUSTOM_TERMS_AND_CONDITIONS.getName(), typeS);
	}
	
	@NotNull
	public DBString getCustomTermsAndConditions(){
		String type = getCustom(CustomNames.CUSTOM_TERMS_AND_CONDITIONS.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}

	public void setPoNumber(@NotNull DBString poNumber){
		String typeS = null;
		if(!poNumber.isEmpty()) {
			typeS = poNumber.toString();
		}
		setCustom(CustomNames.PO_NUMBER.getName(), typeS);
	}
	
	@NotNull
	public DBString getPoNumber(){
		String type = getCustom(CustomNames.PO_NUMBER.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setShippedWithAccount(@NotNull DBString shippedWithAccount){
		String shippedWithAccountS = null;
		if(!shippedWithAccount.isEmpty()) {
			shippedWithAccountS = shippedWithAccount.toString();
		}
		setCustom(CustomNames.SHIPPED_WITH_ACCOUNT.getName(), shippedWithAccountS);
	}
	
	@NotNull
	public DBString getShippedWithAccount(){
		String shippedWithAccount = getCustom(CustomNames.SHIPPED_WITH_ACCOUNT.getName());
		if(shippedWithAccount == null) {
			return DBString.of();
		}
		return DBString.of(shippedWithAccount);
	}
	
	public void setShippedWithAccountType(@NotNull DBString shippedWithAccountType){
		String shippedWithAccountTypeS = null;
		if(!shippedWithAccountType.isEmpty()) {
			shippedWithAccountTypeS = shippedWithAccountType.toString();
		}
		setCustom(CustomNames.SHIPPED_WITH_ACCOUNT_TYPE.getName(), shippedWithAccountTypeS);
	}
	
	@NotNull
	public DBString getShippedWithAccountType(){
		String shippedWithAccountType = getCustom(CustomNames.SHIPPED_WITH_ACCOUNT_TYPE.getName());
		if(shippedWithAccountType == null) {
			return DBString.of();
		}
		return DBString.of(shippedWithAccountType);
	}
	
	public void setSortType(@NotNull DBString sortType){
		String typeS = null;
		if(!sortType.isEmpty()) {
			typeS = sortType.toString();
		}
		setCustom(CustomNames.SORT_TYPE.getName(), typeS);
	}
	
	@NotNull
	public DBString getSortType(){
		String type = getCustom(CustomNames.SORT_TYPE.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setEntryFacility(@NotNull DBString entryFacility){
		String typeS = null;
		if(!entryFacility.isEmpty()) {
			typeS = entryFacility.toString();
		}
		setCustom(CustomNames.ENTRY_FACILITY.getName(), typeS);
	}
	
	@NotNull
	public DBString getEntryFacility(){
		String type = getCustom(CustomNames.ENTRY_FACILITY.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setPoZipCode(@NotNull DBString poZipCode){
		String typeS = null;
		if(!poZipCode.isEmpty()) {
			typeS = poZipCode.toString();
		}
		setCustom(CustomNames.PO_ZIP_CODE.getName(), typeS);
	}
	
	@NotNull
	public DBString getPoZipCode(){
		String type = getCustom(CustomNames.PO_ZIP_CODE.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	/**
	 * Unlike the setters above, this converts with toString(null), so only an unset value is
	 * passed on as null.
	 */
	public void setInvoiceNumber(@NotNull DBString invoiceNumber){
		setCustom(CustomNames.INVOICE_NUMBER.getName(), invoiceNumber.toString(null));
	}
	
	@NotNull
	public DBString getInvoiceNumber(){
		return DBString.of(getCustom(CustomNames.INVOICE_NUMBER.getName()));
	}
	
	/**
	 * The key is the NUMERIC_CUSTOM_FIELD prefix followed by the index, so index 2 is stored as
	 * "SO_NUMERIC_2" and labelled "Custom 3" by getNumericCustomFieldLabel. The numbered accessors
	 * are offset by one: setNumericCustomField1 uses index 0.
	 */
	public void setNumericCustomField(int n, @NotNull DBString contents){
		String fieldName = getNumericCustomFieldName(n);
		String typeS = null;
		if(!contents.isEmpty()) {
			typeS = contents.toString();
		}
		setCustom(fieldName, typeS);
	}
	
	@NotNull
	public static String getNumericCustomFieldName(int index) {
		return String.format("%s%d", CustomNames.NUMERIC_CUSTOM_FIELD.getName(), index);
	}
	
	@NotNull
	public static String getNumericCustomFieldLabel(int index) {
		return String.format("Custom %d", index+1);
	}
	
	public void setNumericCustomField1(@NotNull DBString contents){
		setNumericCustomField(0, contents);
	}
	
	@NotNull
	public DBString getNumericCustomField1(){
		return getNumericCustomField(0);
	}
	
	public void setNumericCustomField2(@NotNull DBString contents){
		setNumericCustomField(1, contents);
	}
	
	@NotNull
	public DBString getNumericCustomField2(){
		return getNumericCustomField(1);
	}
	
	public void setNumericCustomField3(@NotNull DBString contents){
		setNumericCustomField(2, contents);
	}
	
	@NotNull
	public DBString getNumericCustomField3(){
		return getNumericCustomField(2);
	}
	
	public void setNumericCustomField4(@NotNull DBString contents){
		setNumericCustomField(3, contents);
	}
	
	@NotNull
	public DBString getNumericCustomField4(){
		return getNumericCustomField(3);
	}
	
	public void setNumericCustomField5(@NotNull DBString contents){
		setNumericCustomField(4, contents);
	}
	
	@NotNull
	public DBString getNumericCustomField5(){
		return getNumericCustomField(4);
	}
	
	@NotNull
	public DBString getNumericCustomField(int n){
		String fieldName = getNumericCustomFieldName(n);
		return DBString.of(getCustom(fieldName));
	}

	public void setCustom(@NotNull CustomNames customName, @Nullable String data) {
		setCustom(customName.toString(), data);
	}

	@Nullable
	public String getCustom(@NotNull CustomNames customName) {
		return getCustom(customName.getName());
	}

	// Services
	
	public void setReturnServices(boolean returnServices) {
		// True stores "true" and false passes null. isReturnServices checks only whether the field
		// is present, so any stored value reads as true.
		setCustom(CustomNames.RETURN_SERVICES.getName(), returnServices ? "true" : null);
	}
	
	public boolean isReturnServices() {
		return hasCustom(CustomNames.RETURN_SERVICES.getName());
	}
	
	@NotNull
	@NoSwift
	public Iterator<String> aliasIterator() {
		return Arrays.asList(getAliases()).iterator();
	}
	
	/**
	 * An order counts as editable only when its editable flag is set and neither status bit is
	 * set; a shipped or to-ship order is never editable here.
	 */
	public boolean isEditableEffective() {
		return isEditable() && !hasShipped() && !hasToShip();
	}
	
	/**
	 * Adds up the quantities of all items across the order as ints.
	 */
	public int getItemQuantityCount() {
		int total = 0;
		for (OrderItem item : getItems()) {
			total += item.getQuantity().intValue();
		}
		return total;
	}
	
	@NotNull
	public DBString getItemQuantityCountString() {
		return DBString.of(Integer.toString(getItemQuantityCount()));
	}
	
	/**
	 * All custom-field reads and writes in this class end in customFieldSet.
	 */
	@Override
	public void setCustom(@NotNull String name, @Nullable String data){
		customFieldSet.setCustom(name, data);
	}
	
	@Nullable
	@Override
	public String getCustom(String name) {
		// Returns the stored value as a string, or null both when no field has this name and when
		// its value converts to null through toString(null).
		OrderCustomField cf = customFieldSet.getCustom(name);
		return cf == null ? null : cf.getValue().toString(null);
	}

	public boolean hasCustom(String name) {
		return customFieldSet.getCustom(name) != null;
	}

	@Nullable
	public OrderCustomField getCustomField(String name){
		return customFieldSet.getCustom(name);
	}

	@NoSwift
	public ImmutableCollection<OrderCustomField> getCustomMap() {
		return customFieldSet.getAllCustom();
	}

	/**
	 * Same as addBox, so the box is renumbered to the current box count.
	 */
	public void addBoxWithItems(@NotNull OrderBox box) {
		addBox(box);
	}
	
	@Deprecated
	public void addItem(OrderItem item) {}

	/**
	 * Reference 0 is stored under REFERENCE_1 and reference 1 under REFERENCE_2. Any other number
	 * reaches the default case and throws, even though that case is written first.
	 */
	public void setReference(int number, @NotNull DBString value) {
		String customName;
		switch(number) {
		default: throw new IllegalArgumentException("Unknown reference field.");
		case 0: customName = CustomNames.REFERENCE_1.getName(); break;
		case 1: customName = CustomNames.REFERENCE_2.getName(); break;
		}

		String typeS = null;
		if(!value.isEmpty()) {
			typeS = value.toString();
		}
		setCustom(customName, typeS);
	}

	@NotNull
	public DBString getReference(int number) {
		String customName;
		switch(number) {
			default: throw new IllegalArgumentException("Unknown reference field.");
			case 0: customName = CustomNames.REFERENCE_1.getName(); break;
			case 1: customName = CustomNames.REFERENCE_2.getName(); break;
		}
		String type = getCustom(customName);
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}

	@NotNull
	public DBString getReference1() {
		return getReference(0);
	}

	public void setReference1(@NotNull DBString reference1) {
		setReference(0, reference1);
	}

	@NotNull
	public DBString getReference2() {
		return getReference(1);
	}

	public void setReference2(@NotNull DBString reference2) {
		setReference(1, reference2);
	}

	/**
	 * getBox looks up by number, so this reads the box numbered 0 and returns null when that box
	 * does not exist.
	 */
	@Nullable
	public String getThirdPartyInsuranceId() {
		OrderBox firstBox = getBox(0);
		return firstBox != null ? firstBox.getCustom("SS_TRANSACTION_ID") : null;
	}

	/**
	 * True only when the first box holds a non-empty transaction id.
	 */
	public boolean getThirdPartyInsuranceStatus() {
		String transactionId = getThirdPartyInsuranceId();
		return transactionId != null && transactionId.length() > 0;
	}

	/**
	 * Always writes a value: "1" for true, and "0" for false or unset. The getter treats a missing
	 * field or "0" as false and any other text as true.
	 */
	public void setSaturdayDelivery(@NotNull DBBoolean enabled) {
		setCustom(CustomNames.SATURDAY_DELIVERY.getName(), enabled.booleanValue(false) ? "1" : "0");
	}
	
	@NotNull
	public DBBoolean getSaturdayDelivery() {
		String value = getCustom(CustomNames.SATURDAY_DELIVERY.getName());
		return DBBoolean.of(value != null && !"0".equals(value));
	}

	/**
	 * Transient, so it is excluded from serialization. It starts as NOT_YET_REQUESTED and changes
	 * only through setRates.
	 */
	@Nullable
	private transient RatesInfo rates = RatesInfo.NOT_YET_REQUESTED;

	public static final String RECIPIENT_TAX_ID = "RECIPIENT_TAX_ID";
	public static final String RECIPIENT_TAX_ID_TYPE = "RECIPIENT_TAX_ID_TYPE";
	public static final String COMMERCIAL_INVOICE_FORM = "COMMERCIAL_INVOICE_FORM";

	public static final String UPS_COMMERCIAL_INVOICE_FORM = "UPS_COMMERCIAL_INVOICE_FORM";

	public static final String NAFTA_FORM = "NAFTA_FORM";
	public static final String UPS_NAFTA_FORM = "UPS_NAFTA_CO_FORM";

	public static final String SED_FORM = "SED_FORM";
	public static final String UPS_SED_FORM = "UPS_SED_FORM";

	public static final String CERTIFICATE_OF_ORIGIN = "CERTIFICATE_OF_ORIGIN";

	public static final String TERMS_OF_SALE = "TERMS_OF_SALE";
	public static final String FREIGHT_CHARGE = "FREIGHT_CHARGE";

	public static final String TAXES_MISC_CHARGE = "TAXES_MISC_CHARGE";

	public static final String INSURANCE_CHARGES = "INSURANCE_CHARGES";

	public static final String SED_LICENSE_NUMBER = "SED_LICENSE_NUMBER";
	public static final String INTL_SED_LICENSE_NUMBER = "UPS_INTL_SED_LICENSE_NUMBER";
	public static final String SED_LICENSE_DATE = "SED_LICENSE_DATE";
	public static final String INTL_SED_LICENSE_DATE = "UPS_INTL_SED_LICENSE_DATE";

	@Override
	@NotNull
	public RatesInfo getRates() {
		return rates;
	}
	
	public void setRates(@NotNull RatesInfo rates) {
		this.rates = rates;
	}
	
	public void setContentType(@NotNull DBString type) {
		String typeS = null;
		if(!type.isEmpty()) {
			typeS = type.toString();
		}
		setCustom(CustomNames.CONTENT_TYPE.getName(), typeS);
	}
	
	@NotNull
	public DBString getContentType() {
		String type = getCustom(CustomNames.CONTENT_TYPE.getName());
		if(type == null) {
			return DBString.of();
		}
		return DBString.of(type);
	}
	
	public void setEffectiveContentType(@NotNull DBString contentType) {
		setContentType(contentType);
	}
	
	public void setDocumentsOnly(@NotNull DBBoolean documentOnly) {
		// Stores a value only when the flag is set and true, and passes null otherwise. The getter
		// then reports false for a missing value rather than unset.
		setCustom(CustomNames.DOCUMENTS_ONLY.getName(), documentOnly.isSet() && documentOnly.isTrue() ? documentOnly.toString() : null);
	}
	
	@NotNull
	public DBBoolean getDocumentsOnly() {
		DBBoolean value = DBBoolean.of(getCustom(CustomNames.DOCUMENTS_ONLY.getName()));
		return value.isSet() ? value : DBBoolean.of(false);
	}
	
	public void setEffectiveFutureShipTime(DBLong futureShipDate) {
		setFutureShipTime(futureShipDate);
	}
	
	/**
	 * Gets the recipient's tax id.
	 * @return A DBString value of recipient's tax id.
	 */
	@NotNull
	public DBString getRecipientTaxId() {
		return DBString.of(getCustom(RECIPIENT_TAX_ID));
	}
	
	/**
	 * Sets the recipient's tax id. To be used for international shipment.
	 * @param recipientTaxId
	 */
	public void setRecipientTaxId(@NotNull DBString recipientTaxId) {
		setCustom(RECIPIENT_TAX_ID, recipientTaxId.toString(null));
	}
	
	/**
	 * Gets whether the Commercial Invoice Form is to be printed,
	 * falling back to the legacy UPS field if not set.
	 */
	@NotNull
	public DBBoolean isApplyCommercialInvoiceForm() {
		// The current key is read first; the legacy UPS key is used only when the current key is
		// unset. If the legacy field holds true and the current one is empty, the result is true.
		DBBoolean a=DBBoolean.of(getCustom(COMMERCIAL_INVOICE_FORM));
		DBBoolean b=DBBoolean.of(getCustom(UPS_COMMERCIAL_INVOICE_FORM));
		return a.isSet()?a:b;
	}
	
	/**
	 * Sets whether the Commercial Invoice Form is to be printed and clears the legacy UPS field.
	 * @param applyCommercialInvoiceForm
	 */
	public void setApplyCommercialInvoiceForm(@NotNull DBBoolean applyCommercialInvoiceForm) {
		// Writes the current key and clears the legacy one, so later reads no longer depend on the
		// legacy value. The NAFTA and SED pairs below follow the same pattern.
		setCustom(COMMERCIAL_INVOICE_FORM, applyCommercialInvoiceForm.toString(null));
		setCustom(UPS_COMMERCIAL_INVOICE_FORM, null);
	}
	
	/**
	 * Gets whether the NAFTA Form is to be printed,
	 * falling back to the legacy UPS field if not set.
	 */
	@NotNull
	public DBBoolean isApplyNaftaForm() {
		DBBoolean a=DBBoolean.of(getCustom(NAFTA_FORM));
		DBBoolean b=DBBoolean.of(getCustom(UPS_NAFTA_FORM));
		return a.isSet()?a:b;
	}
	
	/**
	 * Sets whether the NAFTA Form is to be printed and clears the legacy UPS field.
	 * @param applyNaftaForm
	 */
	public void setApplyNaftaForm(@NotNull DBBoolean applyNaftaForm) {
		setCustom(NAFTA_FORM, applyNaftaForm.toString(null));
		setCustom(UPS_NAFTA_FORM, null);
	}
	
	/**
	 * Gets whether the SED Form is to be printed,
	 * falling back to the legacy UPS field if not set.
	 */
	@NotNull
	public DBBoolean isApplySedForm() {
		DBBoolean a=DBBoolean.of(getCustom(SED_FORM));
		DBBoolean b=DBBoolean.of(getCustom(UPS_SED_FORM));
		return a.isSet()?a:b;
	}
	
	/**
	 * Sets whether the SED Form is to be printed and clears the legacy UPS field.
	 * @param applySEDForm
	 */
	public void setApplySedForm(@NotNull DBBoolean applySEDForm) {
		setCustom(SED_FORM, applySEDForm.toString(null));
		setCustom(UPS_SED_FORM, null);
	}

	/**
	 * Gets value of Certificate Of Origin. If the Certificate Of Origin information is not available, the value is
	 * 'Unknown' type. If information is available and the Certificate Of Origin is not available,
	 * then the function returns a 'false' value.
	 * If information is available and the Certificate Of Origin is available, then
	 * the function returns a 'true' value.
	 * @return A DBBoolean. If information is available and the certificate of origin exists true
	 * is returned, false otherwise.
	 */
	@NotNull
	public DBBoolean getCertificateOfOrigin() {
		// Parses the stored string; a missing field gives an unset DBBoolean.
		return DBBoolean.of(getCustom(CERTIFICATE_OF_ORIGIN));
	}

	/**
	 * Sets the Certificate Of Origin condition.
	 * @param b
	 */
	public void setCertificateOfOrigin(@NotNull DBBoolean b) {
		setCustom(CERTIFICATE_OF_ORIGIN, b.toString(null));
	}

	/**
	 * Gets the terms of sale.
	 * @return Currently set TermsOfSaleOption or FREE_CARRIER if no terms of sale previously set.
	 */
	@NotNull
	public TermsOfSaleOption getTermsOfSale() {
		// Looks up the stored code, and falls back to FREE_CARRIER when no option matches,
		// including when nothing is stored.
		TermsOfSaleOption t = TermsOfSaleOption.values.getByCode(DBString.of(getCustom(TERMS_OF_SALE)));

		return t == null ? TermsOfSaleOption.FREE_CARRIER : t;
	}

	/**
	 * Sets terms of sale.
	 * @param TermsOfSaleOption
	 */
	public void setTermsOfSale(@Nullable TermsOfSaleOption TermsOfSaleOption) {
		// Stores the option's code, which is the value getTermsOfSale looks up; null removes the
		// stored terms.
		setCustom(TERMS_OF_SALE, TermsOfSaleOption != null ? TermsOfSaleOption.code : null);
	}

	/**
	 * Get the freight charge.
	 * @return The freight charge, empty if none was set.
	 */
	@NotNull
	public DBMoney getFreightCharge() {
		// fromStringForce of a missing value gives the empty amount described in the Javadoc.
		return DBMoney.fromStringForce(getCustom(FREIGHT_CHARGE));
	}

	/**
	 * Sets the freight charge.
	 */
	public void setFreightCharge(@NotNull DBMoney freightCharge) {
		setCustom(FREIGHT_CHARGE, freightCharge.toString(null));
	}

	/**
	 * Freight charge is offered only while the commercial invoice flag reads true, including a
	 * true value that comes from the legacy UPS key.
	 */
	public boolean isFreightChargeEnabled() {
		return isApplyCommercialInvoiceForm().isTrue();
	}

	/**
	 * Freight charge is required for some terms of sale like
	 * cost and freight and cost, insurance and freight.
	 * @return True if the terms of sale currently set
	 * requires a freight charge to be set as well
	 */
	@NotNull
	public Boolean isFreightChargeRequired() {
		// getTermsOfSale is evaluated again for each comparison, and each evaluation parses the
		// stored custom value anew.
		return TermsOfSaleOption.COST_INSURANCE_FREIGHT.equals(getTermsOfSale())
				|| TermsOfSaleOption.CARRIAGE_INSURANCE_PAID.equals(getTermsOfSale())
				|| TermsOfSaleOption.CARRIAGE_PAID_TO.equals(getTermsOfSale())
				|| TermsOfSaleOption.COST_AND_FREIGHT.equals(getTermsOfSale());
	}

	/**
	 * The freight charge is valid if the current terms of sale don't require one.
	 * If the terms of sale require a freight charge, a freight charge
	 * must be set for the order to be considered valid.
	 * @return True if the freight charge is valid.
	 */
	public boolean isFreightChargeValid() {
		// Equivalent to "not required, or a charge is set".
		boolean termsOfSaleIsCIForCF = isFreightChargeRequired();
		return ((termsOfSaleIsCIForCF && getFreightCharge().isSet()) || !termsOfSaleIsCIForCF);
	}

	/**
	 * Get the taxesMiscCharge. 
	 * @return The taxesMiscCharge.
	 */
	@NotNull
	public DBMoney getTaxesMiscCharge() {
		return DBMoney.fromStringForce(getCustom(TAXES_MISC_CHARGE));
	}

	/**
	 * Sets the taxesMiscCharge. 
	 */
	public void setTaxesMiscCharge(@NotNull DBMoney taxesMiscCharge) {
		setCustom(TAXES_MISC_CHARGE, taxesMiscCharge.toString(null));
	}
	
	/**
	 * Get the insurance charges. 
	 * @return The insurance charges.
	 */
	@NotNull
	public DBMoney getInsuranceCharges() {
		return DBMoney.fromStringForce(getCustom(INSURANCE_CHARGES));
	}

	/**
	 * Sets the insurance charges. 
	 */
	public void setInsuranceCharges(@NotNull DBMoney insuranceCharges) {
		setCustom(INSURANCE_CHARGES, insuranceCharges.toString(null));
	}
	
	/**
	 * The current key is preferred and the legacy international key is the fallback. The setter
	 * writes the current key and clears the legacy one.
	 */
	@NotNull
	public DBString getSEDLicenseNumber() {
		DBString a=DBString.of(getCustom(SED_LICENSE_NUMBER));
		DBString b=DBString.of(getCustom(INTL_SED_LICENSE_NUMBER));
		return a.isSet()?a:b;
	}
	
	public void setSEDLicenseNumber(@NotNull DBString licenseNumber) {
		setCustom(SED_LICENSE_NUMBER, licenseNumber.toString(null));
		setCustom(INTL_SED_LICENSE_NUMBER, null);
	}
	
	public void setSEDLicenseDate(@NotNull DBLong date) {
		setCustom(SED_LICENSE_DATE, date.toString(null));
		setCustom(INTL_SED_LICENSE_DATE, null);
	}
	
	@NotNull
	public DBLong getSEDLicenseDate() {
		// The date follows the same current-then-legacy fallback as the license number.
		DBLong a=DBLong.of(getCustom(SED_LICENSE_DATE), true);
		DBLong b=DBLong.of(getCustom(INTL_SED_LICENSE_DATE), true);
		return a.isSet()?a:b;
	}

	/**
	 * Built once with this order and the "IMPORTER_" prefix; getImporterAddress returns this same
	 * instance on every call.
	 */
	private final OrderAddress importerAddress = new OrderAddressAsPart(this, "IMPORTER_");
	public static final String IMPORTER_TAX_ID = "IMPORTER_TAX_ID";
	public static final String IMPORTER_TAX_ID_TYPE = "IMPORTER_TAX_ID_TYPE";
	
	@NotNull
	public OrderAddress getImporterAddress() {
		return importerAddress;
	}
	
	@NotNull
	public DBString getImporterTaxId() {
		return DBString.of(getCustom(IMPORTER_TAX_ID));
	}
	
	public void setImporterTaxId(@NotNull DBString ImporterTaxId) {
		setCustom(IMPORTER_TAX_ID, ImporterTaxId.toString(null));
	}

	/**
	 * orderDate holds epoch seconds, so it is multiplied by 1000 to get milliseconds.
	 */
	@NotNull
	private DateTime getOrderDateTime() {
		return new DateTime(getOrderDate() * 1000L);
	}
	
	@NotNull
	public DBDate getOrderDBDate() {
		// A negative orderDate, such as the -1 stored for a null date, gives an unset DBDate.
		if(getOrderDate() < 0) 
			return DBDate.of();
		return DBDate.of(getOrderDateTime());
	}
	
	@Nullable
	public DateTime getShipDateTime() {
		// Returns null when shipTime is unset; otherwise converts its seconds to milliseconds.
		if(!getShipTime().isSet())
			return null;
		return new DateTime(getShipTime().longValue(0) * 1000L);
	}
	
	/**
	 * Parses the string into a DBLong and stores it as the order number.
	 */
	public void setOrderNumberString(@NotNull DBString orderNumber) {
		setOrderNumber(DBLong.of(orderNumber.toString(null),true));
	}
	
	/**
	 * @return - shortcut to getOrderNumberEffective as a string
	 */
	@NotNull
	public DBString getOrderNumberString() {
		// Uses the effective number, so it can return a number derived from the id or an alias
		// even when numberId itself is unset.
		return DBString.of(getOrderNumberEffective().toString(null));
	}
	
	@NotNull
	public DBBoolean getGift() {
		return DBBoolean.of(getCustom("GIFT"));
	}
	
	@NotNull
	public String getGiftString() {
		return getGift().isTrue() ? "Gift" : "";
	}
	
	public void setGift(@NotNull DBBoolean gift) {
		// checkNotNull throws NullPointerException on null before anything is written.
		setCustom("GIFT", Preconditions.checkNotNull(gift).toString(null));
	}
	
	/**
	 * Gets the part numbers of the items of the order.
	 */
	@NotNull
	public DBString getPartNumbers() {
		return DBString.of(OrderItem.getPartNumbers(getItemsBag()));
	}

	public DBString getShipToPhoneNumber() {
		return getShippingAddress().getPhone();
	}

	public void setShipToPhoneNumber(DBString phone) {
		getShippingAddress().setPhone(phone);
	}

	/**
	 * Builds a fresh accessor on each call for the given custom field name, converting the DBDate
	 * to and from the stored string.
	 */
	public void setLastUpdateTimeStamp(String lastUpdateCustomField, DateTime timestamp) {
		@SuppressWarnings("unchecked")
		PropertyAccessor<DBDate> lastUpdate =
				new CustomPropertyAccessor(lastUpdateCustomField).withConversionTo(DBDate.class);
		lastUpdate.setValue(this, DBDate.of(timestamp));
	}

	/**
	 * Three separate flags are kept; isTestMode reports true when any one of them reads true, and
	 * a missing value counts as false.
	 */
	private static final PropertyAccessor<DBBoolean> stampsTestMode =
			new CustomPropertyAccessor("STAMPS_TEST_MODE").withConversionTo(DBBoolean.class);
	private static final PropertyAccessor<DBBoolean> fedExTestMode =
			new CustomPropertyAccessor("FEDEX_TEST_MODE").withConversionTo(DBBoolean.class);
	private static final PropertyAccessor<DBBoolean> testMode =
			new CustomPropertyAccessor("TEST_MODE").withConversionTo(DBBoolean.class);
	
	public boolean isTestMode() {
		return stampsTestMode.getValue(this).booleanValue(false) ||
				fedExTestMode.getValue(this).booleanValue(false) ||
				testMode.getValue(this).booleanValue(false);
	}
	
	/**
	 * Writes only the generic flag, set to true or left empty for false, and clears both
	 * carrier-specific flags. Afterwards TEST_MODE alone decides what isTestMode returns.
	 */
	public void setTestMode(boolean testMode) {
		Order.testMode.setValue(this, DBBoolean.trueOrEmpty(testMode));
		stampsTestMode.setValue(this, DBBoolean.of());
		fedExTestMode.setValue(this, DBBoolean.of());
	}

	@NotNull
	public DBBoolean isReturn() {
		return DBBoolean.of(getCustom(PRINT_RETURN_LABEL));
	}
	
	public void setReturn(@NotNull DBBoolean v) {
		setCustom(PRINT_RETURN_LABEL, v.toString(null));
	}
	
	@NotNull
	public DBBoolean isEmailLabel() {
		return DBBoolean.of(getCustom(EMAIL_LABEL));
	}
	
	public void setEmailLabel(@NotNull DBBoolean v) {
		setCustom(EMAIL_LABEL, v.toString(null));
	}
	
	@NotNull
	public DBString getRmaReason() {
		return DBString.of(getCustom(RMA_REASON));
	}
	
	public void setRmaReason(@NotNull DBString reason) {
		setCustom(RMA_REASON,reason.toString(null));
	}
	
	/**
	 * Starts from 0 USD and adds each box's COD amount that is set. With no boxes or no COD
	 * amounts the result is 0 USD, not an empty amount.
	 */
	@NotNull
	public DBMoney getCODTotalAmount() {
		DBMoney codTotalAmount = DBMoney.of("0", "USD");
		for (OrderBox box: getBoxes()) {
			if (box.getShipOptions().getCodAmount().isSet())
				codTotalAmount = codTotalAmount.add(box.getShipOptions().getCodAmount()); 
		}
		return codTotalAmount;
	}
	
	@NotNull
	public OrderAddress getEffectiveBillingAddress() {
		// Uses the billing address when or() keeps it, and the shipping address otherwise.
		return getBillingAddress().or(getShippingAddress());
	}

	/**
	 * The current key takes precedence over the two legacy keys, in the order shown.
	 * Boolean.parseBoolean treats any text other than "true", ignoring case, as false. The setter
	 * writes only the current key, which then wins over both legacy keys.
	 */
	public Boolean isHiddenPostage() {
		if(getCustom(Order.HIDDEN_POSTAGE) != null)
			return Boolean.parseBoolean(getCustom(Order.HIDDEN_POSTAGE));
		else if (getCustom(ENDICIA_HIDDEN_POSTAGE_BACKCOMPAT) != null)
			return Boolean.parseBoolean(getCustom(ENDICIA_HIDDEN_POSTAGE_BACKCOMPAT));
		else if (getCustom(STAMPS_HIDDEN_POSTAGE_BACKCOMPAT) != null)
			return Boolean.parseBoolean(getCustom(STAMPS_HIDDEN_POSTAGE_BACKCOMPAT));
		else
			return false;
	}
	
	public void setHiddenPostage(Boolean hiddenPostage) {
		setCustom(Order.HIDDEN_POSTAGE, hiddenPostage.toString());
	}
	
	/**
	 * True when any of the three keys is present, whatever value it holds.
	 */
	public Boolean isHiddenPostageOverride() {
		return getCustom(Order.HIDDEN_POSTAGE) != null ||
				getCustom(ENDICIA_HIDDEN_POSTAGE_BACKCOMPAT) != null ||
				getCustom(STAMPS_HIDDEN_POSTAGE_BACKCOMPAT) != null;
	}
	
	private static final String pendingFromAddressCustomField = "pendingFromAddress";
	
	@Nullable
	public OrderAddress getPendingFromAddressForReview() {
		return getOrderAddressFromCustomProperty(pendingFromAddressCustomField);
	}
	
	public void setPendingFromAddressForReview(OrderAddress address) {
		setOrderAddressForCustomProperty(pendingFromAddressCustomField, address);
	}
	
	/**
	 * Reads a custom field holding a Base64-encoded serialized address. Any failure, whether in
	 * decoding or in the cast, is logged and turned into null, so null means either no value or an
	 * unreadable one.
	 */
	public OrderAddress getOrderAddressFromCustomProperty(String addressPropertyName) {
		try {
			String base64Address = getCustom(addressPropertyName);
			if(base64Address == null) {
				return null;
			} else {
				return (OrderAddress) Base64.base64DecodeObject(base64Address);
			}
		} catch (Exception e) {
			log.error(e,e);
			return null;
		}
	}
	
	/**
	 * A null address passes null to setCustom. A serialization IOException is rethrown as an
	 * AssertionError with the original exception attached as its cause.
	 */
	public void setOrderAddressForCustomProperty(String addressCustomProperty, OrderAddress address) {
		try {
			setCustom(addressCustomProperty, address != null ? Base64.base64Encode(address) : null);
		} catch (IOException e) {
			AssertionError ae = new AssertionError("Unable to serialize address.");
			ae.initCause(e);
			throw ae;
		}
	}
	
	/**
	 * Links both directions: the relation is recorded on this parent and set on the child.
	 */
	public void addChild(Order childOrder, OrderRelationType relationType) {
		OrderRelation relation = new OrderRelation(this, childOrder, relationType);
		addChildRelation(relation);
		childOrder.setParentRelation(relation);
	}
	
	public void addChildRelation(OrderRelation relation) {
		// willSet is called before the list changes. The relation is then also registered as a
		// dependent child entry under "childRelations".
		willSet("childRelations","Add " + relation);
		getChildRelations().add(relation);
		addModelEntryDependentChild("childRelations", relation);
	}
	
	@NoSwift
	public void addChildRelations(List<OrderRelation> relations) {
		for(OrderRelation r: relations) {
			addChildRelation(r);
		}
	}
	
	public void removeChildRelation(Order childOrder, OrderRelation relation) {
		// Mirrors addChildRelation: the removal is recorded first, then the child's parent link
		// and the dependent entry are cleared.
		willSet("childRelations","Remove " + relation);
		getChildRelations().remove(relation);
		childOrder.setParentRelation(null);
		removeModelEntryDependentChild(relation);
	}
	
	@NotNull
	public DBBoolean getNotifyRecipient() {
		return DBBoolean.of(getCustom(NOTIFY_RECIPIENT));
	}
	
	public void setNotifyRecipient(@NotNull DBBoolean b) {
		setCustom(NOTIFY_RECIPIENT, b.toString(null));
	}

	@NotNull
	public DBBoolean getNotifyShipper() {
		return DBBoolean.of(getCustom(NOTIFY_SHIPPER));
	}

	public void setNotifyShipper(@NotNull DBBoolean b) {
		setCustom(NOTIFY_SHIPPER, b.toString(null));
	}

	@NotNull
	public DBBoolean getNotifyBroker() {
		return DBBoolean.of(getCustom(NOTIFY_BROKER));
	}
	
	public void setNotifyBroker(@NotNull DBBoolean b) {
		setCustom(NOTIFY_BROKER, b.toString(null));
	}
	
	@NotNull
	public DBBoolean getNotifyThirdParty() {
		return DBBoolean.of(getCustom(NOTIFY_THIRD_PARTY));
	}
	
	public void setNotifyThirdParty(@NotNull DBBoolean b) {
		setCustom(NOTIFY_THIRD_PARTY, b.toString(null));
	}
	
	@NotNull
	public DBString getNotifyEmail() {
		return DBString.of(getCustom(NOTIFY_EMAIL));
	}

	public void setNotifyEmail(@NotNull DBString email) {
		setCustom(NOTIFY_EMAIL, email.toString(null));
	}
	
	/**
	 * True when any notify flag reads true or a notification email is present.
	 */
	public boolean isAnyNotification() {
		return getNotifyRecipient().isTrue()
				|| getNotifyShipper().isTrue()
				|| getNotifyBroker().isTrue()
				|| getNotifyThirdParty().isTrue()
				|| !getNotifyEmail().isEmpty();
	}

	@Override
	@NotNull
	@NoSwift
	public DatabaseModelEntryMeta<Order> getMeta() {
		return META;
	}

	@NotNull
	public String getShipToName() {
		OrderAddress address = getShippingAddress();
		// Gives "" when the ship-to name is unset.
		return address.getName().toString("");
	}
	
	/**
	 * Gets the calculated sum of all box weights.
	 * @return weight if calculated, empty weight otherwise
	 */
	@NotNull
	public DBWeight getCalculatedWeight() {
		// Starts at weight "0" and adds each box's calculated weight. The first box whose weight
		// cannot be calculated makes the whole result empty, and an order with no boxes gives 0.
		DBWeight sum = DBWeight.of("0");
		for (OrderBox b: getBoxes()) {
			try {
				sum = sum.add(CoreOrderBoxService.calculateWeight(b));
			} catch (DBUnsetException e) {
				return DBWeight.of();
			}
		}
		return sum;
	}
	
	/**
	 * Gets the sum of all box weights with any override weights.
	 * @return total weight, or empty weight if some weight isn't set
	 */
	@NotNull
	public DBWeight getOverrideWeight() {
		// Same folding as getCalculatedWeight but uses each box's own weight. Any unset box weight
		// returns an empty weight.
		DBWeight sum = DBWeight.of("0");
		for (OrderBox b: getBoxes()) {
			try {
				sum = sum.add(b.getWeight());
			} catch (DBUnsetException e) {
				return DBWeight.of();
			}
		}
		return sum;
	}

	/**
	 * Writes the status custom field, then sets the shipped bit for FULFILLED and clears it for
	 * every other status.
	 */
	public void setShippingStatus(@NotNull ShippingStatus shippingStatus) {
		doSetShippingStatus(shippingStatus);
		doSetShipped(shippingStatus == ShippingStatus.FULFILLED);
	}

	private void doSetShippingStatus(@NotNull ShippingStatus shippingStatus) {
		setCustom(CustomNames.SHIPPING_STATUS.getName(), shippingStatus.name());
	}

	/**
	 * A stored status name that ShippingStatus recognises is returned as is. A missing or
	 * unrecognised name falls back to a status derived from the shipped bit.
	 */
	@NotNull
	public ShippingStatus getShippingStatus() {
		String status = getCustom(CustomNames.SHIPPING_STATUS.getName());
		if(status == null) {
			return calculateShippingStatus();
		} else {
			ShippingStatus shippingStatus = ShippingStatus.getByName(status);
			return shippingStatus != null ? shippingStatus : calculateShippingStatus();
		}
	}
	
	@NotNull
	private ShippingStatus calculateShippingStatus() {
		return hasShipped() ? ShippingStatus.FULFILLED : ShippingStatus.UNFULFILLED;
	}

	@NotNull
	public OrderAddress getEffectiveFromAddress() {
		// When CoreOrderService says to use the default origin, the active origin's address is
		// returned; the order's own from-address is used when there is no active origin or when
		// the default is not in use.
		if (CoreOrderService.isUseDefaultShipFromAddress(this)) {
			OriginDefinition origin = Preferences.getInstance().getActiveShipOrigin();
			return origin != null ? origin.getAddress() : getFromAddress();
		} else {
			return getFromAddress();
		}
	}

	/**
	 * Uses isSet rather than the isEmpty check of the other setters, and writes the "TERMS" key
	 * shared with PAYMENT_TYPE, so it also changes what getPaymentType returns.
	 */
	public void setPaymentTerms(@NotNull DBString terms) {
		setCustom(CustomNames.TERMS, terms.isSet() ? terms.toString() : null);
	}

	@NotNull
	public DBString getPaymentTerms() {
		return DBString.of(getCustom(CustomNames.TERMS));
	}
}
