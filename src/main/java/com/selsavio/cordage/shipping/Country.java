/*
 * Describes one country by English name, optional ISO alpha identifier, numeric ISO code and unit
 * and postal-code flags. It can be compared with strings, integers or other countries, and picks
 * its weight and length units. The numeric code drives equality, hashing and the country checks,
 * and code 900 marks an unknown country.
 */
package com.selsavio.cordage.shipping;

import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Country {
    public static final String UNITED_STATES = "United States";

    private final String english;
    private final String isoIdentifier;
    /**
     * Numeric ISO code. It is the only field used by hashCode and by Country-to-Country equality.
     */
    private final int isoCode;
    private final boolean isImperialUnits;
    private final boolean postalCodeOptional;

    /**
     * Country constructor
     * @param name
     * @param isoIdentifier ISO alpha identifier
     * @param isoCode
     * @param imperialUnits true if imperial units are used in this country
     * @param postalCodeOptional 
     */
    public Country(@NotNull String name, 
                   @Nullable String isoIdentifier, 
                   int isoCode, 
                   boolean imperialUnits, 
                   boolean postalCodeOptional) {
        this.english = name;
        this.isoIdentifier = isoIdentifier;
        this.isoCode = isoCode;
        this.isImperialUnits = imperialUnits;
        this.postalCodeOptional = postalCodeOptional;
    }

    public Country(@NotNull DBString name) {
        // A country built from a name alone gets no alpha identifier and code 900, so isKnown
        // returns false and both unit getters return null.
        this(name.toString(), null, 900, false, false);
    }

    @Override
    public boolean equals(Object o) {
        // A string first matches as a numeric code, so "840" equals a country whose isoCode is
        // 840. A non-numeric string throws NumberFormatException, which is ignored, and the string
        // is then compared ignoring case with the name or alpha identifier.
        if (o instanceof String) {
            final String s = (String) o;
            try {
                final Integer i = Integer.parseInt(s);
                if (i == this.isoCode) {
                    return true;
                }
            } catch (NumberFormatException ex) {
            }
            // isoIdentifier may be null; equalsIgnoreCase then returns false rather than throwing.
            return (s.equalsIgnoreCase(this.english) ||
                    s.equalsIgnoreCase(this.isoIdentifier));
        } else if (o instanceof Country) {
            final Country c = (Country) o;
            // Names are ignored here, so any two countries built from bare names (both code 900)
            // are equal.
            return c.isoCode == this.isoCode;
        } else if (o instanceof Integer) {
            final Integer i = (Integer) o;
            return i == this.isoCode;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.isoCode;
    }

    public boolean isNaftaCountry() {
        // Puerto Rico counts alongside the US, Canada and Mexico, but the US Virgin Islands does
        // not.
        return isUS() || isPuertoRico() || isCanada() || isMexico();
    }

    /**
     * {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public String toString() {
        return this.english;
    }

    public String getEnglish() {
        return this.english;
    }

    public int getIsoCode() {
        return this.isoCode;
    }

    public String getIsoIdentifier() {
        return this.isoIdentifier;
    }

    public boolean isKnown() {
        return this.isoCode != 900;
    }

    public boolean isUS() {
        return this.isoCode == ISOCountry.ISO_CODE_UNITED_STATES;
    }

    public boolean isUSVirginIslands() {
        return this.isoCode == ISOCountry.ISO_CODE_UNITED_STATES_VIRGIN_ISLANDS;
    }

    public boolean isPuertoRico() {
        return this.isoCode == ISOCountry.ISO_CODE_PUERTO_RICO;
    }

    public boolean isCanada() {
        return this.isoCode == ISOCountry.ISO_CODE_CANADA;
    }

    public boolean isMexico() {
        return this.isoCode == ISOCountry.ISO_CODE_MEXICO;
    }

    public boolean isImperialUnits() {
        return this.isImperialUnits;
    }

    public boolean isPostalCodeOptional() {
        return this.postalCodeOptional;
    }

    @Nullable
    public DBWeight.Unit getWeightUnits() {
        // An unknown country gets null rather than a default unit. Otherwise imperial gives LBS
        // and anything else gives KG.
        if (!isKnown()) {
            return null;
        } else {
            return isImperialUnits() ? DBWeight.Unit.LBS : DBWeight.Unit.KG;
        }
    }

    @Nullable
    public DBLength.Unit getLengthUnits() {
        if (!isKnown()) {
            return null;
        } else {
            return isImperialUnits() ? DBLength.Unit.IN : DBLength.Unit.CM;
        }
    }
}
