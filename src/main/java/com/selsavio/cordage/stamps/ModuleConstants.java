/*
 * Holds the shared constants for the stamps module. It has four string keys for per-box custom
 * values, the integer error codes this module reports, and the ContentType enum. ContentType maps
 * each constant to its display description. It also turns the set of descriptions into a DBString
 * array and looks a constant up again from its description text.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class ModuleConstants {
    /**
     * In each of these keys the string value is the constant's own name after the STAMPS_ prefix,
     * so the stored key text differs from the field name.
     */
    public static final String CUSTOM_BOX_RS_TRANSACTION_ID = "STAMPS_RS_TRANSACTION_ID";
    public static final String CUSTOM_BOX_NO_WEEKEND_DELIVERY = "STAMPS_NO_WEEKEND_DELIVERY";
    public static final String CUSTOM_BOX_PENDING_TO_ADDRESS = "STAMPS_PENDING_TO_ADDRESS";
    public static final String CUSTOM_BOX_BYPASS_VALIDATION = "STAMPS_BYPASS_VALIDATION";

    // Error codes start at 98
    public static final int ERROR_NO_MODULE_IDENTIFIER = 98;
    /**
     * Codes run one apart from 98 to 108; 109 is not assigned in this list, and the sequence
     * resumes at 110.
     */
    public static final int ERROR_NO_USER_PASSWORD_EXISTS = 99;
    public static final int ERROR_AUTHENTICATION_FAILED = 100;
    public static final int ERROR_FAILED_TO_CLEANSE_ADDRESS = 101;
    public static final int ERROR_FAILED_TO_GET_RATES = 102;
    public static final int ERROR_FAILED_TO_CREATE_CREATE_INDICIUM = 103;
    public static final int ERROR_FAILED_TO_VOID_INDICIUM = 104;
    public static final int ERROR_FAILED_TO_CREATE_CREATE_TEST_INDICIUM = 105;
    public static final int ERROR_FAILED_TO_BUY_POSTAGE = 106;
    public static final int ERROR_FAILED_TO_GET_ACCOUNT_INFO = 107;
    public static final int ERROR_FAILED_TRACKING_SHIPMENT = 108;
    public static final int ERROR_FAILED_TO_PRINT_LABEL = 110;
    public static final int ERROR_FAILED_TO_SHIP_ORDER = 111;
    public static final int ERROR_NO_RATE_FOUND_FOR_ORDER_BOX= 112;
    public static final int ERROR_ORDER_HAS_NOT_BEEN_VERIFIED = 113;
    public static final int ERROR_INVALID_TRANSACTION_ID = 114;
    public static final int ERROR_TRACK_TEST_ORDERS = 115;
    public static final int ERROR_VOID_TEST_ORDERS = 116;
    public static final int ERROR_INSUFFIENT_POSTAGE = 117;

    /**
     * Every conversion in this enum, including toString, works on desc rather than on the constant
     * name, so GIFT shows and round-trips as "Gift".
     */
    public static enum ContentType {
        COMMERCIAL_SAMPLE("Commercial Sample"),
        GIFT("Gift"),
        DOCUMENT("Document"),
        RETURNED_GOODS("Returned Goods"),
        OTHER("Other");

        public String desc;

        private ContentType(String s) {
            desc = s;
        }

        @Override
        public String toString() {
            return desc;
        }

        /**
         * The array follows declaration order, so it has five entries and the first is "Commercial
         * Sample".
         */
        public static DBString[] toDBStrings() {
            ArrayList<DBString> dbStrings = new ArrayList<DBString>();

            for (ContentType each : ContentType.values())
                dbStrings.add(DBString.of(each.desc));

            return dbStrings.toArray(new DBString[0]);
        }

        /**
         * The match is exact and case-sensitive, so "gift" or any unknown text returns null; a
         * null description also returns null because equals(null) is false.
         */
        @Nullable
        public static ContentType getByDescription(String description) {
            for (ContentType each : ContentType.values())
                if (each.desc.equals(description))
                    return each;

            return null;
        }
    }
}
