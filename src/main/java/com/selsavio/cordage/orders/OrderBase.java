/*
 * Holds one order's stored state as a DatabaseModelEntry: scalar values wrapped in DB types, three
 * addresses, aliases, boxes that carry the items, custom fields and parent/child relations. Nearly
 * every setter follows one pattern: it returns early when the new value equals the old one, then
 * calls willSet with the field name and the old and new values, and only then assigns. Addresses,
 * aliases and boxes are also registered through addModelEntryDependentChild and unregistered when
 * they are replaced or removed. Import, ship, future ship and order dates are clipped by
 * CoreUtil.reduceDateToYearIfNeeded against MAX_ORDER_DATE_YEAR. Items are not stored on the order
 * itself but gathered from its boxes on each request.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;
import com.selsavio.orders.OrderAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the concrete subclass, handed on to DatabaseModelEntry so that inherited methods are typed
 * to it.
 */
public abstract class OrderBase<T extends OrderBase<T>> extends DatabaseModelEntry<T> {

	private static final Logger trace						= Logger.getLogger("trace");
	
	
	public static final String DEFAULT_NAMESPACE			= "";
	/**
	 * SQL condition that matches rows in the default namespace, the empty string held by
	 * DEFAULT_NAMESPACE and tested by isDefaultNamespace.
	 */
	public static final String DEFAULT_NAMESPACE_SQL		= "(namespace = '')";
	
	/**
	 * ISSUE_MASK_WARNINGS and HAS_WARNINGS use the same bit, 0b100; isIncomplete tests issueMask
	 * against it and against HAS_ERRORS.
	 */
	public static final int		ISSUE_MASK_WARNINGS 		= 0b100;
	public static final int		HAS_INFO					= 0b010;
	public static final int		HAS_WARNINGS				= 0b100;
	public static final int		HAS_ERRORS					= 0b1000;
	
	/** Largest year that order, import and ship dates are clipped to. */
	protected static final int			MAX_ORDER_DATE_YEAR			= 9999;
	
	/**
	 * Starts as PENDING but may be set to null; setBillingStatus compares old and new with ==, not
	 * equals.
	 */
	@Nullable
	private BillingStatus							 		billingStatus					= BillingStatus.PENDING;
	
	// generic fields
	@NotNull
	private DBInt									trueId							= DBInt.of();
	/**
	 * The empty string means the default namespace; setNamespace rejects null, so this field is
	 * never null.
	 */
	@NotNull
	private String									namespace						= "";
	/**
	 * Null until the first setId call; setId rejects null, so once set it can't go back to null.
	 */
	private String									id;
	@NotNull
	private DBLong									numberId						= DBLong.of();
	private boolean									archived						= false;
	private boolean									editable						= true;
	
	// value = flags bitmask
	private int										status							= 0b0;
	/**
	 * Bitmask of the HAS_* flags above, read by isIncomplete.
	 */
	private int										issueMask						= 0b0;
	private DBLong									importTime						= DBLong.of();
	private DBLong									shipTime						= DBLong.of();
	private DBLong									futureShipTime					= DBLong.of();
	private DBDate									printDate						= DBDate.of();
	/**
	 * Order date as a plain long rather than a DB wrapper; it starts at -1 and is clipped on every
	 * setOrderDate call.
	 */
	private long									time							= -1;
	@NotNull
	private DBDate									nestedUpdatedAt					= DBDate.of();
	private boolean									onHold							= false;
	
	// basic values for totals
	private DBMoney									subTotal						= DBMoney.of();
	private DBMoney									billedShipCost					= DBMoney.of();
	private DBMoney									shipCost						= DBMoney.of();
	private DBMoney									billedTax						= DBMoney.of();
	private DBMoney									total							= DBMoney.of();
	
	@NotNull
	private DBString								shipType						= DBString.of();
	@NotNull
	private DBString								shipVia							= DBString.of();
	@Nullable
	private String									nodeId							= null;
	@Nullable
	private String									lockNodeId						= null;
	/**
	 * setSoftLockNodeId does not touch this flag; it changes only through setLockNodeIdChanged,
	 * and being transient it isn't kept with the stored fields.
	 */
	private transient boolean						lockNodeIdChanged				= false;		// whether lockNodeId has been changed
	private DBString								source							= DBString.of();
	@NotNull
	private DBString								storeId							= DBString.of();				
	@NotNull
	private DBString								message							= DBString.of();
	private DBLong									readyCloudId					= DBLong.of();
	@NotNull
	private DBString								uniqueId						= DBString.of();
	@NotNull
	private DBString								readyCloudUrl					= DBString.of();
	
	/**
	 * getChildRelations hands out this list itself, so callers change it in place with no willSet
	 * call.
	 */
	@NotNull
	private List<OrderRelation>						childRelations					= new ArrayList<OrderRelation>();
	/**
	 * Changed only by setParentRelation, which assigns directly with no equality check and no
	 * willSet call.
	 */
	@Nullable
	private OrderRelation							parentRelation					= null;

	// subobjects
	@NotNull
	private transient OrderAddress					shippingAddress					= new OrderAddress(OrderAddress.SHIPPING_ADDRESS_TYPE);
	@NotNull
	private transient OrderAddress					billingAddress					= new OrderAddress(OrderAddress.BILLING_ADDRESS_TYPE);
	@NotNull
	private transient OrderAddress					fromAddress						= new OrderAddress(OrderAddress.FROM_ADDRESS_TYPE);

	/**
	 * Duplicates are kept out by the contains check in addAlias, not by the bag itself.
	 */
	@NotNull
	private transient	Bag<OrderAlias>				aliasIds						= new Bag<OrderAlias>();
	
	/**
	 * Receives this order as its owner; setCustomFields and getCustomFieldsCopy delegate to it.
	 */
	@NotNull
	protected transient CustomFieldSet<OrderCustomField>	customFieldSet	= new CustomFieldSet<OrderCustomField>(this, OrderCustomField.class);
	
	/** Kept sorted by box number. Use addBox and removeBox to change it. */
	private final transient ArrayList<OrderBox> 			boxes							= new ArrayList<OrderBox>();
	
	// ////////////////////////////////////////////////////////////////////////////////
	//
	// methods
	//
	// ////////////////////////////////////////////////////////////////////////////////
	
	public OrderBase() {
		super();
	
		// The default addresses must be registered here so that the address setters can later
		// unregister them with removeModelEntryDependentChild.
		addModelEntryDependentChild("shippingAddress", shippingAddress);
		addModelEntryDependentChild("billingAddress", billingAddress);
		addModelEntryDependentChild("fromAddress", fromAddress);
	}
	
	/**
	 * An alias already in the bag is ignored without calling willSet; otherwise willSet gets an
	 * "add ..." description before the alias is added to the bag and registered as a dependent
	 * child.
	 */
	public void addAlias(OrderAlias alias) {
		if (aliasIds.contains(alias)) {
			return;
		}
		willSet("aliases", "add " + alias);
		aliasIds.add(alias);
		addModelEntryDependentChild("aliases", alias);
	}

	/** Note: DOES NOT CLONE!! */
	@NoSwift
	public void setAliases(@NotNull OrderAlias[] aliases) {
		// willSet is called once with the old bag and the new array as text. The old aliases are
		// then unregistered and the bag replaced, and each new alias goes through addAlias, which
		// calls willSet again and drops repeats, so an array of [a, a] leaves one alias.
		willSet("aliases", aliasIds, Arrays.toString(aliases));
		
		synchronized (this) {
			for (OrderAlias alias : aliasIds) {
				removeModelEntryDependentChild(alias);
			}
			
			aliasIds = new Bag<>();
			
			for (OrderAlias alias : aliases) {
				addAlias(alias);
			}
		}
	}

	/** Adds a box to the box list, placed after every box with a lower box number.
	 * A single box can't be added more than once. */
	@NoSwift
	public OrderBox addBox(@NotNull OrderBox box) {
		// The scan sets insertionPoint to one past the last box whose number is lower, so with
		// numbers [1, 2, 3] a new box numbered 2 lands at index 1, before the existing box 2.
		// Duplicates are found by identity (==), not equals.
		willSet("boxes", "add box " + box);
		int insertionPoint = 0;
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i) == box) {
				throw new IllegalStateException("a single box can't be added more than once to an order");
			}
			if (boxes.get(i).getBoxNumber().intValue() < box.getBoxNumber().intValue()) {
				insertionPoint = i + 1;
			}
		}
		
		boxes.add(insertionPoint, box);
		addModelEntryDependentChild("boxes", box);
		return box;
	}
	
	@NotNull
	@NoSwift
	public Bag<OrderAlias> getAliasesBag() {
		return (Bag<OrderAlias>) aliasIds.clone();
	}

	@NotNull
	public DBMoney getBilledShipCost() {
		return billedShipCost;
	}

	@NotNull
	public DBMoney getTax() {
		return billedTax;
	}

	@NotNull
	public OrderAddress getBillingAddress() {
		return billingAddress;
	}

	@Nullable
	public BillingStatus getBillingStatus() {
		return billingStatus;
	}

	@Nullable
	@NoSwift
	public OrderBox getBox(int i) {
		// The index follows the box-number order kept by addBox; ArrayList.get throws
		// IndexOutOfBoundsException when i is out of range.
		return boxes.get(i);
	}
	
	@NotNull
	public ArrayList<OrderBox> getBoxesList() {
		// Returns the live list, not a copy, so the ordering rule on the field applies to anything
		// done with it.
		return boxes;
	}
	
	@NotNull
	@NoSwift
	public Bag<OrderBox> getBoxesBag() {
		return new Bag<OrderBox>(boxes);
	}
	
	@NotNull
	@NoSwift
	public OrderBox[] getBoxes() {
		return boxes.toArray(new OrderBox[boxes.size()]);
	}

	@NotNull
	public OrderAddress getFromAddress() {
		return fromAddress;
	}

	public String getId() {
		return id;
	}

	public DBLong getImportTime() {
		return importTime;
	}

	/**
	 * Rebuilds the whole item bag on every call, so calling this in a loop repeats that gathering
	 * each time.
	 */
	public OrderItem getItem(int i) {
		return getItemsBag().get(i);
	}
	
	@NotNull
	@NoSwift
	public Bag<OrderItem> getItemsBag() {
		// Items are gathered box by box in the list's box-number order, then item by item within
		// each box.
		final Bag<OrderItem> items = new Bag<OrderItem>();
		for (final OrderBox box : boxes) {
			for (final OrderItem item : box.getItemsBag()) {
				items.add(item);
			}
		}
		return items;
	}
	
	@NotNull
	@NoSwift
	public OrderItem[] getItems() {
		final Bag<OrderItem> itemsBag = getItemsBag();
		return itemsBag.toArray(new OrderItem[itemsBag.size()]);
	}
	
	@NotNull
	public DBString getMessage() {
		return message;
	}

	public DBLong getReadyCloudId() {
		return readyCloudId;
	}

	@NotNull
	public DBLong getNumberId() {
		return numberId;
	}


	@NotNull
	public DBMoney getActualShipCost() {
		return shipCost;
	}

	@NotNull
	public OrderAddress getShippingAddress() {
		return shippingAddress;
	}

	
	@NotNull
	public DBLong getShipTime() {
		return shipTime;
	}
	
	public DBLong getFutureShipTime() {
		return futureShipTime;
	}
	
	
	@NotNull
	public DBString getShipType() {
		return shipType;
	}

	@NotNull
	public DBString getShipVia() {
		return shipVia;
	}
	

	@NotNull
	public DBString getSource() {
		return source;
	}

	@NotNull
	public DBMoney getSubTotal() {
		return subTotal;
	}

	public long getOrderDate() {
		return time;
	}
	
	@NotNull
	public DBDate getNestedUpdatedAt() {
		return nestedUpdatedAt;
	}

	@NotNull
	public DBMoney getTotal() {
		return total;
	}

	@NotNull
	public DBInt getTrueId() {
		return trueId;
	}
	
	@Override
	@NotNull
	public DBLong getPk() {
		// Built from trueId with -1 passed as the fallback to intValue, so the key is a long form
		// of the int id.
		return DBLong.of(trueId.intValue(-1));
	}
	
	public long getTrueIdLong() {
		// Same fallback of -1 as getPk, widened from int to long.
		return trueId.intValue(-1);
	}
	
	public int getTrueStatus() {
		return status;
	}
	
	public boolean hasAlias(String alias) {
		// Wraps the string in a new OrderAlias, so the match depends on OrderAlias equality rather
		// than identity.
		return aliasIds.contains(new OrderAlias(alias));
	}
	
	public boolean isArchived() {
		return archived;
	}
	
	public boolean isOnHold() {
		return onHold;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/** Removes a box from the box list. */
	@NoSwift
	public void removeBox(@NotNull OrderBox target) {
		willSet("boxes", "remove box " + target);
		// ArrayList.remove(Object) removes the first box equal to target; when none matches the
		// list is unchanged, yet willSet and removeModelEntryDependentChild have still been
		// called.
		boxes.remove(target);
		removeModelEntryDependentChild(target);
	}
	
	public void setArchived(boolean archived) {
		if (this.archived == archived) {
			return;
		}
		
		willSet("archived", this.archived, archived);
		this.archived = archived;
	}

	public void setOnHold(boolean onHold) {
		if (this.onHold == onHold) {
			return;
		}
		
		willSet("onHold", this.onHold, onHold);
		this.onHold = onHold;
	}
	
	public void setBilledShipCost(@NotNull DBMoney billedShipCost) {
		// Guava's Objects.equal is null-safe, so two nulls count as equal and end the call without
		// willSet.
		if (Objects.equal(this.billedShipCost, billedShipCost)) {
			return;
		}
		
		willSet("billedShipCost", this.billedShipCost, billedShipCost);
		this.billedShipCost = billedShipCost;
	}

	public void setTax(@NotNull DBMoney nTax) {
		if (Objects.equal(billedTax, nTax)) {
			return;
		}
		
		willSet("billedTax", billedTax, nTax);
		billedTax = nTax;
	}
	
	public void setBillingAddress(@Nullable OrderAddress newBillingAddress) {
		// Null is replaced by a fresh empty billing address. The type is forced to billing before
		// the comparison, so the passed object is changed even when the method then returns early.
		// The old address is unregistered before the new one is registered.
		if (newBillingAddress == null) {
			newBillingAddress = new OrderAddress(OrderAddress.BILLING_ADDRESS_TYPE);
		}
		newBillingAddress.setType(OrderAddress.BILLING_ADDRESS_TYPE);
		
		if (Objects.equal(billingAddress, newBillingAddress)) {
			return;
		}
		
		willSet("billingAddress", billingAddress, newBillingAddress);
		removeModelEntryDependentChild(billingAddress);
		
		billingAddress = newBillingAddress;
		
		addModelEntryDependentChild("billingAddress", billingAddress);
	}

	public void setBillingStatus(@Nullable BillingStatus status) {
		if (billingStatus == status) {
			return;
		}
		
		willSet("billingStatus", billingStatus, status);
		billingStatus = status;
	}

	public void setEditable(boolean b) {
		if (editable == b) {
			return;
		}
		
		willSet("editable", editable, b);
		editable = b;
	}

	public void setFromAddress(@Nullable OrderAddress newFromAddress) {
		// Same steps as setBillingAddress, using the from-address type.
		if (newFromAddress == null) {
			newFromAddress = new OrderAddress(OrderAddress.FROM_ADDRESS_TYPE);
		}
		newFromAddress.setType(OrderAddress.FROM_ADDRESS_TYPE);
		
		if (Objects.equal(fromAddress, newFromAddress)) {
			return;
		}
		
		willSet("fromAddress", fromAddress, newFromAddress);
		removeModelEntryDependentChild(fromAddress);
		
		fromAddress = newFromAddress;
		
		addModelEntryDependentChild("fromAddress", fromAddress);
	}

	public void setId(String id) {
		// Null is rejected with a NullPointerException before any comparison.
		Preconditions.checkNotNull(id);
		
		if (Objects.equal(this.id, id)) {
			return;
		}
		
		willSet("id", this.id, id);
		this.id = id;
	}
	
	@NotNull
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Whether this order is in the default (empty) namespace.
	 */
	public boolean isDefaultNamespace() {
		return "".equals(getNamespace());
	}

	public void setNamespace(@NotNull String namespace) {
		// checkNotNull returns its argument, so null throws before the comparison and the field
		// can't become null.
		if (Objects.equal(this.namespace, Preconditions.checkNotNull(namespace))) {
			return;
		}
		
		willSet("namespace", this.namespace, namespace);
		this.namespace = namespace;
	}
	
	public void setImportTime(DBLong nTime) {
		DBLong reducedTime = nTime;
		// Only a set value is clipped; an unset DBLong is compared and stored as it is. The 0
		// passed to longValue is never used, since the value is known to be set.
		if (nTime.isSet()) {
			reducedTime = DBLong.of(CoreUtil.reduceDateToYearIfNeeded(nTime.longValue(0), MAX_ORDER_DATE_YEAR));
		}
		
		if (Objects.equal(importTime, reducedTime)) {
			return;
		}
		
		willSet("importTime", importTime, reducedTime);
		importTime = reducedTime;
		
		// give items that have no creation time the import time
		try {
			for (final OrderBox box : boxes) {
				final Bag<OrderItem> itemsBag = box.getItemsBag();
				for (final OrderItem item : itemsBag) {
					if (!item.getCreatedAt().isSet()) {
						item.setCreatedAt(importTime);
					}
				}
			}
			
		}
		catch (final Exception e) {
			// The failure is logged, not rethrown, so importTime keeps its new value and items
			// handled before the failure keep their new creation time.
			trace.error("Failed to setAttr 'created_at' field to OrderItem: " + e.getMessage(), e);
		}
	}

	public void setMessage(@NotNull DBString msg) {
		Preconditions.checkNotNull(msg, "msg");
		
		if (Objects.equal(message, msg)) {
			return;
		}
		
		willSet("message", message, msg);
		message = msg;
	}

	
	
	public void setNumberId(@NotNull DBLong numberId) {
		// Delegates to setOrderNumber, so both setters report the change under the name
		// "numberId".
		setOrderNumber(numberId);
	}

	public void setOrderNumber(DBLong nOrder) {
		if (Objects.equal(numberId, nOrder)) {
			return;
		}
		
		willSet("numberId", numberId, nOrder);
		numberId = nOrder;
	}
	
	public void setActualShipCost(@NotNull DBMoney n) {
		if (Objects.equal(shipCost, n)) {
			return;
		}
		
		willSet("shipCost", shipCost, n);
		shipCost = n;
	}
	
	public void setShippingAddress(@Nullable OrderAddress newShippingAddress) {
		// Same steps as setBillingAddress, using the shipping address type.
		if (newShippingAddress == null) {
			newShippingAddress = new OrderAddress(OrderAddress.SHIPPING_ADDRESS_TYPE);
		}
		newShippingAddress.setType(OrderAddress.SHIPPING_ADDRESS_TYPE);
		
		if (Objects.equal(shippingAddress, newShippingAddress)) {
			return;
		}
		
		willSet("shippingAddress", shippingAddress, newShippingAddress);
		removeModelEntryDependentChild(shippingAddress);
		
		shippingAddress = newShippingAddress;
		
		addModelEntryDependentChild("shippingAddress", shippingAddress);
	}
	
	public void setShipTime(DBLong nTime) {
		DBLong reducedShipTime = nTime;
		// Clipped the same way as setImportTime, but items are not updated here.
		if (nTime.isSet()) {
			reducedShipTime = DBLong.of(CoreUtil.reduceDateToYearIfNeeded(nTime.longValue(0), MAX_ORDER_DATE_YEAR));
		}
		
		if (Objects.equal(shipTime, reducedShipTime)) {
			return;
		}
		
		willSet("shipTime", shipTime, reducedShipTime);
		shipTime = reducedShipTime;
	}

	public void setFutureShipTime(DBLong futureShipTime) {
		DBLong reducedFutureShipTime = futureShipTime;
		// Same clipping rule as setShipTime.
		if (futureShipTime.isSet()) {
			reducedFutureShipTime = DBLong.of(CoreUtil.reduceDateToYearIfNeeded(futureShipTime.longValue(0), MAX_ORDER_DATE_YEAR));
		}
		
		if (Objects.equal(this.futureShipTime, reducedFutureShipTime)) {
			return;
		}
		
		willSet("futureShipTime", this.futureShipTime, reducedFutureShipTime);
		this.futureShipTime = reducedFutureShipTime;
	}
	
	public void setShipType(@NotNull DBString nShipType) {
		Preconditions.checkNotNull(shipType, "shipType");
		
		if (Objects.equal(shipType, nShipType)) {
			return;
		}
		
		willSet("shipType", shipType, nShipType);
		shipType = nShipType;
	}
	
	public void setShipVia(@NotNull DBString shipVia) {
		Preconditions.checkNotNull(shipVia, "shipVia");
	
		if (Objects.equal(this.shipVia, shipVia)) {
			return;
		}
		
		willSet("shipVia", this.shipVia, shipVia);
		this.shipVia = shipVia;
	}
	
	public void setSource(@NotNull DBString source) {
		if (Objects.equal(this.source, source)) {
			return;
		}
		
		willSet("source", this.source, source);
		this.source = source;
	}
	
	public void setStoreId(@NotNull DBString storeId) {
		if (Objects.equal(this.storeId, storeId)) {
			return;
		}
		
		willSet("storeId", this.storeId, storeId);
		this.storeId = storeId;
	}

	@NotNull
	public DBString getStoreId() {
		return storeId;
	}
	
	public void setSubTotal(@NotNull DBMoney nsTotal) {
		if (Objects.equal(subTotal, nsTotal)) {
			return;
		}
		
		willSet("subTotal", subTotal, nsTotal);
		subTotal = nsTotal;
	}
	
	/** See {@link CoreUtil#reduceDateToYearIfNeeded} */
	public void setOrderDate(long nTime) {
		// Clipped on every call, before the comparison. willSet is passed the name "orderDate",
		// not the field name time.
		long reducedTime = CoreUtil.reduceDateToYearIfNeeded(nTime, MAX_ORDER_DATE_YEAR);
		if (Objects.equal(time, reducedTime)) {
			return;
		}
		
		willSet("orderDate", time, reducedTime);
		time = reducedTime;
	}
	
	public void setNestedUpdatedAt(@NotNull DBDate nestedUpdatedAt) {
		if (Objects.equal(this.nestedUpdatedAt, nestedUpdatedAt)) {
			return;
		}
		
		willSet("nestedUpdatedAt", this.nestedUpdatedAt, nestedUpdatedAt);
		this.nestedUpdatedAt = nestedUpdatedAt;
	}

	public void setTotal(@NotNull DBMoney nTotal) {
		if (Objects.equal(total, nTotal)) {
			return;
		}
		
		willSet("total", total, nTotal);
		total = nTotal;
	}
	
	public void setTrueId(@NotNull DBInt trueId) {
		if (Objects.equal(this.trueId, trueId)) {
			return;
		}
		
		
		// setRevisionId is called before willSet, with the new id's int value and -1 as the
		// fallback.
		setRevisionId(trueId.intValue(-1));
		
		willSet("trueId", this.trueId, trueId);
		this.trueId = trueId;
	}
	
	public void setTrueStatus(int status) {
		if (Objects.equal(this.status, status)) {
			return;
		}
		
		willSet("status", this.status, status);
		this.status = status;
	}
	
	/**
	 * Sets or clears one bit and passes the result to setTrueStatus(int); e.g. status 0b0101 with
	 * statusBit 0b0010 and yesno true gives 0b0111, and with 0b0100 and yesno false gives 0b0001.
	 * A result equal to the old status makes no willSet call.
	 */
	public void setTrueStatus(boolean yesno, int statusBit) {
		if (yesno) {
			setTrueStatus(getTrueStatus() | statusBit);
		}
		else {
			setTrueStatus(getTrueStatus() & ~statusBit);
		}
	}
	
	@NoSwift
	public synchronized void setCustomFields(@NotNull Collection<OrderCustomField> newCustomFields) {
		customFieldSet.setCustomFields(newCustomFields);
	}
	
	@NoSwift
	public ImmutableCollection<OrderCustomField> getCustomFieldsCopy() {
		return customFieldSet.getAllCustom();
	}

	@NotNull
	public DBDate getPrintDate() {
		return printDate;
	}

	public void setPrintDate(@NotNull DBDate printDate) {
		if (Objects.equal(this.printDate, printDate)) {
			return;
		}
		
		willSet("printDate", this.printDate, printDate);
		this.printDate = printDate;
	}

	public int getIssueMask() {
		return issueMask;
	}

	public void setIssueMask(int issueMask) {
		if (Objects.equal(this.issueMask, issueMask)) {
			return;
		}
		
		willSet("issueMask", this.issueMask, issueMask);
		this.issueMask = issueMask;
	}
	
	public boolean isIncomplete() {
		// True when the warnings bit or the errors bit is set; e.g. a mask of 0b0110 gives true,
		// while 0b0010 (info only) gives false.
		return (getIssueMask() & ISSUE_MASK_WARNINGS) == ISSUE_MASK_WARNINGS || (getIssueMask() & HAS_ERRORS) == HAS_ERRORS;
	}
	
	/**
	 * @param nodeId
	 * nullable. Must be exactly 10 characters long.
	 */
	public void setNodeId(@Nullable String nodeId) {
		// The length is checked before the equality test, so a wrong-length id always throws,
		// while null passes and clears the node.
		if (nodeId != null && nodeId.length() != 10) {
			throw new IllegalArgumentException("Node IDs must be exactly 10 characters.");
		}
		
		if (Objects.equal(this.nodeId, nodeId)) {
			return;
		}
		
		willSet("nodeId", this.nodeId, nodeId);
		this.nodeId = nodeId;
	}
	
	@Nullable
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @param nodeId
	 * nullable. Must be exactly 10 characters long.
	 */
	public void setSoftLockNodeId(@Nullable String nodeId) {
		// Same length rule as setNodeId; this setter does not change lockNodeIdChanged.
		if (nodeId != null && nodeId.length() != 10) {
			throw new IllegalArgumentException("Node IDs must be exactly 10 characters.");
		}
		
		if (Objects.equal(lockNodeId, nodeId)) {
			return;
		}
		
		willSet("lockNodeId", lockNodeId, nodeId);
		lockNodeId = nodeId;
	}
	
	@Nullable
	public String getSoftLockNodeId() {
		return lockNodeId;
	}

	public void setReadyCloudId(DBLong readyCloudId) {
		if (Objects.equal(this.readyCloudId, readyCloudId)) {
			return;
		}
		
		willSet("readyCloudId", this.readyCloudId, readyCloudId);
		this.readyCloudId = readyCloudId;
	}
	
	public void setUniqueId(@NotNull DBString uniqueId) {
		if (Objects.equal(this.uniqueId, Preconditions.checkNotNull(uniqueId))) {
			return;
		}
		
		willSet("uniqueId", this.uniqueId, uniqueId);
		this.uniqueId = uniqueId;
	}
	
	@NotNull
	public DBString getUniqueId() {
		return uniqueId;
	}
	
	public void setReadyCloudUrl(@NotNull DBString readyCloudUrl) {
		if (Objects.equal(this.readyCloudUrl, readyCloudUrl)) {
			return;
		}
		
		willSet("readyCloudUrl", this.readyCloudUrl, readyCloudUrl);
		this.readyCloudUrl = readyCloudUrl;
	}


	@SuppressWarnings("null")
	@NotNull
	public DBString getReadyCloudUrl() {
		return readyCloudUrl;
	}
	

	@NotNull
	public List<OrderRelation> getChildRelations() {
		return childRelations;
	}
	
	@Nullable
	public OrderRelation getParentRelation() {
		return parentRelation;
	}
	
	public void setParentRelation(@Nullable OrderRelation parentRelation) {
		// Assigned directly, with no equality check and no willSet call.
		this.parentRelation = parentRelation;
	}

	public boolean isLockNodeIdChanged() {
		return lockNodeIdChanged;
	}

	public void setLockNodeIdChanged(boolean lockNodeIdChanged) {
		// Plain assignment with no willSet call; the flag is transient.
		this.lockNodeIdChanged = lockNodeIdChanged;
	}
}
