/*
 * Formats one address as a fixed-width EPDI line: the letter chosen by the factory, then eight
 * space-padded fields, then CR LF. The address is given after construction through setAddress.
 * Until then it is an empty OrderAddress, so validation stops at the first mandatory field.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An address: "I" the ship-from address of the file, "L" the recipient of a package. Company 35, name 35, address
 * 35, second address line 35, city 30, state 2, ZIP or postal code 10, country code 2.
 */
public class AddressRecord extends EpdiRecord {
    /**
     * Letter written first on the line; only the two factories set it, "L" for the recipient and
     * "I" for the ship-from address.
     */
    @NotNull
    private final String letter;
    @NotNull
    private final String name;
    @NotNull
    private OrderAddress address = new OrderAddress();

    private AddressRecord(@NotNull String letter, @NotNull String name) {
        this.letter = letter;
        this.name = name;
    }

    @NotNull
    public static AddressRecord recipient() {
        return new AddressRecord("L", "Recipient Address");
    }

    @NotNull
    public static AddressRecord shipFrom() {
        return new AddressRecord("I", "Ship From Address");
    }

    @NotNull
    public AddressRecord setAddress(@NotNull OrderAddress address) {
        this.address = address;
        return this;
    }

    @Nullable
    @Override
    public String getRecordName() {
        return name;
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        // A company lets the person name be empty; with neither a company nor a name, a recipient
        // throws "Recipient Address: Name is missing". Country and second address line are never
        // checked.
        if (address.getCompany().isEmpty()) {
            mandatory("Name", address.getName());
        }
        mandatory("Address", address.getAddress1());
        mandatory("City", address.getCity());
        mandatory("State", address.getState());
        mandatory("Zip", address.getZip());
        // The line is 1 + 4×35 + 30 + 2 + 10 + 2 = 185 characters before CR LF. Each value is
        // trimmed and cut to its width, so a 40-character street keeps its first 35 and a 5-digit
        // ZIP gets 5 trailing spaces.
        return letter +
                alphaNumeric(address.getCompany(), 35) +
                alphaNumeric(address.getName(), 35) +
                alphaNumeric(address.getAddress1(), 35) +
                alphaNumeric(address.getAddressApt(), 35) +
                alphaNumeric(address.getCity(), 30) +
                alphaNumeric(address.getState(), 2) +
                alphaNumeric(address.getZip(), 10) +
                alphaNumeric(DBString.of(OrderAddressService.getCountry(address).getIsoIdentifier()), 2) +
                "\r\n";
    }
}
