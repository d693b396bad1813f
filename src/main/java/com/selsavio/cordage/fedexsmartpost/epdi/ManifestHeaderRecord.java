/*
 * Writes the manifest header line from a manifest id, a CustomerContext and a date. All six data
 * fields are mandatory and are checked in the order written, so the first missing one throws with
 * its name.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.CustomerContext;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * "H": the manifest the file carries: manifest id 20, SmartPost customer id 20, FedEx customer number 10, hub id 5,
 * distribution center 10, USPS mailer id 9, date (yyyyMMdd, GMT) and time (HHmm, GMT) of the manifest.
 */
public class ManifestHeaderRecord extends EpdiRecord {
    @NotNull
    private final CustomerContext customer;
    @NotNull
    private final DBString manifestId;
    @NotNull
    private final Date date;

    /**
     * The date is stored rather than read while formatting; EpdiFile passes the same Date it gives
     * the transmission record, so both lines show the same moment.
     */
    public ManifestHeaderRecord(@NotNull CustomerContext customer, @NotNull DBString manifestId, @NotNull Date date) {
        this.customer = customer;
        this.manifestId = manifestId;
        this.date = date;
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        mandatory("Manifest ID", manifestId);
        mandatory("SmartPost Customer ID", customer.getSmartPostCustomerId());
        mandatory("FedEx Customer Number", customer.getFedExCustomerNumber());
        mandatory("Hub ID", customer.getHubIdentifier());
        mandatory("Distribution Center", customer.getDistributionCenter());
        mandatory("USPS Mailer ID", customer.getUspsMailerId());
        // Only the mailer id is zero-padded, so 12345 becomes "000012345". Date and time use the
        // shared GMT formats, so the day written can differ from the local day. The line is 87
        // characters before CR LF.
        return "H" +
                alphaNumeric(manifestId, 20) +
                alphaNumeric(customer.getSmartPostCustomerId(), 20) +
                alphaNumeric(customer.getFedExCustomerNumber(), 10) +
                alphaNumeric(customer.getHubIdentifier(), 5) +
                alphaNumeric(customer.getDistributionCenter(), 10) +
                numeric(customer.getUspsMailerId(), 9) +
                yyyyMMdd_GMT.format(date) +
                HHmm_GMT.format(date) +
                "\r\n";
    }
}
