/*
 * Builds and parses a manage-account SOAP request that reuses RegisterRequest's header,
 * shipper-account XML, sending and response parsing, but sends only the account number, postal
 * code, country code and optional invoice data. Responses are read under the ManageAccountResponse
 * root, so the inherited status and shipper-account parsing work unchanged.
 */
package com.selsavio.cordage.upsonline.ws.registration;

import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;

import org.jetbrains.annotations.NotNull;

public class ManageAccountRequest extends RegisterRequest {
    public ManageAccountRequest() {
    }

    public ManageAccountRequest(UPSCredentials credentials, String accountNumber, String accountPostalCode, String accountCountryCode, UPSAccount.InvoiceData invoiceData) {
        // Address, customer username and password, and account name are passed as null, so the
        // shipper-account block never carries an AccountName tag.
        super(credentials, null, null, null, accountNumber, accountPostalCode, accountCountryCode, null, invoiceData);
    }

    @Override
    public String generateQuery() {
        return getManageAccountRequestXml();
    }

    @Override
    protected @NotNull String getResponseRootPath() {
        return "/Envelope/Body/ManageAccountResponse";
    }

    public String getManageAccountRequestXml() {
        // Unlike the register path, each required value here is rejected when it is empty as well
        // as when it is null.
        if (credentials.username == null || credentials.username.isEmpty()) {
            throw new IllegalStateException("Missing Username.");
        }

        if (credentials.password == null || credentials.password.isEmpty()) {
            throw new IllegalStateException("Missing Password.");
        }

        if (accountNumber == null || accountNumber.isEmpty()) {
            throw new IllegalStateException("Missing Account Number.");
        }

        if (accountCountryCode == null || accountCountryCode.isEmpty()) {
            throw new IllegalStateException("Missing country code.");
        }

        if (accountPostalCode == null || accountPostalCode.isEmpty()) {
            throw new IllegalStateException("Missing postal code.");
        }

        StringBuilder xml = new StringBuilder();
        xml.append(getRequestHeaderXml()).append("<soapenv:Body>\n");
        xml.append("  <ManageAccountRequest>\n");
        xml.append("    <common:Request>\n");
        xml.append("    </common:Request>\n");
        // Indent 4 places ShipperAccount inside ManageAccountRequest; the empty common:Request
        // element is still sent.
        xml.append(getShipperAccountRequestXml(4));
        xml.append("  </ManageAccountRequest>\n");
        xml.append("</soapenv:Body>\n</soapenv:Envelope>");

        return xml.toString();
    }
}
