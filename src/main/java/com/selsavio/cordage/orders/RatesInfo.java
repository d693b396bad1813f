package com.selsavio.cordage.orders;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * info about rates, together with a state description, errors and the original weight info.
 * all of them can be blank.
 */
public class RatesInfo {

    /**
     * Shared state instances. isPredefined recognises them by identity, because RatesInfo does not
     * override equals.
     */
    public static final RatesInfo RETRIEVING = new RatesInfo("Retrieving rates..."),
        NOT_YET_REQUESTED = new RatesInfo("Rates not yet requested"),
        WARNING = new RatesInfo("Rates warning."), ERROR = new RatesInfo("Rates error.");

    private static final RatesInfo[] predefined = { RETRIEVING, NOT_YET_REQUESTED, ERROR, WARNING };
	
	private List<Rate> rates = new ArrayList<Rate>();
	/** a predefined state description, or a specific string. */
    private String stateDescription = ""; 
    private String errors = "";
    /** the original weight of the rates. */
    private WeightRatesInfo weightInfo;
    
    
    public RatesInfo() { }

    public RatesInfo(String stateDescription){ setDescription( stateDescription ); }

    public RatesInfo(String description, String errors){
        setDescription(description);
        setErrors(errors);
    }
    public RatesInfo(@NotNull List<Rate> rates) { setRates(rates); }
    public RatesInfo(@NotNull List<Rate> rates, String errors){
        setRates(rates);
        setErrors(errors);
    }

    @NotNull
    public RatesInfo copy() {
        RatesInfo r2 = new RatesInfo();
        // The copy shares the same rates list and weight info, so adding a rate to one shows in
        // both.
        r2.rates = rates;
        r2.stateDescription = stateDescription;
        r2.errors = errors;
        r2.weightInfo = weightInfo;
        return r2;
    }

	@NotNull public List<Rate> getRates() { return rates; }
	public void setRates(@NotNull List<Rate> rates) { this.rates = rates; }

    /** returns the description which could be either a state description/error message/custom message */
    public String getDescription(){ return stateDescription; }
    public void setDescription(String stateDescription) { this.stateDescription = stateDescription; }

    public boolean isRatesAvailable() {
        return ! getRates().isEmpty();
    }

    /**
     * returns true if this is one of the predefined instances.
     */
    public boolean isPredefined() {
        for( RatesInfo predefinedOne : predefined ) {
            if( predefinedOne.equals(this) ) return true;
        }
        return false;
    }

    @Override @NotNull public String toString(){
        StringBuilder s = new StringBuilder("");
        // An empty description still adds a newline.
        if (getDescription() != null){ s.append(getDescription()).append('\n'); }
        if (isRatesAvailable()){ for( Rate rate : getRates() ){ s.append( rate.toString() ).append('\n'); } }
        return s.toString();
    }

    /**
     * adds rates from the parameter to this ones with the same ship type name and returns a new RatesInfo.
     */
    @NotNull
    public RatesInfo add(@NotNull RatesInfo rates2){
        // The result holds only the summed rates. Description, errors and weight info stay at
        // their defaults.
        RatesInfo result = new RatesInfo();
        for( Rate rate1 : this.getRates() ) {
            for( Rate rate2 : rates2.getRates() ) {
                // Pairs are matched by ship type name, but Rate.add then needs equal ship types
                // and throws if they differ. Several rates sharing a name produce one sum for each
                // pair.
                if( rate1.getShipType().getName().equals(rate2.getShipType().getName())){
                    result.getRates().add(rate1.add(rate2));
                }
            }
        }
        return result;
    }
    
    public void setWeightInfo(WeightRatesInfo weightInfo) { this.weightInfo = weightInfo; }
    public WeightRatesInfo getWeightInfo() { return weightInfo; }

    @NotNull public RatesInfo setErrors(String errors) {
        this.errors = errors;
        return this;
    }
    public String getErrors() {
        return errors;
    }
    public void clearErrors(){ setErrors(""); }
    public boolean hasErrors(){
        return getErrors() != null && ! getErrors().isEmpty();
    }

    /**
     * inserts the rate after the one with the given shipType, otherwise at the end.
     */
    public void insertRateAfter(@Nullable Rate rate, @NotNull ShipType shipType) {
        if (rate == null) return;
        // The index of the first rate with the given ship type, or the list size if there is none.
        // For example, in [A, B, C] a match on B inserts at 2, a match on C appends, and no match
        // also appends.
        int insertAfterIndex = 0;
        for( Rate r : getRates() ) {
            if( shipType.equals(r.getShipType()) ) break;
            insertAfterIndex++;
        }
        int index = insertAfterIndex+1;
        if( index >= getRates().size() ) {
            getRates().add(rate);
        }
        else getRates().add(index, rate);
    }

}
