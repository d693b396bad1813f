/*
 * Holds an order's postal and contact address as a database model entry, with each field kept as a
 * DBString or DBBoolean. Every setter returns early when the value is unchanged; otherwise it
 * passes the field name, old value and new value to willSet before assigning. The constructors,
 * updateFrom and clone all assign fields through update, which calls each setter in turn. The
 * paragraph, display, one-line and JSON forms all read through the getters, and fromJSONObject
 * fills a default-constructed instance. Custom deserialization restores fields one by one with
 * defaults, resets type, and then hands the stream to readObjectExtra.
 */
package com.selsavio.orders;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.orders.OrderDatabaseModelEntry;
import com.selsavio.cordage.orders.ZipCode;
import com.selsavio.cordage.shipping.USStates;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddress extends OrderDatabaseModelEntry<OrderAddress> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Codes for the type field, applied through setType or the type-taking constructor.
     */
    public static final DBString SHIPPING_ADDRESS_TYPE = DBString.of("s");
    public static final DBString BILLING_ADDRESS_TYPE = DBString.of("b");
    public static final DBString FROM_ADDRESS_TYPE = DBString.of("f");

    /**
     * Table "addresses": the two arrays both hold 16 names and line up by position, so column
     * "address2" pairs with addressApt, "country" with countryString and "internalid" with "-Pk".
     */
    public static final DatabaseModelEntryMeta<OrderAddress> META = new DatabaseModelEntryMeta<OrderAddress>("addresses", //
            new String[] { "internalid", "trueid", "type", "company", "nameFirst", "nameLast", "address1", "address2", "city", "state", "zip", "country", "phone", "email", "residential",
            "validated" }, new String[] { "-Pk", "-trueid", "-type", "company", "nameFirst", "nameLast", "address1", "addressApt", "city", "state", "zip", "countryString", "phone", "email",
            "residential", "validated" }, OrderAddress.class);

    /**
     * The only field that getType and setType treat as possibly null; both substitute
     * DBString.of() before using it.
     */
    @Nullable
    private DBString type = DBString.of();

    @NotNull
    private DBString company;

    private DBString nameFirst;
    private DBString nameLast;
    private DBString address1;
    private DBString addressApt;
    private DBString city;
    private DBString state;
    DBString country;
    @NotNull
    private DBString zip = DBString.EMPTY;
    private DBString phone;
    private DBString email;
    @NotNull
    private DBBoolean residential = DBBoolean.of();
    /**
     * Starts false rather than unset, and readObject falls back to the same FALSE when no stored
     * form is found.
     */
    @NotNull
    private DBBoolean validated3 = DBBoolean.FALSE;

    /**
     * Delegates to the 12-argument constructor, so validated becomes DBBoolean.of(false), country
     * starts as "United States" and residential is DBBoolean.of().
     */
    public OrderAddress() {
        this(DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of(), //
                DBString.of("United States"), //
                DBString.of(), //
                DBString.of(), //
                DBBoolean.of());
    }

    /**
     * Builds the default address first, so type is the only value that differs from the
     * no-argument constructor.
     */
    public OrderAddress(@NotNull DBString type) {
        this();
        setType(type);
    }

    // For derived cases
    protected OrderAddress(boolean isDummy) {
    }

    /**
     * Each field is read by name from the stream with DBString.EMPTY as its default, instead of
     * using default serialization.
     */
    private void readObject(@NotNull ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        final ObjectInputStream.GetField fields = aInputStream.readFields();
        company = (DBString) fields.get("company", DBString.EMPTY);
        nameFirst = (DBString) fields.get("nameFirst", DBString.EMPTY);
        nameLast = (DBString) fields.get("nameLast", DBString.EMPTY);
        address1 = (DBString) fields.get("address1", DBString.EMPTY);
        addressApt = (DBString) fields.get("addressApt", DBString.EMPTY);
        city = (DBString) fields.get("city", DBString.EMPTY);
        state = (DBString) fields.get("state", DBString.EMPTY);
        zip = (DBString) fields.get("zip", DBString.EMPTY);
        // An explicit null stored for zip would bypass the default given to fields.get, so it is
        // replaced here to keep the @NotNull field non-null.
        if (zip == null) {
            zip = DBString.EMPTY;
        }
        country = (DBString) fields.get("country", DBString.EMPTY);
        phone = (DBString) fields.get("phone", DBString.EMPTY);
        email = (DBString) fields.get("email", DBString.EMPTY);

        // The validated flag was stored under different names and types in older serialized forms
        DBBoolean _isValidated = null;
        // GetField.get throws IllegalArgumentException when the name is not a serialized field or
        // its stored type does not match the requested one. Each failure moves on to the next
        // form: "validated" as an object, "validated" as a boolean, "isValidated" as a boolean,
        // and finally "validated3" as an object.
        try {
            _isValidated = (DBBoolean) fields.get("validated", null);
        } catch (final IllegalArgumentException e) {
            try {
                _isValidated = DBBoolean.of(fields.get("validated", false));
            } catch (final IllegalArgumentException e1) {
                try {
                    _isValidated = DBBoolean.of(fields.get("isValidated", false));
                } catch (final IllegalArgumentException e2) {
                    try {
                        _isValidated = (DBBoolean) fields.get("validated3", null);
                    } catch (final IllegalArgumentException e3) {
                    }
                }
            }
        }
        // If every attempt fails or yields null, the flag is restored as FALSE.
        validated3 = _isValidated == null ? DBBoolean.FALSE : _isValidated;

        // A missing or null residential value becomes DBBoolean.of(), matching the field
        // initializer.
        final DBBoolean residential2 = (DBBoolean) fields.get("residential", null);
        residential = residential2 != null ? residential2 : DBBoolean.of();

        // Type is not read from the stream; it is always reset here, so a deserialized address has
        // no type until setType is called.
        type = DBString.of();

        // The superclass reads its own extra state from the same stream after this class's fields
        // have been read.
        super.readObjectExtra(aInputStream);
    }

    /**
     * True if any of the eleven text fields is non-empty. Unlike isEmpty, this check also covers
     * country and phone, so the two methods are not exact opposites.
     */
    public boolean isSet() {
        return !(getCompany().isEmpty() && getNameFirst().isEmpty() && getNameLast().isEmpty() && getAddress1().isEmpty() && getAddressApt().isEmpty()
                && getCity().isEmpty() && getState().isEmpty() && getZip().isEmpty() && getCountryString().isEmpty() && getPhone().isEmpty() && getEmail().isEmpty());
    }

    public OrderAddress(@NotNull DBString nCompany, @NotNull DBString nNameFirst, @NotNull DBString nNameLast, //
            @NotNull DBString nAddress1, @NotNull DBString nApt, @NotNull DBString nCity, @NotNull DBString nState, //
            @NotNull DBString nZip, @NotNull DBString nCountry, //
            @NotNull DBString nPhone, @NotNull DBString nEmail, @NotNull DBBoolean nResidential) {
        // Callers that omit the validated flag get DBBoolean.of(false).
        this(nCompany, nNameFirst, nNameLast, nAddress1, nApt, nCity, nState, nZip, nCountry, nPhone, nEmail, nResidential, DBBoolean.of(false));
    }

    public OrderAddress(@NotNull DBString nCompany, @NotNull DBString nNameFirst, @NotNull DBString nNameLast, //
            @NotNull DBString nAddress1, @NotNull DBString nApt, @NotNull DBString nCity, @NotNull DBString nState, //
            @NotNull DBString nZip, @NotNull DBString nCountry, //
            @NotNull DBString nPhone, @NotNull DBString nEmail, @NotNull DBBoolean nResidential, @NotNull DBBoolean nValidated) {
        // Assigns all fields through the setters. When the first line is unset but the apartment
        // line is set, the apartment text is moved up. For example, address1 "" and apt "Suite 4"
        // become address1 "Suite 4" and apt empty. update and updateFrom do not do this shift.
        update(nCompany, nNameFirst, nNameLast, nAddress1, nApt, nCity, nState, nZip, nCountry, nPhone, nEmail, nResidential, nValidated);
        if (!getAddress1().isSet() && getAddressApt().isSet()) {
            setAddress1(getAddressApt());
            setAddressApt(DBString.of());
        }

    }

    /**
     * Calls each setter in turn, so only fields whose values differ reach willSet. The order of
     * the calls matches the parameter order.
     */
    public void update(@NotNull DBString nCompany, @NotNull DBString nNameFirst, @NotNull DBString nNameLast, //
            @NotNull DBString nAddress1, @NotNull DBString nApt, @NotNull DBString nCity, @NotNull DBString nState, //
            @NotNull DBString nZip, @NotNull DBString nCountry, @NotNull DBString nPhone, @NotNull DBString nEmail, @NotNull DBBoolean nResidential, @NotNull DBBoolean nValidated) {
        setCompany(nCompany);
        setNameFirst(nNameFirst);
        setNameLast(nNameLast);
        setAddress1(nAddress1);
        setAddressApt(nApt);
        setCity(nCity);
        setState(nState);
        setZip(nZip);
        setCountryString(nCountry);
        setPhone(nPhone);
        setEmail(nEmail);
        setResidential(nResidential);
        setValidated(nValidated);

    }

    /**
     * Copies the thirteen address fields through update. Type and anything held by the superclass
     * are not copied.
     */
    public void updateFrom(@NotNull OrderAddress address) {
        update(address.getCompany(), //
                address.getNameFirst(), //
                address.getNameLast(), //
                address.getAddress1(), //
                address.getAddressApt(), //
                address.getCity(), //
                address.getState(), //
                address.getZip(), //
                address.getCountryString(), //
                address.getPhone(), //
                address.getEmail(), //
                address.getResidential(), //
                address.getValidated() //
        );
    }

    public OrderAddress(@NotNull DBString nCompany, @NotNull DBString nNameFirst, @NotNull DBString nNameLast, //
            @NotNull DBString nAddress1, @NotNull DBString nApt, @NotNull DBString nCity, @NotNull DBString nState, //
            @NotNull DBString nZip, @NotNull DBString nCountry, //
            @NotNull DBString nPhone, @NotNull DBString nEmail) {
        // Residential defaults to DBBoolean.of(), and validated then defaults to false through the
        // next constructor.
        this(nCompany, nNameFirst, nNameLast, nAddress1, nApt, nCity, nState, nZip, nCountry, nPhone, nEmail, DBBoolean.of());
    }

    /**
     * The copy is built with new OrderAddress() and updateFrom, not super.clone. It therefore
     * starts with no type and gets only the fields that updateFrom copies.
     */
    @NotNull
    @Override
    public OrderAddress clone() {
        final OrderAddress address = new OrderAddress();
        address.updateFrom(this);
        return address;
    }

    @Override
    public String toString() {
        // Each field is rendered with toString(null), and omitNullValues drops any field whose
        // text comes back null.
        return MoreObjects.toStringHelper(this).add("pk", getPk().toString(null)) //
                .add("type", getType().toString(null)) //
                .add("nameFirst", getNameFirst().toString(null)) //
                .add("nameLast", getNameLast().toString(null)) //
                .add("company", getCompany().toString(null)) //
                .add("address1", getAddress1().toString(null)) //
                .add("addressApt", getAddressApt().toString(null)) //
                .add("city", getCity().toString(null)) //
                .add("state", getState().toString(null)) //
                .add("postalCode", getZip().toString(null)) //
                .add("country", getCountryString().toString(null)) //
                .add("phone", getPhone().toString(null)) //
                .add("email", getEmail().toString(null)) //
                .add("residential", getResidential().toString(null)) //
                .add("validated3", getValidated().toString(null)) //
                .omitNullValues() //
                .toString();
    }

    /**
     * Builds a multi-line block: name, "Attention:" company, street lines, city line, country,
     * then an optional contact line. For example, Jane Doe at Acme, 1 Main St, Springfield IL
     * 62701, USA, with only a phone set, gives "Jane Doe\nAttention: Acme\n1 Main St\nSpringfield,
     * IL 62701\nUSA\nPhone number: 555. ".
     */
    @NotNull
    public String toParagraphString() {
        final StringBuilder builder = new StringBuilder();
        if (getNameFirst().isSet()) {
            builder.append(getNameFirst()).append(" ");
        }
        // The last name and its newline are always written, so the name line is empty when no name
        // is set.
        builder.append(getNameLast().toString("")).append("\n");
        if (getCompany().isSet()) {
            builder.append("Attention: ").append("" + getCompany()).append("\n");
        }
        if (getAddress1().isSet()) {
            builder.append(getAddress1().toString()).append("\n");
        }
        if (getAddressApt().isSet()) {
            builder.append(getAddressApt().toString()).append("\n");
        }
        builder.append(getCity().toString(""));
        // The comma follows the city only when something comes after it. A city with neither state
        // nor zip gets no comma.
        if (getCity().isSet() && (getState().isSet() || getZip().isSet())) {
            builder.append(", ");
        }
        if (getState().isSet()) {
            // The state is followed by a space even when no zip comes after it.
            builder.append(getState()).append(" ");
        }
        builder.append(getZip().toString(""));
        builder.append("\n");
        builder.append(getCountryString().toString(""));
        if (getPhone().isSet() || getEmail().isSet()) {
            builder.append("\n");
            if (getPhone().isSet()) {
                builder.append("Phone number: ").append(getPhone().toString()).append(". ");
            }
            if (getEmail().isSet()) {
                builder.append("Email address: ").append(getEmail().toString()).append(".");
            }
            // The residential marker is appended only inside the contact branch, so it appears
            // only when a phone or email is set.
            if (getResidential().booleanValue(false)) {
                builder.append(" (Residential)");
            }
        }

        return builder.toString();
    }

    @NotNull
    public String toDisplayString(String notSetString) {
        // Each newline from the paragraph form becomes a single space. isSet decides whether the
        // fallback text is used instead.
        return (isSet() ? toParagraphString().replaceAll("\n", " ") : notSetString);
    }

    @NotNull
    @Override
    public String toDisplayString() {
        return toDisplayString("<not set>");
    }

    /**
     * Every plain setter follows this pattern: an Objects.equal check, then willSet with the old
     * and new values, then the assignment. Setting the same value twice therefore reports only
     * once.
     */
    public void setNameFirst(@NotNull DBString nameFirst) {
        if (Objects.equal(this.nameFirst, nameFirst)) {
            return;
        }
        willSet("nameFirst", this.nameFirst, nameFirst);
        this.nameFirst = nameFirst;
    }

    /**
     * Joins the set parts. A first name alone gives "Jane " with a trailing space, and no name
     * parts at all give DBString.of().
     */
    @NotNull
    public DBString getName() {
        String result = "";
        if (getNameFirst().isSet()) {
            result += getNameFirst() + " ";
        }
        if (getNameLast().isSet()) {
            result += getNameLast();
        }
        if (!"".equals(result)) {
            return DBString.of(result);
        }
        return DBString.of();
    }

    /** Takes a full name and splits it into a first and last name, assuming the first name comes first and splits by the last space. */
    public void setName(@NotNull DBString fullName) {
        setName(fullName, true);
    }

    /** Takes a full name and splits it into a first and last name, with either the given first name coming first or last defined by given boolean. */
    public void setName(@NotNull DBString fullName, boolean firstNameFirst) {
        if (!fullName.isEmpty()) {
            final List<String> nameParts = Arrays.asList(fullName.toString().split("\\s+"));
            String lastName;
            String firstName;
            if (firstNameFirst) {
                lastName = nameParts.get(nameParts.size() - 1);
                firstName = CoreUtil.join(nameParts.subList(0, nameParts.size() - 1), " ");
            } else {
                lastName = nameParts.get(0);
                firstName = CoreUtil.join(nameParts.subList(1, nameParts.size()), " ");
            }
            setNameLast(DBString.of(lastName));
            setNameFirst(DBString.of(firstName));
        } else {
            setNameFirst(DBString.of());
            setNameLast(DBString.of());
        }
    }

    @NotNull
    public DBString getNameFirst() {
        return nameFirst;
    }

    public void setNameLast(@NotNull DBString nameLast) {
        if (Objects.equal(this.nameLast, nameLast)) {
            return;
        }
        willSet("nameLast", this.nameLast, nameLast);
        this.nameLast = nameLast;
    }

    @NotNull
    public DBString getNameLast() {
        return nameLast;
    }

    public void setAddress1(@NotNull DBString address1) {
        if (Objects.equal(this.address1, address1)) {
            return;
        }
        willSet("address1", this.address1, address1);
        this.address1 = address1;
    }

    @NotNull
    public DBString getAddress1() {
        return address1;
    }

    public void setAddressApt(@NotNull DBString address2) {
        if (Objects.equal(addressApt, address2)) {
            return;
        }
        willSet("addressApt", addressApt, address2);
        addressApt = address2;
    }

    @NotNull
    public DBString getAddressApt() {
        return addressApt;
    }

    public void setCity(@NotNull DBString city) {
        if (Objects.equal(this.city, city)) {
            return;
        }
        willSet("city", this.city, city);
        this.city = city;
    }

    @NotNull
    public DBString getCity() {
        return city;
    }

    public void setState(@NotNull DBString state) {
        if (Objects.equal(this.state, state)) {
            return;
        }
        willSet("state", this.state, state);
        this.state = state;
    }

    /**
     * Stores whatever USStates.getStateName returns for the abbreviation's text, not the
     * abbreviation itself.
     */
    public void setStateByAbbreviation(@NotNull DBString abbreviation) {
        final String stateName = USStates.getStateName(abbreviation.toString());
        setState(DBString.of(stateName));
    }

    @NotNull
    public DBString getState() {
        return state;
    }

    public void setZip(@NotNull DBString zip) {
        if (Objects.equal(this.zip, zip)) {
            return;
        }
        willSet("zip", this.zip, zip);
        this.zip = zip;
    }

    @NotNull
    public DBString getZip() {
        return zip;
    }

    public void setCountryString(@NotNull DBString country) {
        if (Objects.equal(this.country, country)) {
            return;
        }
        willSet("country", this.country, country);
        this.country = country;
    }

    @NotNull
    public DBString getCountryString() {
        return country;
    }

    public void setPhone(@NotNull DBString phone) {
        if (Objects.equal(this.phone, phone)) {
            return;
        }
        willSet("phone", this.phone, phone);
        this.phone = phone;
    }

    @NotNull
    public DBString getPhone() {
        return phone;
    }

    /**
     * An unset phone is returned as the same object. Otherwise the text is passed through
     * CoreUtil.alphaNumeritate, and an 11-character result starting with 1 loses that 1. For
     * example, 15551234567 becomes 5551234567, while a 10-character result is kept as is.
     */
    @NotNull
    public DBString getPhoneUsFormat() {
        if (!phone.isSet()) {
            return phone;
        }
        String newPhone = CoreUtil.alphaNumeritate(phone.toString(""));
        if (newPhone.length() == 11 && newPhone.startsWith("1")) {
            newPhone = newPhone.substring(1);
        }
        return DBString.of(newPhone);
    }

    public void setEmail(@NotNull DBString email) {
        if (Objects.equal(this.email, email)) {
            return;
        }
        willSet("email", this.email, email);
        this.email = email;
    }

    @NotNull
    public DBString getEmail() {
        return email;
    }

    @NotNull
    public DBString getCompany() {
        return company;
    }

    public void setCompany(@NotNull DBString company) {
        // Unlike most of the plain setters, company, residential, validated and type reject null
        // with a NullPointerException carrying the field's name.
        Preconditions.checkNotNull(company, "company");
        if (Objects.equal(this.company, company)) {
            return;
        }
        willSet("company", this.company, company);
        this.company = company;
    }

    @NotNull
    public DBBoolean getResidential() {
        return residential;
    }

    public void setResidential(@NotNull DBBoolean residential) {
        Preconditions.checkNotNull(residential, "residential");
        if (Objects.equal(this.residential, residential)) {
            return;
        }
        willSet("residential", this.residential, residential);
        this.residential = residential;
    }

    /**
     * Forces true only when defaultValue is true and the given flag is unset. For example, (unset,
     * true) stores true, (false, true) stores false, and (unset, false) stores the unset flag.
     */
    public void setResidential(@NotNull DBBoolean isResidential, boolean defaultValue) {
        setResidential(defaultValue && !isResidential.isSet() ? DBBoolean.of(true) : isResidential);
    }

    @NotNull
    public DBBoolean getValidated() {
        return validated3;
    }

    public void setValidated(@NotNull DBBoolean validated) {
        Preconditions.checkNotNull(validated, "validated3");
        if (Objects.equal(validated3, validated)) {
            return;
        }
        // The change is reported under the field name "validated3", not the "validated" property
        // name that META uses.
        willSet("validated3", validated3, validated);
        validated3 = validated;
    }

    /**
     * Both zip parts are taken from a ZipCode parsed from the zip text, with null passed to
     * toString as the fallback.
     */
    @NotNull
    public DBString getZip5() {
        return DBString.of(new ZipCode(getZip().toString(null)).getZip5());
    }

    @NotNull
    public DBString getZip4() {
        return DBString.of(new ZipCode(getZip().toString(null)).getZip4());
    }

    @NotNull
    public DBString getType() {
        return type != null ? type : DBString.of();
    }

    /**
     * A null type is first replaced with DBString.of(), so willSet never receives a null old
     * value.
     */
    public void setType(@NotNull DBString newType) {
        Preconditions.checkNotNull(newType, "newType");
        if (type == null) {
            type = DBString.of();
        }
        if (Objects.equal(type, newType)) {
            return;
        }
        willSet("type", type, newType);
        type = newType;
    }

    /**
     * True when no kind of addressee is given: company, first name and last name are all empty.
     */
    public boolean isIncomplete() {
        return getCompany().isEmpty() && getNameFirst().isEmpty() && getNameLast().isEmpty();
    }

    /**
     * Ignores country and phone. A default address that carries only "United States" therefore
     * still counts as empty here.
     */
    public boolean isEmpty() {
        return getAddress1().isEmpty() && getAddressApt().isEmpty() && getCity().isEmpty() && getState().isEmpty() && getZip().isEmpty() && getNameFirst().isEmpty() && getNameLast().isEmpty()
                && getEmail().isEmpty() && getCompany().isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Compares the trimmed city, ignoring case, against the two military mail city names.
     */
    public boolean isAPOFPO() {
        return "APO".equalsIgnoreCase(getCity().toString().trim()) || "FPO".equalsIgnoreCase(getCity().toString().trim());
    }

    @Nullable
    public String toOneLine() {
        // Chains the parts with their separators: ", " before company, street, city, state and
        // country, and " " before the apartment and the zip.
        @Nullable
        final DBString oneLine = getName().join(getCompany(), ", ").join(getAddress1(), ", ").join(getAddressApt(), " ").join(getCity(), ", ").join(getState(), ", ").join(getZip(), " ")
                .join(getCountryString(), ", ");
        return oneLine.toString("");
    }

    /**
     * putOpt skips null values, so fields whose text comes back null are left out of the object.
     * Residential, validated and type are never written, and addressApt goes out under "address2".
     */
    public static JSONObject toJSONObject(@NotNull OrderAddress address) {
        try {
            return new JSONObject() //
                    .putOpt("name_first", address.getNameFirst().toString(null)) //
                    .putOpt("name_last", address.getNameLast().toString(null)) //
                    .putOpt("company", address.getCompany().toString(null)) //
                    .putOpt("address1", address.getAddress1().toString(null)) //
                    .putOpt("address2", address.getAddressApt().toString(null)) //
                    .putOpt("city", address.getCity().toString(null)) //
                    .putOpt("state", address.getState().toString(null)) //
                    .putOpt("zip", address.getZip().toString(null)) //
                    .putOpt("country", address.getCountryString().toString(null)) //
                    .putOpt("email", address.getEmail().toString(null)) //
                    .putOpt("phone", address.getPhone().toString(null));
        } catch (final JSONException e) {
            // JSONException is wrapped in an AssertionError so that callers do not need to handle
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    @NotNull
    public static OrderAddress fromJSONObject(@NotNull JSONObject jsonAddress) {
        final OrderAddress address = new OrderAddress();
        String toSet = optString(jsonAddress, "name_first");
        // A missing, null or empty "name_first" falls back to "namefirst". The same pattern
        // handles "name_last"/"namelast" and "phone"/"cell_phone".
        if (toSet == null || toSet.isEmpty()) {
            toSet = optString(jsonAddress, "namefirst");
        }
        address.setNameFirst(DBString.of(toSet));
        toSet = optString(jsonAddress, "name_last");
        if (toSet == null || toSet.isEmpty()) {
            toSet = optString(jsonAddress, "namelast");
        }
        address.setNameLast(DBString.of(toSet));
        address.setCompany(DBString.of(optString(jsonAddress, "company")));
        address.setAddress1(DBString.of(optString(jsonAddress, "address1")));
        address.setAddressApt(DBString.of(optString(jsonAddress, "address2")));
        address.setCity(DBString.of(optString(jsonAddress, "city")));
        address.setState(DBString.of(optString(jsonAddress, "state")));
        address.setZip(DBString.of(optString(jsonAddress, "zip")));
        address.setCountryString(DBString.of(optString(jsonAddress, "country")));
        address.setEmail(DBString.of(optString(jsonAddress, "email")));
        toSet = optString(jsonAddress, "phone");
        if (toSet == null || toSet.isEmpty()) {
            toSet = optString(jsonAddress, "cell_phone");
        }
        address.setPhone(DBString.of(toSet));
        return address;
    }

    @Nullable
    private static String optString(@NotNull JSONObject json, String key) {
        // Returns null when the key is absent or holds JSON null, rather than the empty string
        // that optString alone would give. Other values come back as their string text.
        return json.isNull(key) ? null : json.optString(key);
    }

    @NotNull
    public OrderAddress or(@NotNull OrderAddress otherAddress) {
        return isNotEmpty() ? this : otherAddress;
    }

    @Override
    @NotNull
    @NoSwift
    public DatabaseModelEntryMeta<OrderAddress> getMeta() {
        return META;
    }
}
