/*
 * Holds one part-number record as a database model entry. The static META maps table columns to
 * property names. Each property is a DB wrapper value, and its setter routes changes through
 * setIfNeeded under the property's name. The part number itself is a plain string that is checked
 * on set and announced through willSet before it changes. equals and hashCode cover the part
 * number and every wrapped field except containerId, while toString shows a short subset.
 */
package com.selsavio.cordage.data;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PartNumberData extends DatabaseModelEntry<PartNumberData> {
	/**
	 * Notification names for the creation, change and deletion of a record; each constant's value
	 * equals its own name.
	 */
	final static public String PartNumberDataDidCreateNotification = "PartNumberDataDidCreateNotification";
	final static public String PartNumberDataDidChangeNotification = "PartNumberDataDidChangeNotification";
	final static public String PartNumberDataDidDeleteNotification = "PartNumberDataDidDeleteNotification";
	public static final DatabaseModelEntryMeta<PartNumberData> META;

	static {
		// The column array and the property array are read in parallel, so index i of one names
		// the same field in the other. Both hold twenty entries: for example "code" maps to
		// partNumber and "condition_" maps to condition. Adding a field means inserting it into
		// both arrays at the same position.
		META = new DatabaseModelEntryMeta<PartNumberData>("prodid_data",
				new String[]{"id", "code", "weight", "price", "picklocation", "description", "url",
						"origin_country_code", "joint_production", "commodity_code", "netcost_code", 
						"netcost_begin_date", "netcost_end_date", "preference_criteria_code",
						"scheduleb_commodity_code", "export_type_code", "producer_info_code",
						"condition_", "created_at", "container_id"},
				new String[]{"Pk", "partNumber", "weight", "price", "pickLocation", "description", "url",
						"originCountryCode", "jointProduction", "commodityCode", "netcostCode", 
						"netcostBeginDate", "netcostEndDate", "preferenceCriteriaCode",
						"scheduleBCommodityCode", "exportTypeCode", "producerInfoCode",
						"condition", "createdAt", "containerId"},
				PartNumberData.class);
	}

	/**
	 * The only plain String field; it stays null after the no-argument constructor until
	 * setPartNumber is called.
	 */
	private String partNumber;

	/**
	 * Every wrapped field starts as its type's no-argument of() value rather than null, so the
	 * getters can return it directly.
	 */
	@NotNull
	private DBWeight weight = DBWeight.of();
	@NotNull
	private DBMoney price = DBMoney.of();
	@NotNull
	private DBString pickLocation = DBString.of();
	@NotNull
	private DBString description = DBString.of();
	@NotNull
	private DBString url = DBString.of();

	@NotNull
	private DBString originCountryCode = DBString.of();
	@NotNull
	private DBBoolean jointProduction = DBBoolean.of();
	@NotNull
	private DBString commodityCode = DBString.of();
	@NotNull
	private DBString netcostCode = DBString.of();
	@NotNull
	private DBLong netcostBeginDate = DBLong.of();
	@NotNull
	private DBLong netcostEndDate = DBLong.of();
	@NotNull
	private DBString producerInfoCode = DBString.of();
	@NotNull
	private DBString preferenceCriteriaCode = DBString.of();
	@NotNull
	private DBString scheduleBCommodityCode = DBString.of();
	@NotNull
	private DBString exportTypeCode = DBString.of();

	@NotNull
	private DBString condition = DBString.of();
	@NotNull
	private DBLong createdAt = DBLong.of();
	@NotNull
	private DBLong containerId = DBLong.of();


	/**
	 * Leaves partNumber null and every other field at its initial of() value.
	 */
	public PartNumberData() {
		
	}

	/**
	 * Goes through setPartNumber, so a null or blank part number fails here as well.
	 */
	public PartNumberData(@NotNull String partNumber) {
		this();
		setPartNumber(partNumber);
	}

	@NotNull
	public DBString getDescription() {
		return description;
	}

	public void setDescription(DBString description) {
		// The name passed to setIfNeeded matches this property's entry in META's property array;
		// the other wrapped setters follow the same pattern.
		setIfNeeded("description", description);
	}

	@NotNull
	public DBString getUrl() {
		return url;
	}

	public void setUrl(DBString url) {
		setIfNeeded("url", url);
	}

	@NotNull
	public DBString getPickLocation() {
		return pickLocation;
	}

	public void setPickLocation(DBString pickLocation) {
		setIfNeeded("pickLocation", pickLocation);
	}

	@NotNull
	public DBMoney getPrice() {
		return price;
	}

	public void setPrice(DBMoney price) {
		setIfNeeded("price", price);
	}

	@NotNull
	public DBWeight getWeight() {
		return weight;
	}

	/**
	 * Rejects only a weight that is set and compares below a zero weight in unit DMG. A weight of
	 * -1 throws IllegalArgumentException, 0 is accepted, and an unset weight skips the comparison.
	 * Unlike the other setters, it returns this for chaining.
	 */
	@NotNull
	public PartNumberData setWeight(@NotNull DBWeight weight) {
		if ( weight.isSet() && weight.compareTo(DBWeight.of("0", DBWeight.Unit.DMG)) < 0) {
			throw new IllegalArgumentException("Weight needs to be a positive number.");
		}
		setIfNeeded("weight", weight);
		return this;
	}

	public String getPartNumber() {
		return partNumber;
	}

	/**
	 * The checks use a trimmed copy, so "  " is rejected while " A1 " is stored with its spaces.
	 * An equal value returns before willSet is called, and willSet receives the old and new values
	 * before the field changes.
	 */
	public void setPartNumber(@NotNull String partNumber) {
		Preconditions.checkNotNull(partNumber);
		Preconditions.checkArgument(!partNumber.trim().equals(""), "Invalid part number '%s'.", partNumber);
		if (Objects.equal(this.partNumber, partNumber)) { return; }
		willSet("partNumber", this.partNumber, partNumber);
		this.partNumber = partNumber;
	}

	@NotNull
	public DBString getOriginCountryCode() {
		return originCountryCode;
	}

	public void setOriginCountryCode(DBString originCountryCode) {
		setIfNeeded("originCountryCode", originCountryCode);
	}

	@NotNull
	public DBBoolean getJointProduction() {
		return jointProduction;
	}

	public void setJointProduction(DBBoolean jointProduction) {
		setIfNeeded("jointProduction", jointProduction);
	}

	@NotNull
	public DBString getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(DBString commodityCode) {
		setIfNeeded("commodityCode", commodityCode);
	}

	@NotNull
	public DBString getNetcostCode() {
		return netcostCode;
	}

	public void setNetcostCode(DBString netcostCode) {
		setIfNeeded("netcostCode", netcostCode);
	}

	@NotNull
	public DBLong getNetcostBeginDate() {
		return netcostBeginDate;
	}

	public void setNetcostBeginDate(DBLong netcostBeginDate) {
		setIfNeeded("netcostBeginDate", netcostBeginDate);
	}

	@NotNull
	public DBLong getNetcostEndDate() {
		return netcostEndDate;
	}

	public void setNetcostEndDate(DBLong netcostEndDate) {
		setIfNeeded("netcostEndDate", netcostEndDate);
	}

	@NotNull
	public DBString getProducerInfoCode() {
		return producerInfoCode;
	}

	public void setProducerInfoCode(DBString producerInfoCode) {
		setIfNeeded("producerInfoCode", producerInfoCode);
	}

	@NotNull
	public DBString getPreferenceCriteriaCode() {
		return preferenceCriteriaCode;
	}

	public void setPreferenceCriteriaCode(DBString preferenceCriteriaCode) {
		setIfNeeded("preferenceCriteriaCode", preferenceCriteriaCode);
	}

	@NotNull
	public DBString getScheduleBCommodityCode() {
		return scheduleBCommodityCode;
	}

	public void setScheduleBCommodityCode(DBString scheduleBCommodityCode) {
		setIfNeeded("scheduleBCommodityCode", scheduleBCommodityCode);
	}

	@NotNull
	public DBString getExportTypeCode() {
		return exportTypeCode;
	}

	public void setExportTypeCode(DBString exportTypeCode) {
		setIfNeeded("exportTypeCode", exportTypeCode);
	}


	@NotNull
	public DBString getCondition() {
		return condition;
	}

	public void setCondition(DBString condition) {
		setIfNeeded("condition", condition);
	}

	@NotNull
	public DBLong getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(DBLong createdAt) {
		setIfNeeded("createdAt", createdAt);
	}

	@NotNull
	public DBLong getContainerId() {
		return containerId;
	}

	public void setContainerId(@Nullable DBLong containerId) {
		setIfNeeded("containerId", containerId);
	}

	/**
	 * Shows only the part number, weight, price, pick location and description.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("partNumber", partNumber)
				.add("weight", weight)
				.add("price", price)
				.add("pickLocation", pickLocation)
				.add("description", description)
				.toString();
	}

	/**
	 * Compares the exact class, then the part number and every wrapped field except containerId,
	 * so two records that differ only in their container are equal.
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PartNumberData that = (PartNumberData) o;
		return Objects.equal(this.partNumber, that.partNumber) &&
				Objects.equal(this.weight, that.weight) &&
				Objects.equal(this.price, that.price) &&
				Objects.equal(this.pickLocation, that.pickLocation) &&
				Objects.equal(this.description, that.description) &&
				Objects.equal(this.url, that.url) &&
				Objects.equal(this.originCountryCode, that.originCountryCode) &&
				Objects.equal(this.jointProduction, that.jointProduction) &&
				Objects.equal(this.commodityCode, that.commodityCode) &&
				Objects.equal(this.netcostCode, that.netcostCode) &&
				Objects.equal(this.netcostBeginDate, that.netcostBeginDate) &&
				Objects.equal(this.netcostEndDate, that.netcostEndDate) &&
				Objects.equal(this.producerInfoCode, that.producerInfoCode) &&
				Objects.equal(this.preferenceCriteriaCode, that.preferenceCriteriaCode) &&
				Objects.equal(this.scheduleBCommodityCode, that.scheduleBCommodityCode) &&
				Objects.equal(this.exportTypeCode, that.exportTypeCode) &&
				Objects.equal(this.condition, that.condition) &&
				Objects.equal(this.createdAt, that.createdAt);
	}

	@Override
	public int hashCode() {
		// Folds the same eighteen fields as equals, in the same order, with multiplier 31, so
		// equal records get equal hashes.
		int result = partNumber != null ? partNumber.hashCode() : 0;
		result = 31 * result + (weight != null ? weight.hashCode() : 0);
		result = 31 * result + (price != null ? price.hashCode() : 0);
		result = 31 * result + (pickLocation != null ? pickLocation.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (originCountryCode != null ? originCountryCode.hashCode() : 0);
		result = 31 * result + (jointProduction != null ? jointProduction.hashCode() : 0);
		result = 31 * result + (commodityCode != null ? commodityCode.hashCode() : 0);
		result = 31 * result + (netcostCode != null ? netcostCode.hashCode() : 0);
		result = 31 * result + (netcostBeginDate != null ? netcostBeginDate.hashCode() : 0);
		result = 31 * result + (netcostEndDate != null ? netcostEndDate.hashCode() : 0);
		result = 31 * result + (producerInfoCode != null ? producerInfoCode.hashCode() : 0);
		result = 31 * result + (preferenceCriteriaCode != null ? preferenceCriteriaCode.hashCode() : 0);
		result = 31 * result + (scheduleBCommodityCode != null ? scheduleBCommodityCode.hashCode() : 0);
		result = 31 * result + (exportTypeCode != null ? exportTypeCode.hashCode() : 0);
		result = 31 * result + (condition != null ? condition.hashCode() : 0);
		result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
		return result;
	}

	@NotNull
	@Override
	public DatabaseModelEntryMeta<PartNumberData> getMeta() {
		return META;
	}
}
