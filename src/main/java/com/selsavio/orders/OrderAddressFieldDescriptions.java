/*
 * Static metadata for the address properties of an order. Each description gives a display label,
 * a property name and type, a database column, and for some fields a required flag, a nature
 * override, an explicit accessor or a validation predicate. State and postal code are checked only
 * when the resolved country is the US or Canada. That country comes from
 * OrderAddressService.getCountry, which can fall back to the active ship origin in preferences.
 * orderAddress gathers twelve of these descriptions as children under a single "Address" entry.
 */
package com.selsavio.orders;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderAddressFieldDescriptions
{
    /**
     * Unlike the last name, the first name is not marked required.
     */
    @NotNull
    public static final FieldDescription nameFirstFieldDescription = FieldDescription.builder()
            .setDisplayName("First Name")
            .setProperty("nameFirst", DBString.class)
            .setDbColumn("nameFirst")
            .build();

    @NotNull
    public static final FieldDescription nameLastFieldDescription = FieldDescription.builder()
            .setDisplayName("Last Name")
            .setProperty("nameLast", DBString.class)
            .setDbColumn("nameLast")
            .beRequired()
            .build();

    @NotNull
    public static final FieldDescription addressFieldDescription = FieldDescription.builder()
            .setDisplayName("Address")
            .setProperty("address1", DBString.class)
            .setDbColumn("address1")
            .beRequired()
            .build();

    /**
     * The property name addressApt differs from its database column, address2.
     */
    @NotNull
    public static final FieldDescription addressAptFieldDescription = FieldDescription.builder()
            .setDisplayName("Apt/Suite")
            .setProperty("addressApt", DBString.class)
            .setDbColumn("address2")
            .setNatureOverride("OrderAddress.addressApt")
            .build();

    @NotNull
    public static final FieldDescription cityFieldDescription = FieldDescription.builder()
            .setDisplayName("City")
            .setProperty("city", DBString.class)
            .setDbColumn("city")
            .beRequired()
            .build();

    /**
     * Supplies its own accessor that calls getState and setState on the OrderAddress directly.
     */
    @NotNull
    public static final FieldDescription stateFieldDescription = FieldDescription.builder()
            .setDisplayName("State / Province")
            .setProperty("state", DBString.class, new ValueAccessor<DBString, OrderAddress>() {
                @Override
                public void setValue(@NotNull OrderAddress address, @NotNull DBString value) {
                    address.setState(value);
                }

                @Override
                @NotNull
                public DBString getValue(@NotNull OrderAddress address) {
                    return address.getState();
                }
            })
            .setDbColumn("state")
            .setNatureOverride("OrderAddress.state")
            .validates(new Predicate<OrderAddress>() {
                @Override
                public boolean apply(@NotNull OrderAddress address) {
                    // Because && binds tighter than ||, this reads (not US and not Canada) or
                    // state non-empty. A Canadian address with an empty state fails. A French
                    // address with an empty state passes. getCountry is resolved twice per check.
                    return !OrderAddressService.getCountry(address).isUS() && !OrderAddressService.getCountry(address).isCanada() || address.getState().isNotEmpty();
                }
            })
            .build();

    @NotNull
    public static final FieldDescription zipFieldDescription = FieldDescription.builder()
            .setDisplayName("Postal Code")
            .setProperty("zip", DBString.class, new ValueAccessor<DBString, OrderAddress>() {
                @Override
                public void setValue(@NotNull OrderAddress address, @NotNull DBString value) {
                    address.setZip(value);
                }

                @Override
                @NotNull
                public DBString getValue(@NotNull OrderAddress address) {
                    return address.getZip();
                }
            })
            .setDbColumn("zip")
            .validates(new Predicate<OrderAddress>() {
                @Override
                public boolean apply(@Nullable OrderAddress address) {
                    // Same rule as for state, applied to the postal code. A US address with an
                    // empty zip fails validation.
                    return !OrderAddressService.getCountry(address).isUS() && !OrderAddressService.getCountry(address).isCanada() || address.getZip().isNotEmpty();
                }
            })
            .build();


    /**
     * The accessor reads and writes the raw country string. Resolving it to a Country happens
     * separately, in OrderAddressService.getCountry.
     */
    @NotNull
    public static final FieldDescription<OrderAddress, DBString> countryFieldDescription = FieldDescription.<OrderAddress, DBString>builder()
            .setDisplayName("Country")
            .setProperty("country", DBString.class, new ValueAccessor<DBString, OrderAddress>() {
                @Override
                public void setValue(@NotNull OrderAddress target, @Nullable DBString value) {
                    target.setCountryString(value);
                }

                @Override
                @Nullable
                public DBString getValue(@NotNull OrderAddress target) {
                    return target.getCountryString();
                }
            })
            .setDbColumn("country")
            .build();


    @NotNull
    public static final FieldDescription phoneFieldDescription = FieldDescription.builder()
            .setDisplayName("Phone")
            .setProperty("phone", DBString.class)
            .setDbColumn("phone")
            .setNatureOverride("OrderAddress.phone")
            .build();

    @NotNull
    public static final FieldDescription emailFieldDescription = FieldDescription.builder()
            .setDisplayName("Email")
            .setProperty("email", DBString.class)
            .setDbColumn("email")
            .build();

    @NotNull
    public static final FieldDescription companyFieldDescription = FieldDescription.builder()
            .setDisplayName("Company")
            .setProperty("company", DBString.class)
            .setDbColumn("company")
            .build();

    @NotNull
    public static final FieldDescription residentialFieldDescription = FieldDescription.builder()
            .setDisplayName("Residential")
            .setProperty("residential", DBBoolean.class)
            .setDbColumn("residential")
            .build();

    /**
     * The children are the twelve descriptions above. The address type has no description here,
     * and validatedFieldDescription is declared separately and is not among the children.
     */
    @NotNull
    public static final FieldDescription<Order, OrderAddress> orderAddress = FieldDescription.<Order, OrderAddress>builder()
            .setDisplayName("Address")
            .setChildren(new FieldDescription[]{
                    OrderAddressFieldDescriptions.companyFieldDescription,
                    OrderAddressFieldDescriptions.nameFirstFieldDescription,
                    OrderAddressFieldDescriptions.nameLastFieldDescription,
                    OrderAddressFieldDescriptions.addressFieldDescription,
                    OrderAddressFieldDescriptions.addressAptFieldDescription,
                    OrderAddressFieldDescriptions.cityFieldDescription,
                    OrderAddressFieldDescriptions.stateFieldDescription,
                    OrderAddressFieldDescriptions.zipFieldDescription,
                    OrderAddressFieldDescriptions.countryFieldDescription,
                    OrderAddressFieldDescriptions.phoneFieldDescription,
                    OrderAddressFieldDescriptions.emailFieldDescription,
                    OrderAddressFieldDescriptions.residentialFieldDescription
            })
            .build();

    /**
     * The property name is "validated3", but the database column is "validated".
     */
    @NotNull
    public static final FieldDescription validatedFieldDescription = FieldDescription.builder()
            .setDisplayName("Validated")
            .setProperty("validated3", DBBoolean.class, new ValueAccessor<DBBoolean, OrderAddress>() {
                @Override
                public DBBoolean getValue(@NotNull OrderAddress target) {
                    return target.getValidated();
                }

                @Override
                public void setValue(@NotNull OrderAddress target, DBBoolean value) {
                    // A null value makes checkNotNull throw NullPointerException, so the validated
                    // flag can't be cleared to null through this accessor.
                    target.setValidated(Preconditions.checkNotNull(value));
                }
            })
            .setDbColumn("validated")
            .build();
}
