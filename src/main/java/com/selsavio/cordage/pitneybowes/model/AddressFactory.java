/*
 * Converts between the order system's OrderAddress and this package's Address in both directions,
 * field by field. createShipmentAddress reads each database-typed field into a plain string or
 * boolean and marks the result NOT_CHANGED. createOrderAddress wraps each plain value back with
 * DBString.of or DBBoolean.of. The two methods share no state and can be called in any order.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.AddressStatus;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AddressFactory {

    /**
     * Street line one is always added first; the apartment line is added second only when isSet
     * reports it present, so the list holds one or two entries.
     */
    @NotNull
    public static Address createShipmentAddress(@NotNull final OrderAddress orderAddress) {
        Address address = new Address();
        address.addressLines = new ArrayList<>();
        address.addressLines.add(orderAddress.getAddress1().toString(""));
        if (orderAddress.getAddressApt().isSet()) {
            address.addressLines.add(orderAddress.getAddressApt().toString(""));
        }
        // Country comes from OrderAddressService instead of a getter on the order address, and is
        // stored as its ISO identifier.
        address.countryCode = OrderAddressService.getCountry(orderAddress).getIsoIdentifier();
        address.cityTown = orderAddress.getCity().toString("");
        address.stateProvince = orderAddress.getState().toString("");
        address.company = orderAddress.getCompany().toString("");
        address.name = orderAddress.getName().toString("");
        address.email = orderAddress.getEmail().toString("");
        address.phone = orderAddress.getPhone().toString("");
        address.postalCode = orderAddress.getZip().toString("");
        address.residential = orderAddress.getResidential().booleanValue(false);
        address.status = AddressStatus.NOT_CHANGED;
        return address;
    }

    /**
     * Line zero becomes address1 and line one the apartment line, and any further lines are
     * dropped. addressLines must be non-null, since size() is called on it directly.
     */
    @NotNull
    public static OrderAddress createOrderAddress(@NotNull final Address address) {
        OrderAddress orderAddress = new OrderAddress();
        if (address.addressLines.size() > 0) {
            orderAddress.setAddress1(DBString.of(address.addressLines.get(0)));
        }
        if (address.addressLines.size() > 1) {
            orderAddress.setAddressApt(DBString.of(address.addressLines.get(1)));
        }
        orderAddress.setCountryString(DBString.of(address.countryCode));
        orderAddress.setCity(DBString.of(address.cityTown));
        orderAddress.setState(DBString.of(address.stateProvince));
        orderAddress.setCompany(DBString.of(address.company));
        orderAddress.setName(DBString.of(address.name));
        orderAddress.setEmail(DBString.of(address.email));
        orderAddress.setPhone(DBString.of(address.phone));
        orderAddress.setZip(DBString.of(address.postalCode));
        orderAddress.setResidential(DBBoolean.of(address.residential));

        return orderAddress;
    }

}
