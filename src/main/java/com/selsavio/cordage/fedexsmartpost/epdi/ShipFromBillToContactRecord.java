/*
 * Renders the "K" line with the ship-from and bill-to contacts. Each phone passes through
 * digitsOnly and is written 18 wide; each email is written 50 wide. The ship-from pair comes
 * before the bill-to pair, and the line ends with CRLF. All four fields default to an empty
 * DBString, none is mandatory, and each setter returns this for chaining.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class ShipFromBillToContactRecord extends EpdiRecord {
    private DBString shipFromPhone = DBString.of();
    private DBString shipFromEmail = DBString.of();
    private DBString billToPhone = DBString.of();
    private DBString billToEmail = DBString.of();

    @NotNull
    @Override
    public String validateAndGetStringRepresenation() {
        // Numeric formatting is applied to the result of digitsOnly, not to the stored phone text.
        // Changing the order of the four fields would shift every later column.
        return "K" +
                numericWithSpaces(getShipFromPhone().digitsOnly(), 18) +
                alphaNumeric(getShipFromEmail(), 50) +
                numericWithSpaces(getBillToPhone().digitsOnly(), 18) +
                alphaNumeric(getBillToEmail(), 50) +
                "\r\n";
    }

    public DBString getShipFromPhone() {
        return shipFromPhone;
    }

    public ShipFromBillToContactRecord setShipFromPhone(DBString shipFromPhone) {
        this.shipFromPhone = shipFromPhone;
        return this;
    }

    public DBString getShipFromEmail() {
        return shipFromEmail;
    }

    public ShipFromBillToContactRecord setShipFromEmail(DBString shipFromEmail) {
        this.shipFromEmail = shipFromEmail;
        return this;
    }

    public DBString getBillToPhone() {
        return billToPhone;
    }

    public ShipFromBillToContactRecord setBillToPhone(DBString billToPhone) {
        this.billToPhone = billToPhone;
        return this;
    }

    public DBString getBillToEmail() {
        return billToEmail;
    }

    public ShipFromBillToContactRecord setBillToEmail(DBString billToEmail) {
        this.billToEmail = billToEmail;
        return this;
    }


}
