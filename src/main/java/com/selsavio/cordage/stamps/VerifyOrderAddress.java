/*
 * Checks one order address against the Stamps address-cleansing service. verify runs local checks,
 * calls the service, rejects a bad city/state/zip combination and records any ZIP difference as a
 * pending correction. Unless bypassUpdate is set, it also requires a full address match and an
 * address-line-1 match. The other public getters read the response stored by verify, so before
 * verify they report null, no correction or no match.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.ZipCode;
import com.selsavio.cordage.plugins.OrderAddressCorrection;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.cordage.stamps.ws.CleanseAddressResponse;
import com.selsavio.cordage.stamps.ws.StampsAddress;
import com.selsavio.cordage.stamps.ws.StampsWebservice;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressFieldDescriptions;
import com.selsavio.orders.OrderAddressService;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class VerifyOrderAddress {
    private static Logger log = Logger.getLogger(VerifyOrderAddress.class);

    private final StampsShipModule stampsShipModule;
    private final Order order;
    private final OrderAddress orderAddress;
    private final boolean bypassUpdate;
    /**
     * Defaults to false, so the missing-field check runs only when it is turned on before verify.
     */
    private boolean doCheckForEmptyFields;
    private CleanseAddressResponse cleanseResponse;
    private static final String CITY_STATE_ZIP_COMBINATION_INVALID = "City/State/Zip combination invalid.";
    private OrderAddressCorrection zipCorrection;
    /**
     * Defaults to true, which leaves the ZIP out of the missing-field check unless a caller clears
     * it.
     */
    private boolean dontCheckZip = true;

    public VerifyOrderAddress(StampsShipModule stampsShipModule, Order order, OrderAddress orderAddress, boolean bypassUpdate ) {
        this.stampsShipModule = stampsShipModule;
        this.order = order;
        this.orderAddress = orderAddress;
        this.bypassUpdate = bypassUpdate;
    }

    public OrderAddress getOrderAddress() {
        return orderAddress;
    }

    public void setDoCheckForEmptyFields(boolean doCheckForEmptyFields) {
        this.doCheckForEmptyFields = doCheckForEmptyFields;
    }

    public void setDontCheckZip(boolean dontCheckZip) {
        this.dontCheckZip = dontCheckZip;
    }

    public void verify() throws StampsException, OrderAddressVerifyError {
        checkForEmptyFields();

        // For US or Canada, a non-empty state longer than two characters is rejected. "Ohio" (4
        // characters) fails and "OH" passes. An empty state passes here and is caught only by the
        // optional missing-field check.
        if ((OrderAddressService.getCountry(orderAddress).isUS() || OrderAddressService.getCountry(orderAddress).isCanada())
                && (OrderAddressService.getStateAbbreviated(orderAddress).isNotEmpty() && OrderAddressService.getStateAbbreviated(orderAddress).toString().length() > 2)) {
            throw new OrderAddressVerifyError(String.format("State '%s' is unknown or invalid.", OrderAddressService.getStateAbbreviated(orderAddress)));
        }

        // Lines longer than 50 characters are rejected locally, before any service call.
        if( (orderAddress.getAddress1() != null && orderAddress.getAddress1().length() > 50) || (orderAddress.getAddressApt() != null && orderAddress.getAddressApt().length() > 50))
            throw new OrderAddressVerifyError("Address line should not be longer then 50 characters.");

        doCleanseAddress();
        if (cleanseResponse == null) {
            throw new OrderAddressVerifyError("Failed to validate address.");
        }

        if (!isCityStateZipOk()) {
            throw new OrderAddressVerifyError(CITY_STATE_ZIP_COMBINATION_INVALID);
        }

        // ZIP corrections are recorded even when bypassUpdate skips the stricter match checks
        // below.
        checkZipCodeCorrection();

        if (advancedAddressValidation()) {
            advanced();
        }
    }

    private Boolean isCityStateZipOk() {
         if( cleanseResponse != null ) {
             return cleanseResponse.getIsCityStateZipOK();
         } else return false;
    }

    private void checkForEmptyFields() throws OrderAddressVerifyError {
        if( doCheckForEmptyFields ) checkEmptyFields();
    }

    /**
     * The full-address mismatch is checked first and flagged as a don't-match error. The line-1
     * mismatch is flagged as needing review.
     */
    private void advanced() throws OrderAddressVerifyError {
        if( !isAddressMatch() ) {
            throw new OrderAddressVerifyError( "The address is ambiguous, missing required information, or doesn't exist. Manually review the address and ensure it is correct." ).setAddressDontMatchError();
        }
        checkAddress1Match();
    }

    private Boolean isAddressMatch() {
        if( cleanseResponse != null ) {
            return cleanseResponse.getIsAddressMatch();
        } else return false;
    }


    private void checkAddress1Match() throws OrderAddressVerifyError {
        if( !isAddress1Match() ) {
            throw new OrderAddressVerifyError( "Address 1 Line don't match with USPS compliant version." ).setReviewNeeded();
        }
    }

    public boolean isAddress1Match() {
        return isAddress1Match( getCleansedStampsAddress() );
    }

    private boolean advancedAddressValidation() {
        return !bypassUpdate;
    }

    /**
     * Cubic mode is chosen when the order's effective ship type equals "Flat Rate Select",
     * ignoring case. AxisFaults are converted and rethrown as verify errors. A StampsException is
     * turned into a verify error only when its message contains "address" in any case; otherwise
     * it propagates unchanged.
     */
    private void doCleanseAddress() throws StampsException, OrderAddressVerifyError {
        boolean isCubic = CoreOrderService.getEffectiveShipType(order).equalsIgnoreCase(StampsShipType.SERVICE_TYPE_CUBIC.getName());
        try {
            cleanseResponse = stampsShipModule.getStampsWebServiceInstance(isCubic, stampsShipModule.getStampsAccount()).cleanseAddress(orderAddress);
        } catch (AxisFault e) {
            log.error(e, e);
            StampsException se = Fault.toStampsException(e, order, null, stampsShipModule);
            throw new OrderAddressVerifyError("Address validation error: " + se.getMessage());
        } catch (StampsException e) {
            if( e.getMessage().toLowerCase().contains("address") ) {
                log.error( "Failed to verify address " +orderAddress, e);
                throw new OrderAddressVerifyError("Address validation failed: " + e.getMessage());
            } else {
                throw e;
            }
        }
    }

    /**
     * Compares the trimmed original ZIP with the cleansed ZIP+4 string. A correction is stored
     * only when the cleansed value is non-empty and differs. The correction does nothing until a
     * caller invokes apply. An empty original shows as "<empty>" in its message.
     */
    private void checkZipCodeCorrection() {
        final StampsAddress cleansedStampsAddress = getCleansedStampsAddress();
        if( cleansedStampsAddress == null ) return;
        final String originalZip = orderAddress.getZip().toString().trim();

        final String cleansedZip = ZipCode.fromZipPlusFour(
                cleansedStampsAddress.getZIPCode(),
                cleansedStampsAddress.getZIPCodeAddOn()).toString();

        if( DBString.of( cleansedZip ).isNotEmpty() && !originalZip.equals(cleansedZip) ) {
            zipCorrection = new OrderAddressCorrection(){
                @Override
                public void apply(OrderAddress address) {
                    address.setZip(DBString.of(cleansedZip));
                }

                @Override
                public String getMessage() {
                    return String.format( "zip code correction from %s to %s", originalZip.isEmpty() ? "<empty>" : originalZip, cleansedZip);
                }
            };
        }
    }

    public boolean hasZipCodeCorrection() {
        return zipCorrection != null;
    }

    public OrderAddressCorrection getZipCorrection() { return zipCorrection; }

    @Nullable
    public OrderAddress getCleansedOrderAddress() {
        StampsAddress cleansedStampsAddress = getCleansedStampsAddress();
        if( cleansedStampsAddress == null ) return null;

        OrderAddress cleansedAddress = cleansedStampsAddress.toOrderAddress();
        cleansedAddress.setEmail(orderAddress.getEmail());
        cleansedAddress.setResidential(OrderAddressService.getEffectiveResidential(orderAddress));
        return cleansedAddress;
    }

    private StampsAddress getCleansedStampsAddress() {
        if( cleanseResponse != null ) return cleanseResponse.getAddress();
        return null;
    }

    private boolean isAddress1Match( StampsAddress stampsAddress ) {
        String[] addressKeywords = StampsWebservice.getAddressKeywords(orderAddress.getAddress1().toString());
        String updatedAddress1 = stampsAddress != null ? stampsAddress.getAddress1() : "";
        boolean success = true;
        for( String addressKeyword : addressKeywords ) {
            String keyword = addressKeyword.toUpperCase();
            if( !updatedAddress1.contains(keyword) ) {
                success = false;
                break;
            }
        }
        return success;
    }

    private void checkEmptyFields() throws OrderAddressVerifyError{
        ArrayList<FieldDescription> emptyFields = new ArrayList<>();
        addFieldNameIfEmpty(orderAddress.getNameFirst(), OrderAddressFieldDescriptions.nameFirstFieldDescription, emptyFields);
        addFieldNameIfEmpty(orderAddress.getNameLast(), OrderAddressFieldDescriptions.nameLastFieldDescription, emptyFields);
        addFieldNameIfEmpty(orderAddress.getCity(), OrderAddressFieldDescriptions.cityFieldDescription, emptyFields);
        if( OrderAddressService.getCountry(orderAddress).isUS() || OrderAddressService.getCountry(orderAddress).isCanada() ) {
            addFieldNameIfEmpty(orderAddress.getState(), OrderAddressFieldDescriptions.stateFieldDescription, emptyFields);
        }
        if( !dontCheckZip ) {
            addFieldNameIfEmpty(orderAddress.getZip(), OrderAddressFieldDescriptions.zipFieldDescription, emptyFields);
        }
        addFieldNameIfEmpty(DBString.of(orderAddress.getAddress1().toString("").trim()), OrderAddressFieldDescriptions.addressFieldDescription,emptyFields);
        if (emptyFields.size() > 0) {
            throw new OrderAddressVerifyError("Missing following fields: " + CoreUtil.join(emptyFields.stream().map(x->x.getDisplayName()).collect(Collectors.toList()),", "), emptyFields.get(0).getDbColumn());
        }
    }

    public StampsAddress getEffectiveCleansedAddress() {
        return getEffectiveAddress( getCleansedStampsAddress() );
    }

    /**
     * Without bypassUpdate, the cleansed address is returned as is, which is null before verify.
     * With bypassUpdate, the original street lines are kept and only the ZIP, ZIP add-on, city,
     * state and override hash are taken from the cleansed address, when there is one.
     */
    private StampsAddress getEffectiveAddress(StampsAddress stampsAddress) {
        StampsAddress effectiveAddress;
        if (!bypassUpdate) {
            effectiveAddress = stampsAddress;
        } else {
            effectiveAddress = StampsAddress.fromOrderAddress(orderAddress);
            if( stampsAddress != null ) {
                effectiveAddress.setZIPCode(stampsAddress.getZIPCode());
                effectiveAddress.setZIPCodeAddOn( stampsAddress.getZIPCodeAddOn() );
                effectiveAddress.setCity( stampsAddress.getCity() );
                effectiveAddress.setState( stampsAddress.getState() );
                effectiveAddress.setOverrideHash( stampsAddress.getOverrideHash() );
            }
        }
        return effectiveAddress;
    }

    /**
     * Despite its parameter name, this checks any field; it adds the description when the value is
     * empty.
     */
    private void addFieldNameIfEmpty(DBString city, FieldDescription fieldDescription, ArrayList<FieldDescription> errors) {
        if (city.isEmpty()) errors.add( fieldDescription);
    }
}
