/*
 * Checks OrderAddressService.getStateAbbreviated through a helper that builds an address from only
 * a country and a state.
 */
package com.selsavio.orders;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * State names become postal abbreviations by the address's country; unknown names stay as they are.
 */
public class OrderAddressServiceTest {

    /**
     * Only the country and the state are set, and the result is compared through its toString.
     */
    private static String abbreviated(String country, String state) {
        OrderAddress address = new OrderAddress();
        address.setCountryString(DBString.of(country));
        address.setState(DBString.of(state));
        return OrderAddressService.getStateAbbreviated(address).toString();
    }

    @Test
    public void statesAbbreviatedByCountry() {
        // The lower-case "texas" still gives TX; the Quebec lines show that the same name depends
        // on the country.
        assertEquals("TX", abbreviated("US", "texas"));
        assertEquals("QC", abbreviated("CA", "Quebec"));
        assertEquals("Quebec", abbreviated("US", "Quebec"));
        assertEquals("Bavaria", abbreviated("DE", "Bavaria"));
    }
}
