/*
 * Static helpers that derive values from an OrderAddress using preferences and lookup tables.
 * getCountry resolves the country string, falling back to the active ship origin when the string
 * is empty. getStateAbbreviated and the address validators build on getCountry.
 * getEffectiveResidential uses the preference default when the flag is unset.
 */
package com.selsavio.orders;

import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.shipping.CanadaProvinces;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.shipping.USStates;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class OrderAddressService
{
    @NotNull
    /**
     * Returns the guessed country, or a Country made from the supplied name if none is guessed.
     * An empty country falls back to the active ship origin's country, if that one is set.
     */
    public static Country getCountry(@NotNull OrderAddress orderAddress)
    {
        // The ship origin fallback is tried only when the address has no country text of its own.
        if (orderAddress.getCountryString().isEmpty())
        {
            OriginDefinition origin = PreferencesProvider.getInstance().getPreferences().getActiveShipOrigin();
            if (origin != null && origin.getAddress() != null && !origin.getAddress().country.isEmpty())
            {
                // The origin's country was just checked to be non-empty, so this recursive call
                // skips the fallback branch and recursion goes only one level deep.
                return getCountry(origin.getAddress());
            }
        }
        // This is reached with empty text too when no usable origin is configured.
        Country country = ISOCountry.guess(orderAddress.getCountryString());
        if (country == null)
        {
            // Names that guess can't match become a Country built from the raw text, so the result
            // is never null.
            return new Country(orderAddress.getCountryString());
        }
        return country;
    }

    @NotNull
    public static DBString getStateAbbreviated(@NotNull OrderAddress orderAddress)
    {
        if (orderAddress.getState().isEmpty())
        {
            // An empty state is returned unchanged without resolving the country.
            return orderAddress.getState();
        }
        else
        {
            if (getCountry(orderAddress).isUS())
            {
                // If the lookup returns null, the method falls through and returns the state text
                // as stored.
                String abbreviation = USStates.getAbbreviation(orderAddress.getState().toString(""));
                if (abbreviation != null)
                {
                    return DBString.of(abbreviation);
                }
            }
            else if (getCountry(orderAddress).isCanada())
            {
                String abbreviation = CanadaProvinces.getAbbreviation(orderAddress.getState().toString(""));
                if (abbreviation != null)
                {
                    return DBString.of(abbreviation);
                }
            }
            return orderAddress.getState();
        }
    }

    /**
     * Unlike getCountry there is no origin fallback and no raw-name Country, so this can return
     * null.
     */
    public static Object getAlphaCountryCode(@NotNull OrderAddress orderAddress)
    {
        return ISOCountry.guess(orderAddress.getCountryString());
    }

    public static DBBoolean getEffectiveResidential(@NotNull OrderAddress orderAddress)
    {
        // An explicitly set flag wins. Only an unset flag falls back to the import preference.
        if (orderAddress.getResidential().isSet())
        {
            return orderAddress.getResidential();
        }
        else
        {
            return DBBoolean.of(PreferencesProvider.getInstance().getPreferences().isImportAsResidentalByDefault());
        }
    }

}
