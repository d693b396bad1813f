/*
 * Builds, once at class load, lookup tables that turn free-form country text into Country records
 * and back into English names. The static block fills isoToCountry from officially assigned
 * CountryCode entries keyed by upper-case alpha-2 code, while alternativeCountryNames holds
 * lower-case alpha-3 codes, reordered names and bracket-free names. A patch step then swaps in
 * friendlier English names, aliases add transitionally reserved codes, and locale display names
 * fill the remaining gaps. guess() consults both maps through several fallbacks, and the name,
 * postal-code and EU helpers all route through it. The maps and the two sorted name lists are
 * written only during static initialization.
 */
package com.selsavio.cordage.shipping;

import com.google.common.collect.ImmutableList;
import com.neovisionaries.i18n.CountryCode;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ISOCountry {

    /**
     * Numeric ISO 3166-1 codes, the same kind of value getIsoCode() returns and
     * getCountryNameByISOCode accepts.
     */
    public static final int ISO_CODE_UNITED_STATES = 840;
    public static final int ISO_CODE_MEXICO = 484;
    public static final int ISO_CODE_CANADA = 124;
    public static final int ISO_CODE_PUERTO_RICO = 630;
    public static final int ISO_CODE_UNITED_STATES_VIRGIN_ISLANDS = 850;

    /**
     * DEFAULT gives the alphabetical list of English names; IMPORTANT_FIRST moves United States,
     * Canada and United Kingdom to the front.
     */
    public enum CountryOrder { DEFAULT, IMPORTANT_FIRST }
    
    /**
     * Alpha-2 codes that isEUCountry checks against a matched country's upper-case identifier.
     */
    private static final ImmutableList<String> europeanUnion = ImmutableList.of("AT", "BE", "BG", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", 
            "RO", "SK", "SI", "ES", "SE");
    
    /**
     * Alpha-2 codes whose countries get the optional-postal-code flag in createCountry;
     * hasOptionalZipCode reads that flag back.
     */
    private static final ImmutableList<String> optionalZipCodeCountries = ImmutableList.of(
        "AE", "AG", "AO", "AW", "BF", "BI", "BJ", "BS", "BW", "BZ", "CD", "CF", "CK", "CL", "DJ", "DM",
        "ER", "FJ", "GD", "GH", "GM", "GN", "GQ", "GY", "HK", "IE", "KI", "KM", "KN", "KP", "LC", "ML", 
        "MO", "MR", "MS", "MU", "MW", "NA", "NR", "NU", "PA", "QA", "RW", "SB", "SC", "SL", "SO", "SR", 
        "ST", "SY", "TF", "TK", "TO", "TT", "TV", "TZ", "UG", "VU", "YE", "ZW");
    
    // Lookup map for countries by 2 letter code
    private final static HashMap<String, Country> isoToCountry = new HashMap<String, Country>();
    // Catch-all lookup map for other identifiers.
    private final static HashMap<String, Country> alternativeCountryNames = new HashMap<String, Country>();
    
    // The all countries list is immutable -- just built once.
    private static List<String> allCountriesOrdered;
    private static List<String> allCountriesOrderedImportantFirst;

    // ---------------------------------------
    // populate the hash maps
    static
    {
        // Order matters: patching reads the loaded entries, so it must follow loading. Aliases and
        // locale names are added after patching so they point at the patched Country objects.
        // Locale names only fill keys that are still free.
        loadOfficialCountriesList();
        patchOfficialCountriesList();
        addAliases();
        addLocales();
        
        // And create orderings.
        allCountriesOrdered = buildAllCountriesOrderedList();
        // Built last so that the lists show the patched English names.
        allCountriesOrderedImportantFirst = buildBumpedUpCountryList(allCountriesOrdered);
    }
    
    private static void loadOfficialCountriesList() {
        // Entries with a numeric code that is not positive, or that are not officially assigned,
        // are skipped here; transitionally reserved ones are picked up later by addAliases.
        for (CountryCode countryCode: CountryCode.values()) {
            // Skip codes without a numeric code.
            if ((countryCode.getNumeric() > 0) && 
                    (countryCode.getAssignment() == CountryCode.Assignment.OFFICIALLY_ASSIGNED)) {
                
                Country country = createCountry(countryCode);
                
                updateIsoToCountryMap(country);
                
                updateAlternativeCountryNamesMap(countryCode, country);
            }
        }
    }

    /**
     * Makes a Country from the enum's English name, upper-case alpha-2 identifier and numeric
     * code. Imperial units are set only for US, and postal codes are optional only when the code
     * is in optionalZipCodeCountries.
     */
    private static @NotNull Country createCountry(@NotNull CountryCode countryCode) {
        String isoId = countryCode.getAlpha2();
        
        return new Country(
                countryCode.getName(),
                isoId.toUpperCase(),
                countryCode.getNumeric(),
                "US".equalsIgnoreCase(isoId),                      // Imperial units
                optionalZipCodeCountries.contains(isoId) );        // Optional postal codes.
    }
    
    /**
     * Keys by the upper-case alpha-2 identifier, replacing any earlier entry for the same code;
     * the patch methods rely on this replacement.
     */
    private static void updateIsoToCountryMap(@NotNull Country country) {
        isoToCountry.put(country.getIsoIdentifier(), country);
    }
    
    /**
     * Adds lower-cased lookup keys: the alpha-3 code, a reordered form when the name contains a
     * comma, and a bracket-stripped form when it contains an opening bracket.
     */
    private static void updateAlternativeCountryNamesMap(@NotNull CountryCode countryCode, @NotNull Country country) {
        
        // Alternative 3 letter identifier.
        alternativeCountryNames.put(countryCode.getAlpha3().toLowerCase(), country);
        
        // Alternative for the country itself.
        String[] names = countryCode.getName().split(",");
        // Only the first two comma-separated parts are used; any later parts are ignored.
        String primaryName = names[0].trim();
        if (names.length > 1) {
            // "Name, Qualifier" becomes "Qualifier Name".
            String alternativeName = names[1].trim() + " " + primaryName;
            // For example, a name like "Macedonia, Republic of" yields the key "republic of
            // macedonia".
            alternativeCountryNames.put( alternativeName.toLowerCase(), country);
        }
        if (haveBrackets(primaryName)) {
            alternativeCountryNames.put( trimBracketsContents(primaryName).toLowerCase(), country);
        }
    }
    
    /**
     * Only the opening bracket is checked here; trimBracketsContents returns the name unchanged
     * when there is no closing bracket.
     */
    private static boolean haveBrackets(@NotNull String primaryName) {
        return primaryName.contains("(");
    }

    /**
     * Removes the first bracketed part and joins what is left with one space: "Timor-Leste (East
     * Timor)" becomes "Timor-Leste", and "a (b) c" becomes "a c". A name missing either bracket
     * comes back unchanged. It is also used by guess for its last fallback.
     */
    static @NotNull String trimBracketsContents(@NotNull String name) {
        int left = name.indexOf("(");
        if (left == -1)
            return name;
        
        int right = name.indexOf(")");
        if (right == -1)
            return name;
        
        String firstPart = name.substring(0, left).trim();
        String secondPart = name.substring(right + 1).trim();
        return (secondPart.length() > 0 ? (firstPart + " " + secondPart) : firstPart);
    }
    
    /**
     * Links transitionally reserved CountryCode entries to the official Country that shares their
     * numeric code, adding their name, alpha-2 and alpha-3 as lower-case aliases. Reserved entries
     * with no such official match add nothing.
     */
    private static void addAliases() {
        // Now look for codes which are transitionally reserved rather than officially assigned.
        for (CountryCode countryCode: CountryCode.values()) {
            int isoCode = countryCode.getNumeric();
            if ((isoCode > 0) && 
                    (countryCode.getAssignment() == CountryCode.Assignment.TRANSITIONALLY_RESERVED)) {
                
                // Find the corresponding "official" country and add more aliases.
                Map.Entry<String, Country> entry = isoToCountry.entrySet().stream()
                        .filter(e-> e.getValue().getIsoCode() == isoCode)
                        .findFirst()
                        .orElse(null);
                if (entry != null) {
                    Country country = entry.getValue();
                    
                    // These puts overwrite any key already present, unlike the puts in addLocales.
                    alternativeCountryNames.put(countryCode.getName().toLowerCase(), country);
                    alternativeCountryNames.put(countryCode.getAlpha2().toLowerCase(), country);
                    alternativeCountryNames.put(countryCode.getAlpha3().toLowerCase(), country);
                }
            }
        }
    }
    
    // Add the country names as displayed in every available locale, unless already known.
    private static void addLocales() {
        // Runs after patching, so each localized name maps to the patched Country.
        for (String isoId: isoToCountry.keySet()) {
            // A locale with only a country part lets getDisplayCountry give that country's name in
            // the language of each available locale.
            Locale countryLocale = new Locale("",isoId);
            Country country = isoToCountry.get(isoId);
            
            for (Locale locale : Locale.getAvailableLocales()) {
                // Lower-cased to match guess, which lower-cases its input.
                String localizedName = countryLocale.getDisplayCountry(locale).toLowerCase();
                // Existing keys win, so a localized name never replaces an alias or a name that
                // another country already claimed.
                if (!alternativeCountryNames.containsKey(localizedName)) {
                    alternativeCountryNames.put(localizedName, country);
                }
            }
        }
    }

    public static String[] getKnownCountries() {
        return getKnownCountries(CountryOrder.DEFAULT);
    }
    
    /**
     * Returns a new array copied from the cached list, so callers can change it without affecting
     * the cached order. Any value other than IMPORTANT_FIRST gives the alphabetical order.
     */
    public static @NotNull String[] getKnownCountries(@NotNull CountryOrder countryOrder) {
        if (CountryOrder.IMPORTANT_FIRST.equals(countryOrder)) {
            return allCountriesOrderedImportantFirst.toArray(new String[allCountriesOrderedImportantFirst.size()]);
        }
        return allCountriesOrdered.toArray(new String[allCountriesOrdered.size()]);
    }

    // ---------------------------------------
    // return the corresponding Country object for the string representation of the 
    // country.  This can be the English Name of the country, the English Short Name of the country,
    // the ISO 3166-1 three letter country code or the ISO Country Code. 
    // The function will return null if the the string representation passed in does NOT match any Country
    public static @Nullable Country guess(@NotNull DBString dbCountry) {
        // Trimming and lower-casing make the input match the lower-case keys of
        // alternativeCountryNames.
        String strCountry = dbCountry.toString().trim().toLowerCase();

        //  cant guess empty
        if( strCountry.length() == 0 )
            return null;

        //  check for ISO identifier
        Country c = isoToCountry.get(strCountry);
        if( c != null )
            return c;

        //  Check for an alternative name
        c = alternativeCountryNames.get(strCountry);
        if (c != null) {
            return c;
        }

        //  check for english names or ISO countrycode as string
        for (Map.Entry<String, Country> entry : isoToCountry.entrySet()) {

            // Case-insensitive alpha-2 match, so "us" finds the "US" entry.
            if( strCountry.equalsIgnoreCase(entry.getKey()) ) {
                return entry.getValue();
            }

            // Matches the numeric code as text: "840" finds the country with
            // ISO_CODE_UNITED_STATES. getCountryNameByISOCode relies on this branch.
            if( strCountry.equals("" + entry.getValue().getIsoCode()) ) {
                return entry.getValue();
            }

            // Compares with the English name stored on the Country, which after patching is the
            // friendly name, such as "Russia".
            if( strCountry.equalsIgnoreCase(entry.getValue().getEnglish()) ) {
                return entry.getValue();
            }
        }

        // One more try -- manipulating both names to strip brackets. 
        String simplified = trimBracketsContents(strCountry);
        // Compares the bracket-stripped input with every alias key; for example, input "cocos
        // islands (keeling)" is compared as "cocos islands".
        for (Map.Entry<String, Country> entry : alternativeCountryNames.entrySet()) {

            if (entry.getKey().equalsIgnoreCase(simplified)) {
                return entry.getValue();
            }
        }

        // Null when no step matched; the helpers below treat null as an unknown country.
        return null;
    }    

    /**
     * Convenience overload for plain strings; it wraps the string as a DBString and runs the same
     * lookup.
     */
    public static @Nullable Country guess(@Nullable String string) {
        return guess(DBString.of(string));
    }
    
    
    // ---------------------------------------
    // return the English name of the country matching the given identifier,
    // or null if it does NOT match any Country
    public static String getCountryNameByISOIdentifier(String isoIdentifier) {
        // Any form that guess accepts works here, so a name, alpha-3 code or numeric code resolves
        // as well as an alpha-2 code.
        Country c = guess(isoIdentifier);
        return (c == null ? null : c.getEnglish());
    }
    
    // ---------------------------------------
    // return the English name of the country with the given ISO numeric code,
    // or null if it does NOT match any Country
    public static String getCountryNameByISOCode(int isoCode) {
        // The number is turned into text and matched by guess's numeric-code comparison; for
        // example, 124 gives the English name of the country with ISO_CODE_CANADA.
        Country c = guess("" + isoCode);
        return (c == null ? null : c.getEnglish());
    }

    // ---------------------------------------
    // Some countries just do not need postal codes; unknown countries are treated as optional too.
    public static boolean hasOptionalZipCode(String countryEnglishName) {
        Country c = guess(countryEnglishName);
        // An unmatched name returns true, so an unknown country never demands a postal code.
        return c == null || c.isPostalCodeOptional();
    }
    
    
    // ---------------------------------------
    // True if the country is in the European Union list
    public static boolean isEUCountry(String countryEnglishName) {
        Country c = guess(countryEnglishName);
        // Membership is checked on the upper-case alpha-2 identifier, so any name, alias or code
        // that guess resolves counts. Unmatched input gives false.
        return c != null && europeanUnion.contains(c.getIsoIdentifier());
    }
    
    
    static @NotNull List<String> buildAllCountriesOrderedList() {
        // Sorted by String natural order, which is case-sensitive.
        return isoToCountry.values().stream().map(c->c.getEnglish()).sorted().collect(Collectors.toList())  ;
    }
    
    static @NotNull List<String> buildBumpedUpCountryList(@NotNull List<String> orderedCountries) {
        // These three names end up first whether or not the sorted list contained them.
        List<String> top  = Arrays.asList(new String[]{"United States", "Canada", "United Kingdom"});
        List<String> bumped = new ArrayList<String>(orderedCountries);
        // Removing them first keeps any top name from appearing twice; for example, [Canada,
        // Chile, United States] becomes [United States, Canada, United Kingdom, Chile].
        bumped.removeAll(top);
        bumped.addAll(0, top);
        return bumped;
    }
  
    // ------------------------------------------------------------------------- 
    // Patchy patch patch
    
    private static void patchOfficialCountriesList() {
        // Each call replaces one loaded entry, so every alpha-2 code used here must already be
        // present in isoToCountry.
        patchBolivia();
        patchBrunei();
        patchCocosIslands();
        patchEastTimor();
        patchFalklandIslands();
        patchIran();
        patchLaos();
        patchMacau();
        patchMacedonia();
        patchMoldova();
        patchNorthKorea();
        patchPalestine();
        patchReunion();
        patchRussia();
        patchSaintHelena();
        patchSouthKorea();
        patchSyria();
        patchTaiwan();
        patchTanzania();
        patchVatican();
        patchVenezuela();
        patchVietnam();
    }

    
    private static void patchSouthKorea() {
        patchCountry("KR", "South Korea");
    }

    private static void patchNorthKorea() {
        patchCountry("KP", "North Korea");
    }

    private static void patchMacau() {
        patchCountry("MO", "Macau");
    }
   
    private static void patchMoldova() {
        patchCountry("MD", "Moldova");
    }
    
    private static void patchRussia() {
        patchCountry("RU", "Russia");
    }

    private static void patchBrunei() {
        patchCountry("BN", "Brunei");
    }
    
    private static void patchIran() {
        patchCountry("IR", "Iran");
    }

    private static void patchLaos() {
        patchCountry("LA", "Laos");
    }
    
    private static void patchBolivia() {
        patchCountry("BO", "Bolivia");
    }
 
    private static void patchVenezuela() {
        patchCountry("VE", "Venezuela");
    }

    private static void patchVietnam() {
        patchCountry("VN", "Vietnam");
    }
   
    private static void patchPalestine() {
        patchCountry("PS", "Palestine");
    }
     
    private static void patchReunion() {
        patchCountry("RE", "Reunion");
    }
     
    private static void patchTanzania() {
        patchCountry("TZ", "Tanzania");
    }

    private static void patchSyria() {
        patchCountry("SY", "Syria");
    }

    private static void patchSaintHelena() {
        patchCountry("SH", "Saint Helena");
    }

    private static void patchEastTimor() {
        patchCountry("TL", "Timor-Leste (East Timor)");
    }
        
    private static void patchCocosIslands() {
        patchCountry("CC", "Cocos Islands (Keeling)");
    }
 
    /**
     * Replaces the Country for a code with a copy that has a friendlier English name but the same
     * identifier, numeric code and flags. Both the new name and the old English name become
     * lower-case aliases of the copy, so text using either name still resolves.
     */
    private static void patchCountry(@NotNull String isoAlpha2, @NotNull String friendlyName) {
        Country orig = isoToCountry.get(isoAlpha2);
        Country patch = new Country(
                friendlyName, 
                orig.getIsoIdentifier(), 
                orig.getIsoCode(), 
                orig.isImperialUnits(), 
                orig.isPostalCodeOptional());
        isoToCountry.put( isoAlpha2, patch );
        alternativeCountryNames.put(friendlyName.toLowerCase(), patch);
        alternativeCountryNames.put(orig.getEnglish().toLowerCase(), patch);
    }

    /**
     * Follows the same steps as patchCountry, then repoints the comma and reordered forms of the
     * republic name to the patched copy.
     */
    private static void patchMacedonia() {
        Country orig = isoToCountry.get("MK");
        Country patch = new Country(
                "Macedonia", 
                orig.getIsoIdentifier(), 
                orig.getIsoCode(), 
                orig.isImperialUnits(), 
                orig.isPostalCodeOptional());
        isoToCountry.put( "MK", patch );
        alternativeCountryNames.put("macedonia", patch);
        alternativeCountryNames.put(orig.getEnglish().toLowerCase(), patch);
        alternativeCountryNames.put("macedonia, republic of", patch);
        alternativeCountryNames.put("republic of macedonia", patch);
   }
    
    /**
     * Like patchCountry, except the display name "Vatican (or Holy See)" is not itself added as an
     * alias; "vatican city" is added instead. guess still finds the display name through its
     * English-name comparison.
     */
    private static void patchVatican() {
        Country orig = isoToCountry.get("VA");
        Country patch = new Country(
                "Vatican (or Holy See)", 
                orig.getIsoIdentifier(), 
                orig.getIsoCode(), 
                orig.isImperialUnits(), 
                orig.isPostalCodeOptional());
        isoToCountry.put( "VA", patch );
        alternativeCountryNames.put(orig.getEnglish().toLowerCase(), patch);
        alternativeCountryNames.put("vatican city", patch);
    }
    
    /**
     * Same steps as patchCountry, using the name "Falkland Islands".
     */
    private static void patchFalklandIslands() {
        Country orig = isoToCountry.get("FK");
        Country patch = new Country(
                "Falkland Islands", 
                orig.getIsoIdentifier(), 
                orig.getIsoCode(), 
                orig.isImperialUnits(), 
                orig.isPostalCodeOptional());
        isoToCountry.put( "FK", patch );
        alternativeCountryNames.put("falkland islands", patch);
        alternativeCountryNames.put(orig.getEnglish().toLowerCase(), patch);
    }

    private static void patchTaiwan() {
        Country orig = isoToCountry.get("TW");
        Country patch = new Country(
                "Taiwan", 
                orig.getIsoIdentifier(), 
                orig.getIsoCode(), 
                orig.isImperialUnits(), 
                orig.isPostalCodeOptional());
        isoToCountry.put( "TW", patch );
        alternativeCountryNames.put("taiwan", patch);
        alternativeCountryNames.put(orig.getEnglish().toLowerCase(), patch);
    }
}
