/*
 * Holds the stored fields of an order line item, such as description, quantity, price, weight,
 * pick location and customs codes, as DB wrapper values that each start as an empty wrapper from
 * of(). Each setter that assigns a field follows the same order: it compares the old and new
 * values with Guava's null-safe Objects.equal and returns early when they match. Otherwise it
 * passes the property name, old value and new value to the inherited willSet, and only then
 * assigns the field. Some setters add extra rules. setAQuantity filters small quantities, and
 * setProducerInfoCode validates codes against NaftaProducerInfoCode.values.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The self-referencing type parameter T lets the inherited model-entry base work with the concrete
 * subclass type rather than with this abstract class.
 */
public abstract class OrderItemBase<T extends OrderItemBase<T>> extends OrderBoxDatabaseModelEntry<T>{

	@NotNull
	private DBString description = DBString.of();
	private DBString taxable = DBString.of();
	private DBInt quantity = DBInt.of();
	private DBString itemid = DBString.of();
	@NotNull
	private DBString partNumber = DBString.of();
	@NotNull
	private DBMoney unitPrice = DBMoney.of();
	
	@NotNull
	private DBString url = DBString.of();
	@NotNull
	private DBString pickLocation = DBString.of() ;
	@NotNull
	private DBWeight unitWeight = DBWeight.of();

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
	private DBString producerInfoCode =  DBString.of();

    @NotNull
	private DBString preferenceCriteriaCode = DBString.of();

    @NotNull
	private DBString scheduleBCommodityCode = DBString.of();

    @NotNull
	private DBString exportTypeCode = DBString.of();

    private DBString condition = DBString.of();

    private DBLong createdAt = DBLong.of();
	
	public void setDescription(@NotNull DBString description){
        // A null description throws NullPointerException here, before willSet is called, so no
        // change is reported and the field keeps its value.
        Preconditions.checkNotNull(description);
        // An equal value returns without calling willSet, so assigning the current value again
        // records no change.
        if(Objects.equal(this.description, description)) return;
		willSet("description", this.description, description);
		this.description = description;
	}
	
	@NotNull
	public DBString getDescription() {
		return description;
	}

    /**
     * There is no null check here. Objects.equal treats two nulls as equal, and a null that
     * differs from the current value is passed to willSet and stored.
     */
    public void setTaxable(DBString taxable){
        if(Objects.equal(this.taxable, taxable)) return;
		willSet("taxable", this.taxable, taxable);
		this.taxable = taxable;
    }

	public DBString getTaxable() {
		return taxable;
	}

	public void setQuantity(DBInt quantity){
        if(Objects.equal(this.quantity, quantity)) return;
		willSet("quantity", this.quantity, quantity);
		this.quantity = quantity;
    }
    
    @NotNull
	public DBInt getQuantity() {
    	return quantity;
    }

    /**
     * sets the quantity only if it is at least one; smaller values are ignored.
     */
    public void setAQuantity(@NotNull DBInt quantity){
        // For example, 3 is passed on to setQuantity, while 0 or -2 leave the current quantity
        // untouched. setQuantity still skips willSet when 3 is already the stored value.
        if (quantity.intValue(0) >= 1){
            this.setQuantity(quantity);
        }
    }

    /**
     * Only forwards to getQuantity, so setAQuantity and getAQuantity form a getter and setter pair
     * over the same field.
     */
    public DBInt getAQuantity(){
        return getQuantity();
    }

	public void setItemId(DBString id){
        if(Objects.equal(itemid, id)) return;
		// The property name reported to willSet is "itemId", while the field is spelled itemid.
		willSet("itemId", itemid, id);
		itemid = id;
	}

    public DBString getItemId(){
        return itemid;
    }

	public void setPartNumber(@NotNull DBString code){
        Preconditions.checkNotNull(code);
        // This runs after checkNotNull, so a null code throws before the comparison is made and
        // before willSet is called.
        if(Objects.equal(partNumber, code)) return;
		willSet("partNumber", partNumber, code);
		partNumber = code;
	}
	
	@NotNull
	public DBString getPartNumber() {
		return partNumber;
	}

	public void setUnitPrice(@NotNull DBMoney unitPrice){
        if(Objects.equal(this.unitPrice, unitPrice)) return;
		willSet("unitPrice", this.unitPrice, unitPrice);
		this.unitPrice = unitPrice;
	}
	
	@NotNull
	public DBMoney getUnitPrice() {
		return unitPrice;
	}

    public void setUrl(@NotNull DBString url){
        if(Objects.equal(this.url, url)) return;
        willSet("url", this.url, url);
        this.url = url;
    }

    @NotNull
    public DBString getUrl() {
        return url;
    }

    @NotNull  public DBString getPickLocation() { return pickLocation; }
	public void setPickLocation(@NotNull DBString nPick) {
        if(Objects.equal(pickLocation, nPick)) return;
		willSet("pickLocation", pickLocation, nPick);
		pickLocation=nPick;
	}

	public void setUnitWeight(@NotNull DBWeight nW) {
        if(Objects.equal(unitWeight, nW)) return;
        // checkNotNull runs while willSet's arguments are being evaluated. A null weight therefore
        // fails the equality test against the non-null current weight and then throws before
        // willSet runs, leaving unitWeight unchanged.
        willSet("unitWeight", unitWeight, Preconditions.checkNotNull(nW));
        unitWeight = nW;
    }
    
    
    @NotNull
	public DBWeight getUnitWeight() {
		return unitWeight;
	}

    // =========================== Custom Declaration Fields ================================== //

    @NotNull
    public DBString getOriginCountryCode() {
        return originCountryCode;
    }

    public void setOriginCountryCode(@NotNull DBString originCountryCode) {
        if(Objects.equal(this.originCountryCode, originCountryCode)) return;
		willSet("originCountryCode", this.originCountryCode, originCountryCode);
        this.originCountryCode = originCountryCode;
    }

    @NotNull
    public DBBoolean getJointProduction() {
        return jointProduction;
    }

    public void setJointProduction(@NotNull DBBoolean jointProduction) {
        if(Objects.equal(this.jointProduction, jointProduction)) return;
        willSet("jointProduction", this.jointProduction, jointProduction);
        this.jointProduction = jointProduction;
    }

    @NotNull
    public DBString getCommodityCode() {
        return commodityCode;
    }

    public void setCommodityCode(@NotNull DBString commodityCode) {
        if(Objects.equal(this.commodityCode, commodityCode)) return;
        willSet("commodityCode", this.commodityCode, commodityCode);
        this.commodityCode = commodityCode;

    }

    @NotNull
    public DBString getNetcostCode() {
        return netcostCode;
    }

    public void setNetcostCode(@NotNull DBString netCostCode) {
        // The unqualified netcostCode on the left is the field, and netCostCode is the parameter;
        // the two names differ only in letter case.
        if (Objects.equal(netcostCode, netCostCode)) return;
        willSet("netcostCode", netcostCode, netCostCode);
        this.netcostCode = netCostCode;
    }

    @NotNull
    public DBLong getNetcostBeginDate() {
        return netcostBeginDate;
    }

    public void setNetcostBeginDate(@NotNull DBLong netcostBeginDate) {
        if(Objects.equal(this.netcostBeginDate, netcostBeginDate)) return;
        willSet("netcostBeginDate", this.netcostBeginDate, netcostBeginDate);
        this.netcostBeginDate = netcostBeginDate;
    }

    @NotNull
    public DBLong getNetcostEndDate() {
        return netcostEndDate;
    }

    public void setNetcostEndDate(@NotNull DBLong netcostEndDate) {
        if(Objects.equal(this.netcostEndDate, netcostEndDate)) return;
        willSet("netcostEndDate", this.netcostEndDate, netcostEndDate);
        this.netcostEndDate = netcostEndDate;
    }

    @NotNull
    public DBString getProducerInfoCode() {
        return producerInfoCode;
    }

    public void setProducerInfoCode(@NotNull DBString producerInfoCode) {
        // An empty code skips the lookup, so clearing the field is allowed. A non-empty code that
        // getByCode cannot resolve throws IllegalArgumentException. Because this check runs before
        // the equality test, it throws even when the same invalid code is already stored.
        if(!producerInfoCode.isEmpty() && NaftaProducerInfoCode.values.getByCode(producerInfoCode) == null)
            throw new IllegalArgumentException("Invalid Producer Info Code " + producerInfoCode.toString(""));
        if(Objects.equal(this.producerInfoCode, producerInfoCode)) return;
        willSet("producerInfoCode", this.producerInfoCode, producerInfoCode);
        this.producerInfoCode = producerInfoCode;
    }

    @Nullable
    public NaftaProducerInfoCode getProducerInfoCodeOption(){
        // Resolves the stored code through NaftaProducerInfoCode.values.getByCode and returns null
        // when no entry matches.
        return NaftaProducerInfoCode.values.getByCode(getProducerInfoCode());
    }
    public void setProducerInfoCodeOption(@Nullable NaftaProducerInfoCode producerInfoCode){
        // A null option is wrapped as DBString.of(null). Both a null and a non-null option then
        // pass through the same validation and change check in setProducerInfoCode.
        setProducerInfoCode(DBString.of(producerInfoCode != null ? producerInfoCode.code : null));
    }

    @NotNull
    public DBString getPreferenceCriteriaCode() {
        return preferenceCriteriaCode;
    }

    public void setPreferenceCriteriaCode(@NotNull DBString preferenceCriteriaCode) {
        if(Objects.equal(this.preferenceCriteriaCode, preferenceCriteriaCode))
            return;
        willSet("preferenceCriteriaCode", this.preferenceCriteriaCode, preferenceCriteriaCode);
        this.preferenceCriteriaCode = preferenceCriteriaCode;
    }

    @NotNull
    public DBString getScheduleBCommodityCode() {
        return scheduleBCommodityCode;
    }

    public void setScheduleBCommodityCode(@NotNull DBString scheduleBCommodityCode) {
        if(Objects.equal(this.scheduleBCommodityCode, scheduleBCommodityCode))
            return;
        willSet("scheduleBCommodityCode", this.scheduleBCommodityCode, scheduleBCommodityCode);
        this.scheduleBCommodityCode = scheduleBCommodityCode;
    }

    @NotNull
    public DBString getExportTypeCode() {
        return exportTypeCode;
    }

    public void setExportTypeCode(@NotNull DBString exportTypeCode) {
        if(Objects.equal(this.exportTypeCode, exportTypeCode))
            return;
        willSet("exportTypeCode", this.exportTypeCode, exportTypeCode);
        this.exportTypeCode = exportTypeCode;
    }

    public DBString getCondition() {
        return condition;
    }

    public void setCondition(DBString condition){
        if(Objects.equal(this.condition, condition)) return;
        willSet("condition", this.condition, condition);
        this.condition = condition;
    }

    public DBLong getCreatedAt(){
        return createdAt;
    }

    public void setCreatedAt(DBLong createdAt){
        if(Objects.equal(this.createdAt, createdAt)) return;
        willSet("createdAt", this.createdAt, createdAt);
        this.createdAt = createdAt;
    }
}
