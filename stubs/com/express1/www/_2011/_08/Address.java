/* Stand-in for Axis 1.4's bean Address
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Unlike the Axis-generated bean, this stub has no setters, so values enter only through the
 * 26-argument constructor, and it does not override equals or hashCode, so two Address objects
 * holding the same fields compare unequal.
 */
public class Address implements java.io.Serializable {
    private java.lang.String fullName;
    private java.lang.String namePrefix;
    private java.lang.String firstName;
    private java.lang.String middleName;
    private java.lang.String lastName;
    private java.lang.String nameSuffix;
    private java.lang.String title;
    private java.lang.String department;
    private java.lang.String company;
    private java.lang.String address1;
    private java.lang.String address2;
    private java.lang.String address3;
    private java.lang.String city;
    private java.lang.String state;
    private java.lang.String zipCode;
    private java.lang.String zipCodeAddOn;
    private java.lang.String dpb;
    private java.lang.String checkDigit;
    private java.lang.String province;
    private java.lang.String postalCode;
    private java.lang.String country;
    private java.lang.String urbanization;
    private java.lang.String phoneNumber;
    private java.lang.String extension;
    private java.lang.String cleanseHash;
    private java.lang.String overrideHash;

    public Address() {
    }

    public Address(
            java.lang.String fullName,
            java.lang.String namePrefix,
            java.lang.String firstName,
            java.lang.String middleName,
            java.lang.String lastName,
            java.lang.String nameSuffix,
            java.lang.String title,
            java.lang.String department,
            java.lang.String company,
            java.lang.String address1,
            java.lang.String address2,
            java.lang.String address3,
            java.lang.String city,
            java.lang.String state,
            java.lang.String zipCode,
            java.lang.String zipCodeAddOn,
            java.lang.String dpb,
            java.lang.String checkDigit,
            java.lang.String province,
            java.lang.String postalCode,
            java.lang.String country,
            java.lang.String urbanization,
            java.lang.String phoneNumber,
            java.lang.String extension,
            java.lang.String cleanseHash,
            java.lang.String overrideHash) {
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

    public java.lang.String getFullName() {
        return fullName;
    }

    public java.lang.String getNamePrefix() {
        return namePrefix;
    }

    public java.lang.String getFirstName() {
        return firstName;
    }

    public java.lang.String getMiddleName() {
        return middleName;
    }

    public java.lang.String getLastName() {
        return lastName;
    }

    public java.lang.String getNameSuffix() {
        return nameSuffix;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public java.lang.String getDepartment() {
        return department;
    }

    public java.lang.String getCompany() {
        return company;
    }

    public java.lang.String getAddress1() {
        return address1;
    }

    public java.lang.String getAddress2() {
        return address2;
    }

    public java.lang.String getAddress3() {
        return address3;
    }

    public java.lang.String getCity() {
        return city;
    }

    public java.lang.String getState() {
        return state;
    }

    public java.lang.String getZIPCode() {
        return zipCode;
    }

    public java.lang.String getZIPCodeAddOn() {
        return zipCodeAddOn;
    }

    public java.lang.String getDPB() {
        return dpb;
    }

    public java.lang.String getCheckDigit() {
        return checkDigit;
    }

    public java.lang.String getProvince() {
        return province;
    }

    public java.lang.String getPostalCode() {
        return postalCode;
    }

    public java.lang.String getCountry() {
        return country;
    }

    public java.lang.String getUrbanization() {
        return urbanization;
    }

    public java.lang.String getPhoneNumber() {
        return phoneNumber;
    }

    public java.lang.String getExtension() {
        return extension;
    }

    public java.lang.String getCleanseHash() {
        return cleanseHash;
    }

    public java.lang.String getOverrideHash() {
        return overrideHash;
    }
}
