/*
 * Turns an order item into a JSON object, either as its full state or as a diff that keeps only
 * fields whose dirty flag is set. The public entry points may first add the item's url key, then
 * call the mode-based write. That write runs one small writer per field. Each writer checks its
 * own dirty flag and passes the actual put to JsonWriterHelper. A diff is widened to the full
 * state when the URL from getReadyCloudUrl is not under the box's URL. Every method fills the
 * caller's JSONObject and returns whether it put any field key.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Stateless and all static: the methods only put into the JSONObject they are given, so a key
 * already present is replaced by JSONObject.put.
 */
public class ItemJsonWriter {
    /**
     * The url key is put first, and only when the item's URL lies under its box's URL. Then every
     * set field is written, plus null for any unset field that is dirty. The returned flag counts
     * only the field writers, not the url key.
     */
    public static boolean write(@NotNull OrderItem item, @NotNull JSONObject json) {
        writeUrl(item, json);
        return write(item, json, WriteMode.FULL);
    }

    /**
     * Writes only the fields of the item that have been modified.
     */
    public static boolean writeDiff(@NotNull OrderItem item, @NotNull JSONObject json) {
        // NORMAL adds no url key and writes quantity only when its dirty flag or the URL check
        // calls for it.
        return writeDiff(item, json, DiffMode.NORMAL);
    }

    /**
     * INCLUDE_URL also puts the url key and the current quantity ahead of the diff.
     */
    public static boolean writeDiff(@NotNull OrderItem item, @NotNull JSONObject json, @NotNull DiffMode mode) {
        if (mode == DiffMode.INCLUDE_URL) {
            writeUrl(item, json);
            // If it's dirty, write will include it anyway.
            if (!item.isQuantityDirty()) {
                // Passing false for skipIfNotModified forces the call despite the clean flag. With
                // isDirty false inside writeQuantity, a set quantity is put, while an unset one
                // writes nothing rather than null.
                writeQuantity(item, json, false);
            }
        }
        // The url and quantity puts above do not feed this return value, so a diff with no dirty
        // fields still returns false.
        return write(item, json, WriteMode.DIFF);
    }

    public static boolean write(@NotNull OrderItem item, @NotNull JSONObject json, @NotNull WriteMode writeMode) {
        // Example: in DIFF mode a clean, set description is skipped; in FULL mode the same
        // description is written.
        boolean skipIfNotModified = writeMode == WriteMode.DIFF;
        if (item.getReadyCloudUrl().isSet()) {
            // This is a prefix test against the string form of the box URL. When it fails, DIFF
            // falls back to the full state, so the JSON carries every set field. An unset item URL
            // never triggers this override.
            if (!item.getReadyCloudUrl().getString().startsWith(item.getBox().getReadyCloudUrl().toString())) {
                // The item URL is not under the box URL, so write the full state.
                skipIfNotModified = false;
            }
        }
        // Compound |= is used rather than || so every writer below runs even after one has
        // returned true. Short-circuiting would drop all fields after the first one written.
        boolean didWrite = false;
        didWrite |= writeQuantity(item, json, skipIfNotModified);
        didWrite |= writePartNumber(item, json, skipIfNotModified);
        didWrite |= writeCode(item, json, skipIfNotModified);
        didWrite |= writeDescription(item, json, skipIfNotModified);
        didWrite |= writeUnitPrice(item, json, skipIfNotModified);
        didWrite |= writeUnitWeight(item, json, skipIfNotModified);
        didWrite |= writePickLocation(item, json, skipIfNotModified);
        didWrite |= writeLink(item, json, skipIfNotModified);
        didWrite |= writeOriginCountryCode(item, json, skipIfNotModified);
        didWrite |= writeJointProduction(item, json, skipIfNotModified);
        didWrite |= writeCommodityCode(item, json, skipIfNotModified);
        didWrite |= writeNetCostFields(item, json, skipIfNotModified);
        didWrite |= writeProducerInfoCode(item, json, skipIfNotModified);
        didWrite |= writePreferenceCriteriaCode(item, json, skipIfNotModified);
        didWrite |= writeScheduleBCommodityCode(item, json, skipIfNotModified);
        didWrite |= writeExportTypeCode(item, json, skipIfNotModified);
        return didWrite;
    }

    /**
     * The url key is put only when both URLs are set and the item URL starts with the box URL. In
     * every other case the key is left absent, not null. The DBString itself is put, not its
     * getString() result.
     */
    private static void writeUrl(@NotNull OrderItem item, @NotNull JSONObject json) {
        DBString boxReadyCloudUrl = item.getBox().getReadyCloudUrl();
        if (!boxReadyCloudUrl.isSet()) {
            return;
        }
        DBString itemReadyCloudUrl = item.getReadyCloudUrl();
        if (!itemReadyCloudUrl.isSet()) {
            return;
        }
        if (!itemReadyCloudUrl.getString().startsWith(boxReadyCloudUrl.toString())) {
            return;
        }
        json.put("url", itemReadyCloudUrl);
    }

    /**
     * This is the pattern for every field writer below. In skip mode a clean field returns false
     * without touching json. Otherwise the helper puts the value if set, null if unset but dirty,
     * and nothing if unset and clean. Example: FULL mode with an unset, clean quantity adds no key
     * and returns false.
     */
    private static boolean writeQuantity(@NotNull OrderItem item, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = item.isQuantityDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBInt("quantity", item.getQuantity(), json, isDirty);
    }

    private static boolean writePartNumber(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isPartNumberDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("part_number", item.getPartNumber(), json, isDirty);
    }

    /**
     * The JSON key code is filled from getItemId and guarded by isItemIdDirty.
     */
    private static boolean writeCode(@NotNull OrderItem item, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = item.isItemIdDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("code", item.getItemId(), json, isDirty);
    }

    private static boolean writeDescription(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isDescriptionDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("description", item.getDescription(), json, isDirty);
    }

    private static boolean writeUnitPrice(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isUnitPriceDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("unit_price", item.getUnitPrice(), json, isDirty);
    }

    private static boolean writeUnitWeight(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isUnitWeightDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // Weight goes through the weight helper, which puts a formatted string in grams instead of
        // the raw value.
        return JsonWriterHelper.writeOptionalDBWeight("unit_weight", item.getUnitWeight(), json, isDirty);
    }

    private static boolean writePickLocation(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isPickLocationDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("pick_location", item.getPickLocation(), json, isDirty);
    }

    private static boolean writeLink(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isUrlDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // The link key comes from getUrl and isUrlDirty. It is separate from the url key, which
        // writeUrl takes from getReadyCloudUrl.
        return JsonWriterHelper.writeOptionalDBType("link", item.getUrl(), json, isDirty);
    }

    private static boolean writeOriginCountryCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isOriginCountryCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType(
            "origin_country_code",
            item.getOriginCountryCode(),
            json,
            isDirty
        );
    }

    private static boolean writeJointProduction(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isJointProductionDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // The boolean helper puts a plain JSON boolean, not the DBBoolean wrapper.
        return JsonWriterHelper.writeOptionalDBBoolean("joint_production", item.getJointProduction(), json, isDirty);
    }

    private static boolean writeCommodityCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isCommodityCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("commodity_code", item.getCommodityCode(), json, isDirty);
    }

    /**
     * Package-private, unlike the other field writers. It runs all three net cost writers with |=
     * so each is attempted, and returns true if any of them wrote.
     */
    static boolean writeNetCostFields(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean didWrite = false;
        didWrite |= writeNetCostCode(item, json, skipIfNotModified);
        didWrite |= writeNetCostBeginDate(item, json, skipIfNotModified);
        didWrite |= writeNetCostEndDate(item, json, skipIfNotModified);
        return didWrite;
    }

    private static boolean writeNetCostCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isNetCostCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("net_cost_code", item.getNetcostCode(), json, isDirty);
    }

    private static boolean writeNetCostBeginDate(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isNetCostBeginDateDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // The helper reads the stored long as epoch seconds and writes an ISO date-time string at
        // UTC.
        return JsonWriterHelper.writeOptionalDBLongDate("net_cost_begin_date", item.getNetcostBeginDate(), json, isDirty);
    }

    private static boolean writeNetCostEndDate(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isNetCostEndDateDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // Same date conversion as the begin date, with its own dirty flag, so either date can
        // appear in a diff without the other.
        return JsonWriterHelper.writeOptionalDBLongDate("net_cost_end_date", item.getNetcostEndDate(), json, isDirty);
    }

    private static boolean writeProducerInfoCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isProducerInfoDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType("producer_info_code", item.getProducerInfoCode(), json, isDirty);
    }

    private static boolean writePreferenceCriteriaCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isPreferenceCriteriaCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType(
            "preference_criteria_code",
            item.getPreferenceCriteriaCode(),
            json,
            isDirty
        );
    }

    private static boolean writeScheduleBCommodityCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isScheduleBCommodityCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        return JsonWriterHelper.writeOptionalDBType(
            "scheduleb_commodity_code",
            item.getScheduleBCommodityCode(),
            json,
            isDirty
        );
    }

    private static boolean writeExportTypeCode(
        @NotNull OrderItem item,
        @NotNull JSONObject json,
        boolean skipIfNotModified
    ) {
        boolean isDirty = item.isExportTypeCodeDirty();
        if (skipIfNotModified && !isDirty) {
            return false;
        }
        // This is the last field writer that write calls; adding a field means adding a writer and
        // its |= line there.
        return JsonWriterHelper.writeOptionalDBType("export_type_code", item.getExportTypeCode(), json, isDirty);
    }
}
