/*
 * Wraps a ZIP code string as given and derives its five-digit and plus-four parts on demand by
 * trimming and slicing, without checking that the characters are digits. fromZipPlusFour builds
 * the raw string from separate parts, and getZip5 and getZip4 split it back apart.
 */
package com.selsavio.cordage.orders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZipCode {

    private String rawZipCode;

    public ZipCode(String rawZipCodeString) {
        this.rawZipCode = rawZipCodeString;
    }

    @NotNull
    public static ZipCode fromZipPlusFour(String zip5,@Nullable String zip4) {
        // A null or whitespace-only zip4 returns zip5 untouched, even if null; otherwise a null
        // zip5 becomes "", so (null, "1234") gives "-1234".
        if (isStringEmpty(zip4))
            return new ZipCode(zip5);
        else
            return new ZipCode(emptyStringForNull(zip5)
                    + "-" + emptyStringForNull(zip4));
    }


    @NotNull
    public static String emptyStringForNull(@Nullable String string) {
        return string == null ? "" : string;
    }


    public String getRawZipCode() {
        return rawZipCode;
    }


    public boolean isEmpty() {
        return isStringEmpty(getRawZipCode());
    }


    public static boolean isStringEmpty(@Nullable String value) {
        return value == null || value.trim().equals("");
    }


    private String getTrimmedRawZipCode() {
        return getRawZipCode().trim();
    }


    @Nullable
    public String getZip5() {
        if (isEmpty())
            return null;
        String zip = getTrimmedRawZipCode();
        // A short code such as "123" is returned whole rather than padded.
        if (zip.length() < 5)
            return zip;
        return zip.substring(0, 5);
    }


    @Nullable
    public String getZip4() {
        if (isEmpty())
            return null;
        String zip = getTrimmedRawZipCode();
        // At least six characters are needed: five for the ZIP plus a separator or digit.
        if (zip.length() < 6)
            return null;
        zip = zip.substring(5);
        // One hyphen or space after the fifth character is skipped, so "12345-6789", "12345 6789"
        // and "123456789" all give "6789".
        if (zip.substring(0,1).equals("-") || zip.substring(0,1).equals(" "))
            zip = zip.substring(1);
        // "12345-" leaves nothing after the separator, so there is no plus-four part.
        if (zip.length() < 1)
            return null;
        if (zip.length() < 4)
            return zip;
        return zip.substring(0, 4);
    }

    @Override
    public String toString() {
        return this.getRawZipCode();
    }

}
