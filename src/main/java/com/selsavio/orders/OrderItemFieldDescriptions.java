/*
 * Builds the editor metadata for order line items. Each static factory assembles a
 * FieldDescription through the builder, naming the bound property and its stored type. Depending
 * on the field, it also adds an explicit accessor, a getter for the effective value (read through
 * the item or CoreOrderItemService), an editor value type with transformers, fixed options, an
 * enabled predicate or a validator. The two static arrays are filled once, during class
 * initialization, by calling these factories in the order they are listed.
 */
package com.selsavio.orders;

import com.google.common.base.Predicate;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderItemFieldDescriptions {
	/**
	 * Binds by property name only, with no effective getter, so the editor reads and writes
	 * "partNumber" directly.
	 */
	@NotNull
	public static FieldDescription getPartNumberFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Part #")
			.setProperty("partNumber", DBString.class)
			.setToolTip("The part number of this line item")
			.build();
	}

	/**
	 * Reads and writes the item id through an explicit accessor that calls the item's own getter
	 * and setter. Whether the field is enabled is decided per item by isItemIdEnabled.
	 */
	@NotNull
	public static FieldDescription getItemIdFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Code")
			.setProperty("itemId", DBString.class, new ValueAccessor<DBString, OrderItem>() {
				@Override
				public void setValue(@NotNull OrderItem item, @NotNull DBString value) {
					item.setItemId(value);
				}

				@Override
				@Nullable
				public DBString getValue(@NotNull OrderItem item) {
					return item.getItemId();
				}
			})
			.setEnabled(new Predicate<OrderItem>() {
				@Override
				public boolean apply(@NotNull OrderItem item) {
					return item.isItemIdEnabled();
				}
			})
			.setToolTip("The code for this line item")
			.build();
	}

	/**
	 * The stored description is bound by name, while the effective getter returns the item's
	 * getEffectiveDescription, so the two values can differ for the same item.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getDescriptionFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Description")
			.setProperty("description", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return target.getEffectiveDescription(); } })
			.build();
	}

	/**
	 * Unlike the description, the effective URL is computed by CoreOrderItemService rather than by
	 * the item itself.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getUrlFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("URL")
				.setProperty("url", DBString.class)
				.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveUrl(target); } })
				.build();
	}

	/**
	 * The editor edits a String, which DBMoney.fromString turns into the stored DBMoney and
	 * DBMoney.toString turns back. The nature override ties this field to "OrderItem.unitPrice".
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBMoney> getUnitPriceFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Imported Unit Price")
			.setProperty("unitPrice", DBMoney.class)
			.setEffectiveGetter(new ValueGetter<DBMoney, OrderItem>() {
				@Nullable
				@Override
				public DBMoney getValue(@NotNull OrderItem target) {
					return target.getEffectiveUnitPrice();
				}
			})
			.setNatureOverride("OrderItem.unitPrice")
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(DBMoney.fromString, DBMoney.toString)
			.setToolTip("The price for one unit of this line item")
			.build();
	}

	/**
	 * The effective pick location comes from the item's getEffectivePickLocation, alongside the
	 * raw "pickLocation" property.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getPickLocationFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Pick Location")
			.setProperty("pickLocation", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() {
				@Nullable
				@Override
				public DBString getValue(@NotNull OrderItem target) {
					return target.getEffectivePickLocation();
				}
			})
			.setToolTip("The pick location of this line item.")
			.build();
	}

	/**
	 * Combines an explicit accessor, an effective getter and a validator that delegates to
	 * CoreOrderItemService.isUnitWeightValid. The editor works on Strings. Both transformers are
	 * built with the weight units read from Preferences each time this method runs, and the String
	 * conversion is given "<not set>" as its second argument.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBWeight> getUnitWeightFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Unit Weight")
			.setProperty("unitWeight", DBWeight.class, new ValueAccessor<DBWeight, OrderItem>() {
				@Override
				public void setValue(@NotNull OrderItem i, @NotNull DBWeight value) {
					i.setUnitWeight(value);
				}

				@NotNull
				@Override
				public DBWeight getValue(@NotNull OrderItem i) {
					return i.getUnitWeight();
				}
			})
			.setEffectiveGetter(new ValueGetter<DBWeight, OrderItem>() {
				@Nullable
				@Override
				public DBWeight getValue(@NotNull OrderItem i) {
					return i.getEffectiveUnitWeight();
				}
			})
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(
				new DBWeight.FromString(Preferences.getInstance().getWeightUnits()),
				new DBWeight.ToString(Preferences.getInstance().getWeightUnits(), "<not set>")
			)
			.validates(new Predicate<OrderItem>() {
				@Override
				public boolean apply(@Nullable OrderItem i) {
					return CoreOrderItemService.isUnitWeightValid(i);
				}
			})
			.setToolTip("The weight of one unit of this line item")
			.build();
	}

	/**
	 * The bound property is "aQuantity" while the nature override names "OrderItem.quantity". The
	 * DBInt is edited as a String, parsed by DBInt.fromString and formatted by a DBInt.ToString
	 * given "<not set>".
	 */
	@NotNull
	public static FieldDescription getQuantityFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Quantity")
			.setProperty("aQuantity", DBInt.class)
			.setNatureOverride("OrderItem.quantity")
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(DBInt.fromString, new DBInt.ToString("<not set>"))
			.setToolTip("The number of units in this line item")
			.build();
	}

	/**
	 * Takes a copy of the unit weight description and changes only its display name, appending the
	 * current units abbreviation. For example, an abbreviation of "kg" gives "Imported Unit Weight
	 * (kg)".
	 */
	@NotNull
	public static FieldDescription getImportedUnitWeightFieldDescription() {
		return getUnitWeightFieldDescription()
			.copy()
			.setDisplayName("Imported Unit Weight ("+Preferences.getInstance().getWeightUnits().getAbbreviation()+")")
			.build();
	}

	/**
	 * The effective origin country code is computed by CoreOrderItemService, as are the effective
	 * values of the customs fields that follow.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getOriginCountryCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Origin Country Code (ex. US)")
			.setProperty("originCountryCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveOriginCountryCode(target); } })
			.setToolTip("Code of the country in which the good was manufactured, produced, or grown")
			.build();
	}

	@NotNull
	public static FieldDescription<OrderItem, DBBoolean> getJointProductionFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Joint Production")
				.setProperty("jointProduction", DBBoolean.class)
				.setEffectiveGetter(new ValueGetter<DBBoolean, OrderItem>() { @Nullable @Override public DBBoolean getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveJointProduction(target); } })
				.setToolTip("Indicates that the product is a joint production of several countries")
				.build();
	}

	@NotNull
	public static FieldDescription<OrderItem, DBString> getCommodityCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Commodity Code")
			.setProperty("commodityCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveCommodityCode(target); } })
			.setToolTip("6-to-15-alphanumeric commodity code. Customs uses this code to determine what duties should be assessed on the commodity.")
			.build();
	}

	/**
	 * The editor offers exactly two values, "NC" and "NO". DBString.of() with no argument is
	 * passed as the second setOptions argument and false as the third.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getNetcostCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Netcost Code")
			.setProperty("netcostCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveNetcostCode(target); } })
			.setOptions(new Object[]{DBString.of("NC"), DBString.of("NO")}, DBString.of(), false)
			.setToolTip("Specifies if the good is subject to a regional value content (RVC) requirement.")
			.build();
	}

	/**
	 * The begin date is stored as a DBLong but edited with a Date editor value class, and no
	 * transformers are set here.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBLong> getNetcostBeginDateFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Netcost Begin Date")
			.setProperty("netcostBeginDate", DBLong.class)
			.setEffectiveGetter(new ValueGetter<DBLong, OrderItem>() { @Nullable @Override public DBLong getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveNetcostBeginDate(target); } })
			.setEditorValueClass(Date.class)
			.setToolTip("Begin date of the regional value content date range.")
			.build();
	}

	/**
	 * Mirrors the begin date: a DBLong property edited as a Date.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBLong> getNetcostEndDateFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Netcost End Date")
			.setProperty("netcostEndDate", DBLong.class)
			.setEffectiveGetter(new ValueGetter<DBLong, OrderItem>() { @Nullable @Override public DBLong getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveNetcostEndDate(target); } })
			.setEditorValueClass(Date.class)
			.setToolTip("End date of the regional value content date range.")
			.build();
	}

	/**
	 * The options are the array from NaftaProducerInfoCode.values, with null passed as the second
	 * setOptions argument.
	 */
	@NotNull
	public static FieldDescription<OrderItem, NaftaProducerInfoCode> getProducerInfoCodeOptionFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Producer Info")
			.setProperty("producerInfoCodeOption", NaftaProducerInfoCode.class)
			.setEffectiveGetter(new ValueGetter<NaftaProducerInfoCode, OrderItem>() { @Override @Nullable public NaftaProducerInfoCode getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveProducerInfoCodeOption(target); } })
			.setOptions(NaftaProducerInfoCode.values.array(), null, false)
			.setToolTip("Information about the producer")
			.build();
	}

	/**
	 * The options are PreferenceCriteriaCode.domain, the codes "A" through "F".
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getPreferenceCriteriaCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Preference Criteria Code")
			.setProperty("preferenceCriteriaCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Override @Nullable public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectivePreferenceCriteriaCode(target); } })
			.setOptions(PreferenceCriteriaCode.domain, DBString.of(), false)
			.setToolTip("Preference criteria code")
			.build();
	}

	@NotNull
	public static FieldDescription<OrderItem, DBString> getScheduleBCommodityCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("ScheduleB Commodity Code")
			.setProperty("scheduleBCommodityCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Override @Nullable public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveScheduleBCommodityCode(target); } })
			.setToolTip("A unique 10-digit commodity classification code for the item being exported. (To classify a commodity, you may use the following web page: http://www.census.gov/foreign-trade/schedules/b/).")
			.build();
	}

	/**
	 * Labels and values are passed as parallel arrays, so the label at each index is shown for the
	 * value at the same index: "D: Domestic" for "D", "F: Foreign" for "F", "M: Foreign Military"
	 * for "M". Reordering one array without the other mislabels the codes.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getExportTypeCodeFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Export Type Code")
			.setProperty("exportTypeCode", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Override @Nullable public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveExportTypeCode(target); } })
			.setOptions(new String[]{"D: Domestic", "F: Foreign", "M: Foreign Military"}, new Object[]{DBString.of("D"), DBString.of("F"), DBString.of("M")}, DBString.of(), false)
			.setToolTip("Code indicating " + "Domestic: Exports that have been produced, manufactured, or grown in the United States or Puerto Rico. This includes imported merchandise which has been enhanced in value or changed from the form in which imported by further manufacture or processing in the United States or Puerto Rico. " + "Foreign: Merchandise that has entered the United States and is being exported again in the same condition as when imported. " + "Foreign Military: Exported merchandise that is sold under the foreign military sales program")
			.build();
	}

	/**
	 * The effective condition is computed by CoreOrderItemService.
	 */
	@NotNull
	public static FieldDescription<OrderItem, DBString> getConditionFieldDescription() {
		return FieldDescription.builder()
			.setDisplayName("Condition")
			.setProperty("condition", DBString.class)
			.setEffectiveGetter(new ValueGetter<DBString, OrderItem>() { @Nullable @Override public DBString getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveCondition(target); } } )
			.setToolTip("Condition of this item. E.g.: New, Used etc.")
			.build();
	}

	/**
	 * The enabled predicate returns false for every item, including null. The stored DBLong
	 * timestamp is shown through a Date editor value class.
	 */
	@NotNull
	public static FieldDescription getCreatedAtFieldDescription() {
		return FieldDescription.builder()
			.setEnabled(new Predicate<OrderItem>() {
				@Override
				public boolean apply(@Nullable OrderItem i) {
					return false;
				}
			})
			.setDisplayName("Created At")
			.setProperty("createdAt", DBLong.class)
			.setEffectiveGetter(new ValueGetter<DBLong, OrderItem>() { @Nullable @Override public DBLong getValue(@NotNull OrderItem target) { return CoreOrderItemService.getEffectiveCreatedAt(target); } })
			.setEditorValueClass(Date.class)
			.setToolTip("Date this item was created at.")
			.build();
	}

	/**
	 * Package-private list of three descriptions built by their own factory calls, separately from
	 * the entries in allFields.
	 */
	final static FieldDescription[] invoiceRequiredFields =
			{
					getDescriptionFieldDescription(),
					getUnitPriceFieldDescription(),
					getOriginCountryCodeFieldDescription(),
			};

	/**
	 * Twenty descriptions in display order. The imported variant is used here instead of the plain
	 * unit weight description, so its display name carries the units abbreviation read when this
	 * class was initialized.
	 */
	public static final FieldDescription[] allFields =
		{
			getPartNumberFieldDescription(), getItemIdFieldDescription(),
			getQuantityFieldDescription(),
			getUnitPriceFieldDescription(), getImportedUnitWeightFieldDescription(),
			getPickLocationFieldDescription(),
			getDescriptionFieldDescription(),
			getUrlFieldDescription(),
			getOriginCountryCodeFieldDescription(), getJointProductionFieldDescription(), getCommodityCodeFieldDescription(),
			getNetcostCodeFieldDescription(), getNetcostBeginDateFieldDescription(), getNetcostEndDateFieldDescription(), getProducerInfoCodeOptionFieldDescription(), getPreferenceCriteriaCodeFieldDescription(),
			getScheduleBCommodityCodeFieldDescription(), getExportTypeCodeFieldDescription(),
			getConditionFieldDescription(),
			getCreatedAtFieldDescription()
		};
}
