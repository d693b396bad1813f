/*
 * Renders the "M" recipient contact line. The phone passes through digitsOnly into an 18-wide
 * numericWithSpaces field, the email goes into a 50-wide field, and the line ends with CRLF.
 * Nothing is validated, so rendering never throws IncompleteDataException.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class RecipientContactRecord extends EpdiRecord {
    private DBString phone = DBString.of();
    private DBString email = DBString.of();

    @NotNull
    @Override
    public String validateAndGetStringRepresenation() {
        return "M" +
                numericWithSpaces(getPhone().digitsOnly(), 18) +
                alphaNumeric(getEmail(), 50) +
                "\r\n";
    }

    /**
     * Returns this so calls can be chained, as PackageRecords does.
     */
    public RecipientContactRecord setPhone(DBString phone) {
        this.phone = phone;
        return this;
    }

    public DBString getPhone() {
        return phone;
    }

    public RecipientContactRecord setEmail(DBString email) {
        this.email = email;
        return this;
    }

    public DBString getEmail() {
        return email;
    }
}
