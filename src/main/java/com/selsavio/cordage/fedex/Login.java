/*
 * Combines a FedEx account's data with the integration data to build the credential objects that
 * each FedEx web-service call needs. getWebAuthenticationDetail pairs the integration CSP
 * credential with the account user credential. Each to...ClientDetail method builds a fresh
 * ClientDetail for one service binding (track, ship, open ship, rate, address validation, close)
 * from the same four values: account number, meter number, product id and product version.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.track.v9.ClientDetail;
import com.selsavio.cordage.fedex.ws.AccountData;
import com.selsavio.cordage.fedex.ws.IntegrationData;
import com.selsavio.cordage.fedex.ws.WebAuthenticationDetail;

import org.jetbrains.annotations.NotNull;

public class Login {
    public final AccountData accountData;
    public final IntegrationData integrationData;

    public Login(AccountData accountData, IntegrationData integrationData) {
        this.accountData = accountData;
        this.integrationData = integrationData;
    }

    /**
     * Builds a new detail from the current credentials on every call; nothing is cached here.
     */
    @NotNull
    public WebAuthenticationDetail getWebAuthenticationDetail() {
        return new WebAuthenticationDetail(
                integrationData.getCspCredential(),
                accountData.getUserCredential()
        );
    }

    /**
     * The imported ClientDetail is the tracking one; the other builders spell out their classes in
     * full because each binding declares its own ClientDetail with the same simple name.
     */
    public ClientDetail toTrackClientData() {
        ClientDetail cd = new ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }

    /**
     * Values are read from the public fields at call time, and each call returns a new object, so
     * the returned details share no state with each other.
     */
    public com.fedex.ws.ship.v15.ClientDetail toShipClientDetail() {
        com.fedex.ws.ship.v15.ClientDetail cd = new com.fedex.ws.ship.v15.ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }

    public com.fedex.ws.openship.v7.ClientDetail toOpenShipClientDetail() {
        com.fedex.ws.openship.v7.ClientDetail cd = new com.fedex.ws.openship.v7.ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }

    public com.fedex.ws.rate.v16.ClientDetail toRateClientDetail() {
        com.fedex.ws.rate.v16.ClientDetail cd = new com.fedex.ws.rate.v16.ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }

    public com.fedex.ws.addressvalidation.v2.ClientDetail toAddressValidationClientDetail() {
        com.fedex.ws.addressvalidation.v2.ClientDetail cd = new com.fedex.ws.addressvalidation.v2.ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }

    public com.fedex.ws.close.v3.ClientDetail toCloseClientDetail() {
        com.fedex.ws.close.v3.ClientDetail cd = new com.fedex.ws.close.v3.ClientDetail();
        cd.setAccountNumber(accountData.accountNumber);
        cd.setMeterNumber(accountData.meterNumber);
        cd.setClientProductId(integrationData.productId);
        cd.setClientProductVersion(integrationData.productVersion);
        return cd;
    }
}
