/*
 * Renders the "#PDIV4.0" header line of a transmission. It writes the sender mailbox ID, the fixed
 * recipient FEDEXSMARTPOST, the date and time formatted by yyyyMMdd_GMT and HHmm_GMT, and the
 * total package count. Single spaces separate the parts and the line ends with CRLF. Only
 * mailBoxId is validated.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class TransmissionIdentifierRecord extends EpdiRecord {

    private DBString mailBoxId = DBString.of();
    /**
     * Unlike the other fields, this has no default, so set it before rendering. The date and the
     * time are both taken from this one value.
     */
    private Date dateAndTime;
    /**
     * Defaults to DBInt.of() and is written as a 9-wide numeric field. Nothing here counts
     * packages, so the caller must set the total.
     */
    private DBInt totalPackages = DBInt.of();

    @NotNull
    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        validate();
        return "#PDIV4.0 " +
                "FROM " +
                alphaNumeric(getMailBoxId(), 12) +
                " TO FEDEXSMARTPOST " +
                yyyyMMdd_GMT.format(getDateAndTime()) +
                " " + HHmm_GMT.format(getDateAndTime()) +
                " " + numeric(getTotalPackages(), 9) +
                "\r\n";
    }

    private void validate() throws IncompleteDataException {
        mandatory("mailBoxId", getMailBoxId());
    }


    public void setMailBoxId(DBString mailBoxId) {
        this.mailBoxId = mailBoxId;
    }

    public DBString getMailBoxId() {
        return mailBoxId;
    }

    public void setDateAndTime(Date dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public Date getDateAndTime() {
        return dateAndTime;
    }

    public void setTotalPackages(DBInt totalPackages) {
        this.totalPackages = totalPackages;
    }

    public DBInt getTotalPackages() {
        return totalPackages;
    }
}
