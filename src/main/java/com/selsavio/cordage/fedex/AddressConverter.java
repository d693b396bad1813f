/*
 * Builds a new OrderAddress from an address in the FedEx track v9 model. It copies city, state
 * code, country code, postal code and the residential flag. Street lines are spread over the first
 * address field and the apartment field.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.track.v9.Address;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.NotNull;

public class AddressConverter {

    public OrderAddress fromTrackAddress(@NotNull Address trackAddress) {
        OrderAddress address = new OrderAddress();
        address.setCity(DBString.of(trackAddress.getCity()));
        address.setStateByAbbreviation(DBString.of(trackAddress.getStateOrProvinceCode()));
        address.setCountryString(DBString.of(trackAddress.getCountryCode()));
        address.setZip(DBString.of(trackAddress.getPostalCode()));
        // When the street-line array is null or empty, address1 and the apartment field are never
        // set on the new address.
        if (trackAddress.getStreetLines() != null) {
            if (trackAddress.getStreetLines().length > 0) {
                String addr = trackAddress.getStreetLines()[0];
                address.setAddress1(DBString.of(addr));
                if (trackAddress.getStreetLines().length > 1) {
                    // All street lines after the first are joined into the apartment field
                    String apt = "";
                    for (int i = 1; i < trackAddress.getStreetLines().length; i++) {
                        // Every joined line gets a trailing space. For example, lines {"1 Main
                        // St", "Suite 4", "Floor 2"} give address1 "1 Main St" and apartment
                        // "Suite 4 Floor 2 ".
                        apt += trackAddress.getStreetLines(i) + " ";
                    }
                    address.setAddressApt(DBString.of(apt));
                }
            }
        }
        address.setResidential(DBBoolean.of(trackAddress.getResidential()));
        return address;
    }
}
