/*
 * Holds one postal contact as a JAXB-mapped XML fragment for the order manifest and copies its
 * values from an OrderAddress. Field access means JAXB reads and writes the protected fields
 * directly, in the alphabetical propOrder sequence, so the getters and setters serve only Java
 * callers. fillFrom overwrites the fields it covers and returns this, so a new Address can be
 * created and filled in one expression, as Order does for the shipping address.
 */
package com.selsavio.cordage.fedexsmartpost.ordermanifest;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "apartmentOrUnit", "city", "company", "countryCode", "emailAddress",
        "firstName", "lastName", "phone1", "phone2", "postalOrZipCode", "region", "street1", "street2",
        "street3"})
public class Address
{
    // Every field is an optional string, and any field left null is omitted from the marshalled
    // XML rather than written as an empty element.
    protected String apartmentOrUnit;
    protected String city;
    protected String company;
    protected String countryCode;
    protected String emailAddress;
    protected String firstName;
    protected String lastName;
    protected String phone1;
    protected String phone2;
    protected String postalOrZipCode;
    protected String region;
    protected String street1;
    protected String street2;
    protected String street3;

    public String getApartmentOrUnit()
    {
        return apartmentOrUnit;
    }

    public void setApartmentOrUnit(String value)
    {
        this.apartmentOrUnit = value;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String value)
    {
        this.city = value;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String value)
    {
        this.company = value;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String value)
    {
        this.countryCode = value;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String value)
    {
        this.emailAddress = value;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String value)
    {
        this.firstName = value;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String value)
    {
        this.lastName = value;
    }

    public String getPhone1()
    {
        return phone1;
    }

    public void setPhone1(String value)
    {
        this.phone1 = value;
    }

    public String getPhone2()
    {
        return phone2;
    }

    public void setPhone2(String value)
    {
        this.phone2 = value;
    }

    public String getPostalOrZipCode()
    {
        return postalOrZipCode;
    }

    public void setPostalOrZipCode(String value)
    {
        this.postalOrZipCode = value;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String value)
    {
        this.region = value;
    }

    public String getStreet1()
    {
        return street1;
    }

    public void setStreet1(String value)
    {
        this.street1 = value;
    }

    public String getStreet2()
    {
        return street2;
    }

    public void setStreet2(String value)
    {
        this.street2 = value;
    }

    public String getStreet3()
    {
        return street3;
    }

    public void setStreet3(String value)
    {
        this.street3 = value;
    }

    // Most values are read through the order address's own getters, but region and country come
    // from OrderAddressService. phone2, street2 and street3 are never touched, so on a fresh
    // Address they stay null.
    @NotNull
    public Address fillFrom(@NotNull final OrderAddress oa)
    {
        setFirstName(oa.getNameFirst().toString(null));
        setLastName(oa.getNameLast().toString(null));
        setCompany(oa.getCompany().toString(null));
        setEmailAddress(oa.getEmail().toString(null));
        setPhone1(oa.getPhone().toString(null));
        setStreet1(oa.getAddress1().toString(null));
        // Only the apartment value goes through CoreUtil.truncate, with a limit of 20; every other
        // value is copied at whatever length the order holds.
        setApartmentOrUnit(CoreUtil.truncate(oa.getAddressApt().toString(null),20));
        setPostalOrZipCode(oa.getZip().toString(null));
        setCity(oa.getCity().toString(null));
        // Region uses the abbreviated state from the service instead of a raw state field, and
        // country is sent as its ISO identifier.
        setRegion(OrderAddressService.getStateAbbreviated(oa).toString(null));
        setCountryCode(OrderAddressService.getCountry(oa).getIsoIdentifier());

        return this;
    }

}
