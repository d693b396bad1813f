/*
 * Keeps every address field of an order as a custom value on that order instead of in storage of
 * its own: the key is customFieldsPrefix followed by the field's name. Each getter and setter
 * looks up that name in fieldNames at the ordinal of its Fields constant, so fieldNames has to
 * list names in the same order as the Fields constants. Text values go through DBString and the
 * residential flag goes through DBBoolean. Nothing is cached, so every getter reads the order
 * again and every setter writes to it at once.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

// Implements unmanaged (customFieldPrefix in order's CUSTOM block) collection of OrderAddress fields
public class OrderAddressAsPart extends OrderAddress
{
    /**
     * The position of each constant is its index into fieldNames. For example ADDRESS1 has ordinal
     * 3, so with the prefix "SHIP_" and the default names it reads the key "SHIP_ADDRESS1".
     */
    public static enum Fields
    {
        COMPANY, FIRSTNAME, LASTNAME, ADDRESS1, ADDRESSAPT, CITY, STATE, ZIP, COUNTRY, EMAIL, PHONE, RESIDENTIAL, TYPE
    }

    /**
     * Used as is by the two-argument constructor, which stores the reference without copying it.
     * Changing an element therefore changes the keys used by every instance built that way. Some
     * stored names differ from their constants: FIRSTNAME maps to "NAMEFIRST".
     */
    @NotNull
    public static String[] defaultFieldNames = {"COMPANY", "NAMEFIRST", "NAMELAST", "ADDRESS1", "ADDRESSAPT", "CITY", "STATE", "ZIP", "COUNTRY", "EMAIL", "PHONE", "RESIDENTAL", "TYPE"};

    private Order order;
    private String customFieldsPrefix;
    /**
     * Must have at least 13 entries. Otherwise the accessors for constants whose ordinal falls
     * past its end throw ArrayIndexOutOfBoundsException.
     */
    private String[] fieldNames;

    public OrderAddressAsPart(Order order, String customFieldsPrefix)
    {
        this(order, customFieldsPrefix, defaultFieldNames);
    }

    public OrderAddressAsPart(Order order, String customFieldsPrefix, String[] fieldNames)
    {
        super(true);
        this.order = order;
        this.customFieldsPrefix = customFieldsPrefix;
        // The array is kept by reference, so later changes to it by the caller change which keys
        // this instance reads and writes.
        this.fieldNames = fieldNames;
    }

    @NotNull
    private DBString getCustomDBString(String fieldName)
    {
        // Builds the key by plain concatenation of prefix and name, then wraps whatever raw string
        // the order holds for it.
        return DBString.of(order.getCustom(customFieldsPrefix + fieldName));
    }

    private void setCustomDBString(String fieldName, @NotNull DBString value)
    {
        // Text fields are written with toString(null), while booleans use the no-argument
        // toString. The two kinds therefore serialize differently.
        order.setCustom(customFieldsPrefix + fieldName, value.toString(null));
    }

    @NotNull
    private DBBoolean getCustomDBBoolean(String fieldName)
    {
        // The residential flag is parsed back from the same custom string storage that holds text
        // fields.
        return DBBoolean.of(order.getCustom(customFieldsPrefix + fieldName));
    }

    private void setCustomDBBoolean(String fieldName, @NotNull DBBoolean value)
    {
        order.setCustom(customFieldsPrefix + fieldName, value.toString());
    }

    @Override
    @NotNull
    public DBString getAddress1()
    {
        // Each getter follows the same pattern: constant, then ordinal, then stored name, then
        // prefixed custom key.
        return getCustomDBString(fieldNames[Fields.ADDRESS1.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getAddressApt()
    {
        return getCustomDBString(fieldNames[Fields.ADDRESSAPT.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getCity()
    {
        return getCustomDBString(fieldNames[Fields.CITY.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getCompany()
    {
        return getCustomDBString(fieldNames[Fields.COMPANY.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getCountryString()
    {
        return getCustomDBString(fieldNames[Fields.COUNTRY.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getEmail()
    {
        return getCustomDBString(fieldNames[Fields.EMAIL.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getNameFirst()
    {
        // The FIRSTNAME constant is at ordinal 1, which by default resolves to the stored name
        // "NAMEFIRST", not "FIRSTNAME".
        return getCustomDBString(fieldNames[Fields.FIRSTNAME.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getNameLast()
    {
        return getCustomDBString(fieldNames[Fields.LASTNAME.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getPhone()
    {
        return getCustomDBString(fieldNames[Fields.PHONE.ordinal()]);
    }

    @Override
    @NotNull
    public DBBoolean getResidential()
    {
        // This is the only getter that reads through DBBoolean instead of DBString.
        return getCustomDBBoolean(fieldNames[Fields.RESIDENTIAL.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getState()
    {
        return getCustomDBString(fieldNames[Fields.STATE.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getType()
    {
        return getCustomDBString(fieldNames[Fields.TYPE.ordinal()]);
    }

    @Override
    @NotNull
    public DBString getZip()
    {
        return getCustomDBString(fieldNames[Fields.ZIP.ordinal()]);
    }

    @Override
    public void setAddress1(@NotNull DBString address1)
    {
        // Each setter writes straight into the order's custom values under the same key its
        // matching getter reads. A value set here is returned by the next get.
        setCustomDBString(fieldNames[Fields.ADDRESS1.ordinal()], address1);
    }

    @Override
    public void setAddressApt(@NotNull DBString address2)
    {
        // The parameter is named address2, but the value is stored under the ADDRESSAPT entry of
        // fieldNames.
        setCustomDBString(fieldNames[Fields.ADDRESSAPT.ordinal()], address2);
    }

    @Override
    public void setCity(@NotNull DBString city)
    {
        setCustomDBString(fieldNames[Fields.CITY.ordinal()], city);
    }

    @Override
    public void setCompany(@NotNull DBString company)
    {
        setCustomDBString(fieldNames[Fields.COMPANY.ordinal()], company);
    }

    @Override
    public void setCountryString(@NotNull DBString country)
    {
        setCustomDBString(fieldNames[Fields.COUNTRY.ordinal()], country);
    }

    @Override
    public void setEmail(@NotNull DBString email)
    {
        setCustomDBString(fieldNames[Fields.EMAIL.ordinal()], email);
    }

    @Override
    public void setNameFirst(@NotNull DBString nameFirst)
    {
        setCustomDBString(fieldNames[Fields.FIRSTNAME.ordinal()], nameFirst);
    }

    @Override
    public void setNameLast(@NotNull DBString nameLast)
    {
        setCustomDBString(fieldNames[Fields.LASTNAME.ordinal()], nameLast);
    }

    @Override
    public void setPhone(@NotNull DBString phone)
    {
        setCustomDBString(fieldNames[Fields.PHONE.ordinal()], phone);
    }

    @Override
    public void setResidential(@NotNull DBBoolean residential)
    {
        // The value is stored as the DBBoolean's string form, which getResidential parses again
        // with DBBoolean.of.
        setCustomDBBoolean(fieldNames[Fields.RESIDENTIAL.ordinal()], residential);
    }

    @Override
    public void setState(@NotNull DBString state)
    {
        setCustomDBString(fieldNames[Fields.STATE.ordinal()], state);
    }

    @Override
    public void setType(@NotNull DBString newType)
    {
        setCustomDBString(fieldNames[Fields.TYPE.ordinal()], newType);
    }

    @Override
    public void setZip(@NotNull DBString zip)
    {
        setCustomDBString(fieldNames[Fields.ZIP.ordinal()], zip);
    }
}
