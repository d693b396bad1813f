/*
 * Represents a license key record and checks the key string offline. A key arrives either as a
 * bare string or from a JSON object, and the constructor strips dashes before storing it, so
 * validation, display and comparison all work on the dash-free form. isValid checks length, a
 * fixed two-character prefix and a CRC32 checksum held in the last eight hex digits, and
 * getDisplayKey depends on it. Equality and hashing use only the key string, and withProgram
 * returns an altered copy because every field is final.
 */
package com.selsavio.cordage.registration.truekey;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class Key {

    private static Logger log = Logger.getLogger(Key.class);

    /**
     * Program given to every key built from a bare string.
     */
    public static final Program EMPTY_PROGRAM = new Program("unknown", "", "A1", "ReadyShipper", "unknown");
    /**
     * Sentinel key with a null key string; isEmpty tests identity with this object, so another key
     * built from null is not empty.
     */
    @NotNull
    public static final Key EMPTY_KEY = new Key((String) null);

    public final int    id;
    public final int    userId;
    public final Program program;
    @Nullable
    public final String key;
    public final Date   expirationDate;
    public final String accountLink;
    public final int    status;

    public Key(int aUserId, int aKeyId, String aKey, Date anExpirationDate, Program aProgram, String anAccountLink, int aStatus) {
        userId = aUserId;
        id = aKeyId;
        // Dashes are removed here, so the stored key never contains them.
        key = stringWithReplacedDashes(aKey);
        expirationDate = anExpirationDate;
        program = aProgram;
        accountLink = anAccountLink;
        status = aStatus;
    }

    /**
     * Fills in -1 for ids and status, the current time as expiration, the placeholder program and
     * an empty account link.
     */
    public Key(String aKey) {
        this(-1, -1, aKey, new Date(), EMPTY_PROGRAM, "", -1);
    }

    public boolean isEmpty() {
        return EMPTY_KEY == this;
    }

    @Nullable
    private String stringWithReplacedDashes(@Nullable String aStringWithDashes) {
        return (aStringWithDashes != null) ? aStringWithDashes.replaceAll("-", "") : null;
    }

    public Key(@NotNull JSONObject jsonKey) throws JSONException {
        this(jsonKey.getInt("user_id"), jsonKey);
    }

    /**
     * Required fields are read with getInt and getString, which throw JSONException when absent;
     * edition name, program version, account and status are optional, with account defaulting to
     * null and status to 0. Expiration must parse as an ISO date-time without milliseconds, or the
     * parser throws.
     */
    Key(int aUserId, @NotNull JSONObject jsonKey) throws JSONException {
        this(aUserId,
             jsonKey.getInt("id"),
             jsonKey.getString("key"),
             ISODateTimeFormat.dateTimeNoMillis().parseDateTime(jsonKey.getString("expiration")).toDate(),
             new Program(jsonKey.getString("edition_label"), jsonKey.optString("edition_name"), jsonKey.getString("program_label"), jsonKey.getString("program_name"), jsonKey.optString("program_version")),
             jsonKey.optString("account", null),
             jsonKey.optInt("status"));
    }

    @NotNull
    public Key withProgram(Program aNewProgram) {
        return new Key(userId, id, key, expirationDate, aNewProgram, accountLink, status);
    }

    @NotNull
    public JSONObject toJSONObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("user_id", userId);
        jsonObject.put("id", id);
        jsonObject.put("key", key);
        // Prints expiration in the same ISO format without milliseconds that the JSON constructor
        // parses, so a key survives a round trip.
        jsonObject.put("expiration", ISODateTimeFormat.dateTimeNoMillis().print(expirationDate.getTime()));
        // Program fields are written only when a program is present.
        if (program != null) {
            jsonObject.put("edition_label", program.editionLabel);
            jsonObject.put("edition_name", program.editionName);
            jsonObject.put("program_label", program.programLabel);
            jsonObject.put("program_name", program.programName);
            jsonObject.put("program_version", program.version);
        }
        jsonObject.put("account", accountLink);
        jsonObject.put("status", status);

        return jsonObject;
    }

    public boolean isValid() {
        if (key == null) {
            return false;
        }
        // don't care about the dashes, so just remove them
        String aStringKey = stringWithReplacedDashes(key);

        // Expected layout without dashes: 2 prefix characters, 9 body characters and 8 hex
        // checksum digits, 19 in total.
        if (aStringKey.length() != 19) {
            // incorrect length
            return false;
        }

        // extract parts
        String stringMajorSegment = aStringKey.substring(0, 2);
        String stringMinorSegment = aStringKey.substring(2, 11);
        String stringCheckSum     = aStringKey.substring(11, 19);

        if (!(stringMajorSegment.equals("A1"))) {
            // incorrect program code
            return false;
        }

        // The checksum covers the first 11 characters, prefix plus body, taken as ASCII bytes.
        CRC32 cro = new CRC32();

        // reset the CRC
        cro.reset();

        // calculate the CRC of major + minor
        String stringForCrc32 = stringMajorSegment + stringMinorSegment;

        try {
            cro.update(stringForCrc32.getBytes("ASCII"));
        } catch (UnsupportedEncodingException anUnsupportedEncodingException) {
            log.error(anUnsupportedEncodingException, anUnsupportedEncodingException);
            // Every Java platform must support ASCII, so reaching this branch means a broken
            // runtime rather than a bad key.
            throw new AssertionError("Missing ASCII character encoding.");
        }

        long actualCrc          = cro.getValue();
        long stringCheckSumLong = 0;

        try {
            // Reads the last 8 characters as hex; 8 hex digits hold at most 0xFFFFFFFF, the full
            // CRC32 range, so the long cannot overflow. Non-hex characters make the key invalid.
            stringCheckSumLong = Long.parseLong(stringCheckSum, 16);
        } catch (java.lang.NumberFormatException nfe) {
            return false;
        }

        // Example: if the 11 leading characters have a CRC32 of 0x1A2B3C4D, the key is valid only
        // when its last 8 characters read 1A2B3C4D, in either letter case.
        return stringCheckSumLong == actualCrc;
    }

    @Nullable
    public String getDisplayKey() {
        // Masks the key and shows only characters 12 to 18 of the dash-free form, grouped as 4
        // then 3, e.g. XXXX-XXXX-XXXX-abcd-efg; an invalid key yields null.
        return (isValid()) ? String.format("XXXX-XXXX-XXXX-%s-%s", key.substring(12, 16), key.substring(16, 19)) : null;
    }

    public boolean keyEquals(@Nullable String anotherKey) {
        // Strips dashes from the argument only, since the stored key is already dash-free; a null
        // or empty argument never matches.
        return (anotherKey != null) && !anotherKey.isEmpty() && (stringWithReplacedDashes(anotherKey).equals(key));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Key) {
            Key anotherKey = (Key)obj;
            // Keys compare by key string alone, ignoring ids, program and expiration; a key whose
            // string is null equals no key, not even itself.
            return keyEquals(anotherKey.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the key string to agree with equals; a key with a null string falls back to
        // identity hashing.
        return (key != null) ? key.hashCode() : super.hashCode();
    }
}
