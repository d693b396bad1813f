/*
 * Builds the JSON text for an order, either in full or as a diff holding only the fields the order
 * reports as dirty. The public write and writeDiff overloads all go through the protected write.
 * It fills one JSONObject with top-level fields, then nested source, billing and shipping objects
 * and custom fields, and finally a boxes array unless the diff mode excludes children. Every field
 * writer takes the same skipIfNotModified flag and returns early when the flag is set and the
 * field is clean. Nested objects are attached only when something was put into them.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.orders.CustomField;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderCustomField;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.orders.OrderFieldDescriptions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderJsonWriter {

    @NotNull
    public static String write(@NotNull Order order) {
        // Full output: no field is skipped for being clean, and boxes are always considered.
        return write(order, false, DiffMode.NORMAL);
    }

    @NotNull
    public static String writeDiff(@NotNull Order order) {
        // Diff output in NORMAL mode, so changed box data is still considered.
        return write(order, true, DiffMode.NORMAL);
    }

    @NotNull
    public static String writeDiff(@NotNull Order order, @NotNull DiffMode diffMode) {
        return write(order, true, diffMode);
    }

    @NotNull
    protected static String write(@NotNull Order order, boolean skipIfNotModified, @NotNull DiffMode diffMode) {
        JSONObject json = new JSONObject();
        writeOrderFields(order, json, skipIfNotModified);
        // EXCLUDE_CHILDREN drops the boxes array entirely. Any other mode goes through writeBoxes,
        // which adds the array only if a box wrote something or the box collection itself is
        // dirty.
        if (diffMode != DiffMode.EXCLUDE_CHILDREN) {
            writeBoxes(order, json, skipIfNotModified);
        }
        return json.toString();
    }

    /**
     * Each helper decides on its own whether to emit its key. The source group is the exception:
     * an earlier result there changes the skip flag of the later writers.
     */
    static void writeOrderFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        writeOrderNumber(order, json, skipIfNotModified);
        writeNumericalId(order, json, skipIfNotModified);
        writeCustomerNumber(order, json, skipIfNotModified);
        writePoNumber(order, json, skipIfNotModified);
        writeMessage(order, json, skipIfNotModified);
        writeTerms(order, json, skipIfNotModified);
        writeTimeFields(order, json, skipIfNotModified);
        writeSourceFields(order, json, skipIfNotModified);
        writeBillingFields(order, json, skipIfNotModified);
        writeShippingFields(order, json, skipIfNotModified);
        writeCustomFields(order, json, skipIfNotModified);

        // unique_id is never part of a diff; in full output it appears only when set.
        if (!skipIfNotModified) {
            writeUniqueId(order, json);
        }
    }

    private static void writeOrderNumber(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        if (skipIfNotModified && !order.isOrderNumberDirty()) return;
        // In full output, primary_id is written whether or not the id has a value.
        json.put("primary_id", order.getId());
    }

    private static void writeNumericalId(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isNumericalIdDirty();
        if (skipIfNotModified && !isDirty) return;
        DBLong numericalId = order.getNumberId();
        // Three cases: set writes the long value; unset but dirty writes an explicit JSON null to
        // clear it; unset and clean omits the key. For example, a diff after the number was
        // removed yields "order_number": null.
        if (numericalId.isSet() || isDirty) {
            json.put("order_number", numericalId.isSet() ?
                    numericalId.asLongForce() :
                    JSONObject.NULL
            );
        }
    }

    private static void writeUniqueId(@NotNull Order order, @NotNull JSONObject json) {
        if (order.getUniqueId().isSet()) {
            json.put("unique_id", order.getUniqueId());
        }
    }

    private static void writeCustomerNumber(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isCustomerNumberDirty();
        if (skipIfNotModified && !isDirty)  return;
        // isDirty is passed through even in full output, so the helper sees whether the value
        // changed, not only whether it is set.
        JsonWriterHelper.writeOptionalDBType("customer_number", order.getCustomerNumber(), json, isDirty);
    }

    private static void writePoNumber(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isPoNumberDirty();
        if (skipIfNotModified && !isDirty)  return;
        JsonWriterHelper.writeOptionalDBType("po_number", order.getPoNumber(), json, isDirty);
    }

    private static void writeMessage(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isMessageDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("message", order.getMessage(), json, isDirty);
    }

    private static void writeTerms(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isTermsDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("terms", order.getPaymentTerms(), json, isDirty);
    }

    private static void writeTimeFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {

        writeOrderedAt(order, json, skipIfNotModified);
        writePrintedAt(order, json, skipIfNotModified);
    }

    private static void writeOrderedAt(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isOrderedAtDirty();
        if (skipIfNotModified && !isDirty) return;

        // The order date is in epoch seconds, and a negative value counts as unset. For example, 0
        // formats as 1970-01-01T00:00:00Z: ZoneId.of("Z") is the UTC offset, so ISO_DATE_TIME adds
        // no region suffix.
        long date = order.getOrderDate();
        if (date >= 0) {
            ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(date), ZoneId.of("Z"));
            json.put("ordered_at", dateTime.format(DateTimeFormatter.ISO_DATE_TIME));
        } else if (isDirty) {
            json.put("ordered_at", JSONObject.NULL);
        }
    }

    private static void writePrintedAt(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isPrintedAtDirty();
        if (skipIfNotModified && !isDirty) return;
        writeDBDate("printed_at", order.getPrintDate(), json, isDirty);
    }

    private static void writeBillingFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        JSONObject billing = new JSONObject();
        writeSubtotal(order, billing, skipIfNotModified);
        writeShipping(order, billing, skipIfNotModified);
        writeTax(order, billing, skipIfNotModified);
        writeTotal(order, billing, skipIfNotModified);
        writeBillToFields(order, billing, skipIfNotModified);

        // billing is attached only when a child wrote a key, so a diff with no billing change has
        // no billing object at all.
        if (billing.length() > 0) {
            json.put("billing", billing);
        }
    }

    private static void writeSubtotal(@NotNull Order order, @NotNull JSONObject billing, boolean skipIfNotModified) {
        boolean isDirty = order.isSubtotalDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("subtotal", order.getSubTotal(), billing, isDirty);
    }

    private static void writeShipping(@NotNull Order order, @NotNull JSONObject billing, boolean skipIfNotModified) {
        boolean isDirty = order.isBilledShipCostDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("shipping", order.getBilledShipCost(), billing, isDirty);
    }

    private static void writeTax(@NotNull Order order, @NotNull JSONObject billing, boolean skipIfNotModified) {
        boolean isDirty = order.isBilledTaxDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("tax", order.getTax(), billing, isDirty);
    }

    private static void writeTotal(@NotNull Order order, @NotNull JSONObject billing, boolean skipIfNotModified) {
        boolean isDirty = order.isTotalDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("total", order.getTotal(), billing, isDirty);
    }

    private static void writeBillToFields(@NotNull Order order, @NotNull JSONObject billing, boolean skipIfNotModified) {
        JSONObject json = new JSONObject();
        // The address writer gets the dirty check as a per-field method reference, since address
        // fields are tracked one by one.
        OrderAddressJsonWriter.write(order, OrderFieldDescriptions.billingAddressFieldDescription, json, skipIfNotModified, order::isBillToAddressFieldDirty);
        if (json.length() > 0) {
            billing.put("bill_to", json);
        }
    }

    private static void writeShippingFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        JSONObject shipping = new JSONObject();
        writeStatus(order, shipping, skipIfNotModified);
        writeToShipAt(order, shipping, skipIfNotModified);
        writeShippedAt(order, shipping, skipIfNotModified);
        writeShipVia(order, shipping, skipIfNotModified);
        writeShipType(order, shipping, skipIfNotModified);
        writeShipCost(order, shipping, skipIfNotModified);
        writeShipToFields(order, shipping, skipIfNotModified);
        writeShipFromFields(order, shipping, skipIfNotModified);

        if (shipping.length() > 0) {
            json.put("shipping", shipping);
        }
    }

    private static void writeToShipAt(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        boolean isDirty = order.isFutureShipTimeDirty();
        if (skipIfNotModified && !isDirty) return;
        writeDBDate("to_ship_at", order.getFutureShipDBDate() , shipping, isDirty);
    }

    /**
     * Shared date writer for any target object, not only shipping. It follows the same rule as
     * ordered_at: set writes the value, dirty and unset writes null, and otherwise nothing is
     * written.
     */
    private static void writeDBDate(@NotNull String field, @NotNull DBDate date, @NotNull  JSONObject shipping, boolean isDirty) {
        if (date.isSet()) {
            // Millis are cut to whole seconds by integer division, so 1500 ms becomes second 1 and
            // fractions never appear in the output.
            ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(date.asDateTimeForce().getMillis()/1000), ZoneId.of("Z"));
            shipping.put(field, dateTime.format(DateTimeFormatter.ISO_DATE_TIME));
        } else if (isDirty) {
            shipping.put(field, JSONObject.NULL);
        }
    }

    private static void writeShippedAt(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        boolean isDirty = order.isShipTimeDirty();
        if (skipIfNotModified && !isDirty) return;
        // On an order that has not shipped, a clean shipped_at is left out even in full output
        // rather than written as null.
        if (!order.hasShipped() && !isDirty) return;
        writeDBDate("shipped_at", order.getShipDBDate() , shipping, isDirty);
    }

    private static void writeStatus(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        // Shipping status is stored as a custom field, so its dirtiness is looked up by custom
        // name.
        if (skipIfNotModified && !order.isCustomFieldDirty(Order.CustomNames.SHIPPING_STATUS)) return;
        String status = order.getCustom(Order.CustomNames.SHIPPING_STATUS.getName());
        // An absent status is omitted, never sent as null; a present value is lowercased.
        if (status != null) {
            shipping.put("status", status.toLowerCase());
        }
    }

    private static void writeShipVia(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        boolean isDirty = order.isShipViaDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("ship_via", order.getShipVia(), shipping, isDirty);
    }

    private static void writeShipType(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        boolean isDirty = order.isShipTypeDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("ship_type", order.getShipType(), shipping, isDirty);
    }

    private static void writeShipCost(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        boolean isDirty = order.isActualShipCostDirty();
        if (skipIfNotModified && !isDirty) return;
        JsonWriterHelper.writeOptionalDBType("ship_cost", order.getActualShipCost(), shipping, isDirty);
    }

    private static void writeShipToFields(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        JSONObject json = new JSONObject();
        OrderAddressJsonWriter.write(order, OrderFieldDescriptions.shippingAddressFieldDescription, json, skipIfNotModified, order::isShipToAddressFieldDirty);
        if (json.length() > 0) {
            shipping.put("ship_to", json);
        }
    }

    private static void writeShipFromFields(@NotNull Order order, @NotNull JSONObject shipping, boolean skipIfNotModified) {
        JSONObject json = new JSONObject();
        OrderAddressJsonWriter.write(order, OrderFieldDescriptions.fromAddressFieldDescription, json, skipIfNotModified, order::isShipFromAddressFieldDirty);
        if (json.length() > 0) {
            shipping.put("ship_from", json);
        }
    }

    private static void writeSourceFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        JSONObject source = new JSONObject();
        // Source fields are chained. Once a writer is not skipped, the next one runs with skipping
        // off, so a diff touching one source field also carries the fields after it. Example: a
        // clean retrieved_at returns false, and a dirty id is then written. If the helper reports
        // that write, name follows even when clean.
        boolean didWrite = writeSourceRetrievedAt(order, source, skipIfNotModified);
        didWrite = writeSourceId(order, source, !didWrite && skipIfNotModified);
        writeSourceName(order, source, !didWrite && skipIfNotModified);
        if (source.length() > 0) {
            json.put("source", source);
        }
    }

    private static boolean writeSourceId(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isSourceIdDirty();
        if (skipIfNotModified && !isDirty)  return false;
        // The helper's boolean result decides whether name is forced into the output.
        return JsonWriterHelper.writeOptionalDBType("id", order.getStoreId(), json, isDirty);
    }

    private static void writeSourceName(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isSourceNameDirty();
        if (skipIfNotModified && !isDirty)  return;
        JsonWriterHelper.writeOptionalDBType("name", order.getSource(), json, isDirty);
    }

    private static boolean writeSourceRetrievedAt(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = order.isSourceRetrievedAtDirty();
        // Returns true whenever skipping did not apply, even if the date was unset and nothing was
        // put.
        if (skipIfNotModified && !isDirty)  return false;
        writeDBDate("retrieved_at", order.getImportDBDate(), json, isDirty);
        return true;
    }

    private static void writeBoxes(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        JSONArray jsonBoxes = new JSONArray();
        // Diff mode asks each box only for its changes; full mode writes each box completely.
        boolean modified = skipIfNotModified ? doWriteBoxesDiff(order, jsonBoxes) : doWriteBoxes(order, jsonBoxes);
        // A dirty box collection forces the array out even when no box wrote anything. For
        // example, after every box was removed the diff carries "boxes": [].
        modified |= order.isBoxesCollectionDirty();
        if (modified) {
            json.put("boxes", jsonBoxes);
        }
    }

    private static boolean doWriteBoxesDiff(@NotNull Order order, @NotNull JSONArray boxes) {
        boolean didWrite = false;
        for (OrderBox box : order.getBoxes()) {
            JSONObject json = new JSONObject();
            // Box diffs always use INCLUDE_URL, whatever mode was passed to the order writer.
            didWrite |= BoxJsonWriter.writeDiff(box, json, DiffMode.INCLUDE_URL);
            // Every box gets an entry, empty or not, so array positions line up with
            // order.getBoxes().
            boxes.put(json);
        }
        return didWrite;
    }

    private static boolean doWriteBoxes(@NotNull Order order, @NotNull JSONArray boxes) {
        boolean didWrite = false;
        for (OrderBox box : order.getBoxes()) {
            JSONObject json = new JSONObject();
            didWrite |= BoxJsonWriter.write(box, json);
            boxes.put(json);
        }
        return didWrite;
    }

    private static void writeCustomFields(@NotNull Order order, @NotNull JSONObject json, boolean skipIfNotModified) {
        List<OrderCustomField> customFields = order.getOrdinaryCustomFields();
        List<Order.CustomNames> deletedCustomFields = order.getDeletedCustomFields();

        // When both lists are empty there is no custom_fields key at all.
        if (customFields.isEmpty() && deletedCustomFields.isEmpty()) return;
        Map<String, JSONObject> map = new HashMap<>();

        writeCustomFields(order, customFields, map, skipIfNotModified);

        // Deletions are sent only in diffs, as value null. They are written after the ordinary
        // fields, so a deletion replaces an ordinary entry with the same name in the map.
        if (skipIfNotModified) {
            writeDeletedCustomFields(deletedCustomFields, map);
        }

        if (!map.isEmpty()) {
            // The result has the shape {"name": {"value": ...}}, and the key is omitted if no
            // field qualified.
            json.put("custom_fields", map);
        }
    }

    @NotNull
    private static void writeCustomFields(
            @NotNull Order order,
            @NotNull List<OrderCustomField> fields,
            @NotNull	Map<String, JSONObject> map,
            boolean skipIfNotModified) {

        for (CustomField f : fields) {
            // Full output takes every field with a non-null value; diff output takes every dirty
            // field, whatever its value.
            if ( (!skipIfNotModified && f.getValue() != null) ||
                    (skipIfNotModified && order.isCustomFieldDirty(f))) {
                map.put(f.getName().toString(), new JSONObject().put("value", f.getValue()));
            }
        }
    }

    private static void writeDeletedCustomFields(@NotNull List<Order.CustomNames> deletedFields,
                                                  @NotNull Map<String, JSONObject> map) {
        for (Order.CustomNames customName : deletedFields) {
            map.put(customName.getName(), new JSONObject().put("value", JSONObject.NULL));
        }
    }
}
