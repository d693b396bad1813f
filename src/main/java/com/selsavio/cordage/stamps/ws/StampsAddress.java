/*
 * Carries an address in the field set of the Stamps.com web service. All 26 fields are set at once
 * by the constructor and read through getters; only city, state, ZIP code, add-on and override
 * hash can be changed later. fromOrderAddress and toOrderAddress convert to and from the program's
 * OrderAddress. A US address fills state, ZIP code and add-on, others fill province and postal
 * code, and the way back uses whichever pair is present. Fields the order address has no place
 * for, such as the name parts, DPB, check digit and hashes, travel as null.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.orders.ZipCode;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.NotNull;

/**
 * An address as the Stamps.com web services take it, independent of the service version: the fields of the swsim
 * Address, in its order.
 */
public class StampsAddress {
    private String fullName;
    private String namePrefix;
    private String firstName;
    private String middleName;
    private String lastName;
    private String nameSuffix;
    private String title;
    private String department;
    private String company;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String zipCode;
    private String zipCodeAddOn;
    private String dpb;
    private String checkDigit;
    private String province;
    private String postalCode;
    private String country;
    private String urbanization;
    private String phoneNumber;
    private String extension;
    private String cleanseHash;
    private String overrideHash;

    /**
     * Arguments match the field order one for one. Since all are strings, swapping two still
     * compiles, so callers such as fromOrderAddress must keep the positions exact.
     */
    public StampsAddress(String fullName, String namePrefix, String firstName, String middleName, String lastName,
            String nameSuffix, String title, String department, String company, String address1, String address2,
            String address3, String city, String state, String zipCode, String zipCodeAddOn, String dpb,
            String checkDigit, String province, String postalCode, String country, String urbanization,
            String phoneNumber, String extension, String cleanseHash, String overrideHash) {
        this.fullName = fullName;
        this.namePrefix = namePrefix;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.nameSuffix = nameSuffix;
        this.title = title;
        this.department = department;
        this.company = company;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.zipCodeAddOn = zipCodeAddOn;
        this.dpb = dpb;
        this.checkDigit = checkDigit;
        this.province = province;
        this.postalCode = postalCode;
        this.country = country;
        this.urbanization = urbanization;
        this.phoneNumber = phoneNumber;
        this.extension = extension;
        this.cleanseHash = cleanseHash;
        this.overrideHash = overrideHash;
    }

    /**
     * @return the order address as Stamps.com takes it: a US address with state, ZIP code and add-on, others with
     * province and postal code; the country as its ISO code
     */
    @NotNull
    public static StampsAddress fromOrderAddress(@NotNull OrderAddress a) {
        // Decided once here, this choice picks which of the two state/ZIP pairs is filled.
        boolean us = OrderAddressService.getCountry(a).isUS();
        // The ZIP text is split through ZipCode into the parts returned by getZip5 and getZip4;
        // only the US branch uses them.
        ZipCode zip = new ZipCode(a.getZip().toString(null));
        return new StampsAddress(a.getName().toString(null), null, null, null, null, null, null, null, a.getCompany().toString(null),
                a.getAddress1().toString(null), a.getAddressApt().toString(null), null, a.getCity().toString(null),
                us ? OrderAddressService.getStateAbbreviated(a).toString(null) : null, us ? zip.getZip5() : null, us ? zip.getZip4() : null,
                null, null, us ? null : a.getState().toString(null), us ? null : a.getZip().toString(null),
                OrderAddressService.getCountry(a).getIsoIdentifier(), null, a.getPhone().toString(null), null, null, null);
    }

    @NotNull
    public OrderAddress toOrderAddress() {
        OrderAddress a = new OrderAddress();
        a.setName(DBString.of(fullName));
        a.setCompany(DBString.of(company));
        a.setAddress1(DBString.of(address1));
        a.setAddressApt(DBString.of(address2));
        a.setCity(DBString.of(city));
        // State falls back to province, so a non-US address returns with its province in the state
        // field.
        a.setState(DBString.of(state != null ? state : province));
        // A ZIP code is joined with its add-on through ZipCode.fromZipPlusFour. Without one, the
        // postal code is used instead.
        a.setZip(DBString.of(zipCode != null ? ZipCode.fromZipPlusFour(zipCode, zipCodeAddOn).toString() : postalCode));
        // The country is kept as the code string received, set through setCountryString.
        a.setCountryString(DBString.of(country));
        a.setPhone(DBString.of(phoneNumber));
        return a;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZIPCode() {
        return zipCode;
    }

    public void setZIPCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZIPCodeAddOn() {
        return zipCodeAddOn;
    }

    public void setZIPCodeAddOn(String zipCodeAddOn) {
        this.zipCodeAddOn = zipCodeAddOn;
    }

    public String getDPB() {
        return dpb;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public String getProvince() {
        return province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getUrbanization() {
        return urbanization;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getExtension() {
        return extension;
    }

    public String getCleanseHash() {
        return cleanseHash;
    }

    public String getOverrideHash() {
        return overrideHash;
    }

    public void setOverrideHash(String overrideHash) {
        this.overrideHash = overrideHash;
    }
}
