/*
 * Holds one carrier's insurance premiums in USD, split by domestic or international destination
 * and by tracking or no tracking. An instance is filled either from an XML coverage entry or from
 * a JSON object. An XML entry applies one premium to both tracking variants of a single
 * destination, while the JSON object carries all four rates separately. The nested destination
 * type keeps a registry of its DOM and INTL codes, which is used to map XML destination codes to
 * values.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrierRates {
    private String extCarrierId;
    private String carrierName;

    public static class CarrierServiceDestination extends Option {

        /**
         * Registry that each destination constructor adds itself to; the XML path resolves
         * destination codes through getByCode on it.
         */
        @NotNull public static OptionList values;

        static {
            // This must run before DOM and INTL are built, because static initializers run in
            // textual order and their constructors add to values.
            values = new OptionList();
        }

        public static CarrierServiceDestination DOM = new CarrierServiceDestination("Domestic", "DOM");
        public static CarrierServiceDestination INTL = new CarrierServiceDestination("International", "INTL");

        public CarrierServiceDestination(String description, String code) {
            super(description, code);
            values.add(this);
        }

    }

    /**
     * Each rate starts as DBMoney.of(), so the getters return a value even before any rate is set.
     */
    private DBMoney domesticTrackingRate = DBMoney.of();
    private DBMoney domesticNoTrackingRate = DBMoney.of();
    private DBMoney internationalTrackingRate = DBMoney.of();
    private DBMoney internationalNoTrackingRate = DBMoney.of();

    public CarrierRates(String extCarrierId, String carrierName) {
        this.extCarrierId = extCarrierId;
        this.carrierName = carrierName;
    }

    /**
     * Reads the carrier id and name from the coverage entry, then applies its premium to the
     * destination that the entry names.
     */
    public CarrierRates(XMLResponseSubDocument coverage) {
        this.setExtCarrierId(coverage.getOne("extCarrierId").toString(null));
        this.setCarrierName(coverage.getOne("carrierName").toString(null));
        this.setRate(coverage);
    }

    public String getExtCarrierId() {
        return extCarrierId;
    }

    public void setExtCarrierId(String extCarrierId) {
        this.extCarrierId = extCarrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public DBMoney getDomesticTrackingRate() {
        return domesticTrackingRate;
    }

    public void setDomesticTrackingRate(DBMoney domesticRate) {
        this.domesticTrackingRate = domesticRate;
    }

    public DBMoney getInternationalTrackingRate() {
        return internationalTrackingRate;
    }

    public void setInternationalTrackingRate(DBMoney internationalRate) {
        this.internationalTrackingRate = internationalRate;
    }

    public DBMoney getDomesticNoTrackingRate() {
        return domesticNoTrackingRate;
    }

    public void setDomesticNoTrackingRate(DBMoney domesticNoTrackingRate) {
        this.domesticNoTrackingRate = domesticNoTrackingRate;
    }

    public DBMoney getInternationalNoTrackingRate() {
        return internationalNoTrackingRate;
    }

    public void setInternationalNoTrackingRate(DBMoney internationalNoTrackingRate) {
        this.internationalNoTrackingRate = internationalNoTrackingRate;
    }

    /**
     * One premium fills both the tracking and the no-tracking rate of the chosen destination; any
     * destination other than DOM or INTL, null included, throws IllegalArgumentException.
     */
    public void setRate(DBMoney rate, CarrierServiceDestination destinationType) {
        if (CarrierServiceDestination.DOM.equals(destinationType)){
            setDomesticTrackingRate(rate);
            setDomesticNoTrackingRate(rate);
        } else if (CarrierServiceDestination.INTL.equals(destinationType)) {
            setInternationalTrackingRate(rate);
            setInternationalNoTrackingRate(rate);
        } else {
            throw new IllegalArgumentException("Illegal destination type: " + destinationType);
        }
    }

    /**
     * The premium text is read as USD, and the destination code is resolved through the registry
     * before the dispatch in the method above.
     */
    public void setRate(XMLResponseSubDocument coverage) {
        setRate(
                DBMoney.of(coverage.getOne("premium").toString(null), "USD"),
                (CarrierServiceDestination)CarrierServiceDestination.values.getByCode(coverage.getOne("carrierServiceDestination"))
        );
    }

    @Override
    public String toString() {
        // Shows only the tracking rates; the no-tracking rates are left out.
        return getCarrierName() + " (" + getExtCarrierId() + ") domestic: " + getDomesticTrackingRate() + " international: " + getInternationalTrackingRate();
    }

    /**
     * optString gives an empty string for a missing key, so an absent rate is parsed from empty
     * text rather than left as it was; all four rates are always overwritten.
     */
    public void setRates(JSONObject jsonRates) throws JSONException {
        String domesticTracking = jsonRates.optString("domestic");
        String domesticNoTracking = jsonRates.optString("domestic_no_tracking");
        String internationalTracking = jsonRates.optString("international");
        String internationalNoTracking = jsonRates.optString("international_no_tracking");

        this.setDomesticTrackingRate(DBMoney.fromStringWithCompatibilityForce(domesticTracking, "USD"));
        this.setDomesticNoTrackingRate(DBMoney.fromStringWithCompatibilityForce(domesticNoTracking, "USD"));
        this.setInternationalTrackingRate(DBMoney.fromStringWithCompatibilityForce(internationalTracking, "USD"));
        this.setInternationalNoTrackingRate(DBMoney.fromStringWithCompatibilityForce(internationalNoTracking, "USD"));
    }

}
