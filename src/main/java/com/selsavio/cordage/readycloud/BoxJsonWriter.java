/*
 * Serializes an OrderBox into an org.json JSONObject with snake_case keys, either in full or as a
 * diff holding only the fields the box reports as dirty. The public write and writeDiff entry
 * points add the box URL when needed and pass to one private dispatcher. The dispatcher calls a
 * writer for each field or field group on the same target object and ORs their results, so the
 * return value says whether anything was emitted. Most field writers follow one pattern: in diff
 * mode a clean field is skipped, an unset field is usually omitted unless dirty, and a dirty unset
 * field is sent as JSON null. Items are handed to ItemJsonWriter, and custom fields go into a
 * nested map that leaves out the four fields which already have their own keys.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.orders.CustomField;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxCustomField;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.OrderBoxFieldDescriptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and one constant list, so no instance state is shared between calls;
 * all output goes into the JSONObject the caller passes in.
 */
public class BoxJsonWriter {

    /**
     * Full serialization writes the box URL first when it is set, then every field whatever its
     * dirty state. It returns true if any field writer or the item list produced output; the URL
     * alone does not count.
     */
    public static boolean write(@NotNull OrderBox box, @NotNull JSONObject json) {
        writeUrl(box, json);
        return write(box, json, WriteMode.FULL, DiffMode.NORMAL);
    }

    /**
     * Writes only dirty fields. The URL is added only for INCLUDE_URL, and EXCLUDE_CHILDREN leaves
     * the items array out. As with write, a URL-only result still returns false, so the result
     * tells whether any real change was written.
     */
    public static boolean writeDiff(@NotNull OrderBox box, @NotNull JSONObject json, @NotNull DiffMode diffMode) {
        if (diffMode == DiffMode.INCLUDE_URL) {
            writeUrl(box, json);
        }
        return write(box, json, WriteMode.DIFF, diffMode);
    }

    /**
     * The writers are combined with the non-short-circuit |= so that each one runs even after an
     * earlier one has returned true; with || every field after the first one that wrote would be
     * dropped. No two writers here share a top-level key, so their order does not change the
     * output.
     */
    private static boolean write(@NotNull OrderBox box, @NotNull JSONObject json, @NotNull WriteMode writeMode, @NotNull DiffMode diffMode) {
        boolean skipIfNotModified = writeMode == WriteMode.DIFF;

        boolean didWrite = false;

//      o  package_type
        didWrite |= writePackageType(box, json, skipIfNotModified);
//      o  container -> packaging
        didWrite |= writePackaging(box, json, skipIfNotModified);
//      o  containerLength, containerWidth, containerHeight -> dimensions
        didWrite |= writeDimensions(box, json, skipIfNotModified);
//      o  weight
        didWrite |= writeWeight(box, json, skipIfNotModified);
//      o  actualShipCost -> ship_cost
        didWrite |= writeShipCost(box, json, skipIfNotModified);
//      o  insuredValue
        didWrite |= writeInsuredValue(box, json, skipIfNotModified);
//      o  insuranceType
        didWrite |= writeInsuranceType(box, json, skipIfNotModified);
//      o  declaredValue
        didWrite |= writeDeclaredValue(box, json, skipIfNotModified);

//      o  trackingNumber
        didWrite |= writeTrackingNumber(box, json, skipIfNotModified);
//      o  generalDescription -> description
        didWrite |= writeDescription(box, json, skipIfNotModified);
//      o  shipperRelease aka effectiveShipperRelease (options based)
        didWrite |= writeShipperRelease(box, json, skipIfNotModified);
//      o  confirmationType
        didWrite |= writeConfirmationType(box, json, skipIfNotModified);
//      o  cod, codValue
        didWrite |= writeCodFields(box, json, skipIfNotModified);

//      o  custom_fields
        didWrite |= writeCustomFields(box, json, skipIfNotModified);
//      o  items
        if (diffMode != DiffMode.EXCLUDE_CHILDREN) {
            // NORMAL and INCLUDE_URL both include items; only EXCLUDE_CHILDREN skips them. Full
            // writes always pass NORMAL, so items are always considered there.
            didWrite |= writeItems(box, json, skipIfNotModified);
        }
        return didWrite;
    }

    /**
     * The DBString itself is stored as the value. An unset URL leaves the key absent rather than
     * null.
     */
    private static void writeUrl(@NotNull OrderBox box, @NotNull JSONObject json) {
        DBString url = box.getReadyCloudUrl();
        if (url.isSet())
            json.put("url", url);
    }

    private static boolean writeDescription(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Dirtiness is read from the box options record through a field description, while the
        // value comes from the box getter. In diff mode a clean field returns false before json is
        // touched; otherwise the helper gets the dirty flag and its result is returned unchanged.
        boolean isDirty = box.isBoxOptionsFieldDirty(OrderBoxFieldDescriptions.getGeneralDescriptionField());
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("description", box.getGeneralDescription(), json, isDirty);
    }

    private static boolean writeTrackingNumber(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Dirtiness here is looked up by the plain field name trackingNumber; the rest follows the
        // same helper pattern as description.
        boolean isDirty = box.isFieldDirty("trackingNumber");
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("tracking_number", box.getTrackingNumber(), json, isDirty);
    }

    private static boolean writePackageType(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Package type is tracked as a custom field but written under its own package_type key;
        // excludeCustomFieldList keeps it out of custom_fields so it is not sent twice.
        boolean isDirty = box.isCustomFieldDirty(OrderBox.CustomNames.PACKAGE_TYPE);
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("package_type", box.getPackageType(), json, isDirty);
    }

    private static boolean writePackaging(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Only a change of containerID marks packaging as dirty; the container's own properties
        // are not checked for dirtiness here.
        boolean isDirty = box.isFieldDirty("containerID");
        if (skipIfNotModified && !isDirty)
            return false;

        Container container = CoreOrderBoxService.getContainer(box);
        // With no container, JSON null is written only when dirty. In full mode a clean box with
        // no container leaves packaging out and returns false.
        if (container == null)
            return writeNullPackagingIfDirty(json, isDirty);

        // When a container exists, the whole nested object is written and true is returned. In
        // diff mode this point is reached only when containerID is dirty.
        doWritePackaging(container, json);
        return true;
    }

    private static boolean writeNullPackagingIfDirty(@NotNull JSONObject json, boolean isDirty) {
        if (isDirty)
            json.put("packaging", JSONObject.NULL);

        return isDirty;
    }

    /**
     * In the nested object, url and name appear only when set, while length, width and height are
     * always present, as JSON null when unset. These keys live inside packaging and do not clash
     * with the box-level dimension keys.
     */
    private static void doWritePackaging(@NotNull Container container, @NotNull JSONObject json) {
        JSONObject packaging = new JSONObject();
        writePackagingUrl(container, packaging);
        writePackagingName(container, packaging);
        writePackagingDimensions(container, packaging);

        json.put("packaging", packaging);
    }

    private static void writePackagingUrl(@NotNull Container container, @NotNull JSONObject json) {
        DBString url = container.getReadyCloudUrl();
        if (url.isSet())
            json.put("url", url);
    }

    private static void writePackagingName(@NotNull Container container, @NotNull JSONObject json) {
        DBString name = container.getName();
        if (name.isSet())
            json.put("name", name);
    }

    private static void writePackagingDimensions(@NotNull Container container, @NotNull JSONObject json) {
        writeDimension("length", container.getLength(), json);
        writeDimension("width", container.getWidth(), json);
        writeDimension("height", container.getHeight(), json);
    }

    /**
     * The three dimensions are checked on their own, so a diff can carry just one of length, width
     * or height. Their keys go directly on the box object, not under a dimensions sub-object.
     */
    private static boolean writeDimensions(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean modified = false;
        modified |= writeContainerLength(box, json, skipIfNotModified);
        modified |= writeContainerWidth(box, json, skipIfNotModified);
        modified |= writeContainerHeight(box, json, skipIfNotModified);
        return modified;
    }

    private static boolean writeContainerHeight(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // For each dimension: diff mode and clean means skip; full mode and unset means skip even
        // if dirty; anything else is written. So only a dirty unset value in diff mode produces
        // JSON null.
        if (skipIfNotModified && !box.isContainerHeightDirty())
            return false;

        DBLength containerHeight = box.getContainerHeight();
        if (!containerHeight.isSet() && !skipIfNotModified)
            return false;

        writeDimension("height", containerHeight, json);
        return true;
    }

    private static boolean writeContainerWidth(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Same rules as height, for the width dirty flag.
        if (skipIfNotModified && !box.isContainerWidthDirty())
            return false;

        DBLength containerWidth = box.getContainerWidth();
        if (!containerWidth.isSet() && !skipIfNotModified)
            return false;

        writeDimension("width", containerWidth, json);
        return true;
    }

    private static boolean writeContainerLength(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Same rules as height, for the length dirty flag.
        if (skipIfNotModified && !box.isContainerLengthDirty())
            return false;

        DBLength containerLength = box.getContainerLength();
        if (!containerLength.isSet() && !skipIfNotModified)
            return false;

        writeDimension("length", containerLength, json);
        return true;
    }

    /**
     * A set value is converted to Unit.M, formatted with four decimals and joined to the unit
     * abbreviation by one space. The callers decide whether an unset length reaches this point,
     * and if it does, JSON null is written.
     */
    private static void writeDimension(@NotNull String key, @NotNull DBLength dimension, @NotNull JSONObject json) {
        if (!dimension.isSet())
            json.put(key, JSONObject.NULL);
        else {
            DBLength.Unit unit = DBLength.Unit.M;
            json.put(key, String.format("%s %s", dimension.toStringWithDecimals(unit, 4, null), unit.getAbbreviation()));
        }
    }

    private static boolean writeWeight(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Unlike the dimensions, the unset check uses isDirty rather than the mode, so in full
        // mode an unset weight is still sent as null when dirty. Trace: full mode, unset and dirty
        // gives "weight": null; full mode, unset and clean leaves weight out.
        boolean isDirty = box.isFieldDirty(OrderBoxFieldDescriptions.weightFieldDescription);
        if (skipIfNotModified && !isDirty)
            return false;

        DBWeight weight = box.getWeight();
        if (!weight.isSet() && !isDirty)
            return false;

        if (!weight.isSet())
            json.put("weight", JSONObject.NULL);
        else {
            // Weight is sent in grams with three decimals, followed by one space and the unit
            // abbreviation.
            DBWeight.Unit unit = DBWeight.Unit.G;
            json.put("weight", String.format("%s %s", weight.toStringWithDecimals(unit, 3, null), unit.getAbbreviation()));
        }
        return true;
    }

    private static boolean writeShipCost(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Ship cost has its own dirty accessor on the box, unlike the custom-field-backed values
        // below.
        boolean isDirty = box.isActualShipCostDirty();
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("ship_cost", box.getActualShipCost(), json, isDirty);
    }

    private static boolean writeInsuredValue(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = box.isCustomFieldDirty(OrderBox.CustomNames.INSURED_VALUE);
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("insured_value", box.getInsuredValue(), json, isDirty);
    }

    private static boolean writeInsuranceType(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = box.isCustomFieldDirty(OrderBox.CustomNames.INSURANCE_TYPE);
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("insurance_type", box.getInsuranceType(), json, isDirty);
    }

    private static boolean writeDeclaredValue(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = box.isCustomFieldDirty(OrderBox.CustomNames.DECLARED_VALUE);
        if (skipIfNotModified && !isDirty)
            return false;

        return JsonWriterHelper.writeOptionalDBType("declared_value", box.getDeclaredValue(), json, isDirty);
    }

    private static boolean writeShipperRelease(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Dirtiness comes from the effective shipper release description, but the value is the raw
        // getShipperRelease from ship options. Unset and clean is omitted, unset and dirty gives
        // null, and a set value is sent as a JSON boolean; the false passed to booleanValue is
        // only a fallback, since the value is known to be set there.
        boolean isDirty = box.isBoxOptionsFieldDirty(OrderBoxFieldDescriptions.getEffectiveShipperReleaseFieldDescription());
        if (skipIfNotModified && !isDirty)
            return false;

        DBBoolean shipperRelease = box.getShipOptions().getShipperRelease();
        if (!shipperRelease.isSet() && !isDirty)
            return false;
        else
            json.put("shipper_release", shipperRelease.isSet() ? shipperRelease.booleanValue(false) : JSONObject.NULL);
        return true;
    }

    private static boolean writeCodFields(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean modified = false;
        // Both COD writers always run, because cod and cod_value are separate keys with separate
        // dirty checks.
        modified |= writeCod(box, json, skipIfNotModified);
        modified |= writeCodValue(box, json, skipIfNotModified);
        return modified;
    }

    private static boolean writeCod(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // A dirty payment method or a dirty cod flag makes cod dirty, since both feed the single
        // cod value.
        boolean isDirty = box.isBoxOptionsFieldDirty("codAcceptablePayment") || box.isBoxOptionsFieldDirty("cod");
        if (skipIfNotModified && !isDirty)
            return false;

        OrderBoxShipOptions options = box.getShipOptions();
        // Written when COD is on or dirty. Traces: cod true gives the code of
        // getCodAcceptablePayment; cod false and dirty gives "none"; cod false and clean is
        // omitted even in full mode; cod unset and dirty gives null.
        if ((options.getCod().isSet() && !options.getCod().isFalse()) || isDirty) {
            if (options.getCod().isSet())
                json.put("cod", options.getCod().isTrue() ? options.getCodAcceptablePayment().getCode() : "none");
            else
                json.put("cod", JSONObject.NULL);

            return true;
        }

        return false;
    }

    private static boolean writeCodValue(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        // Only codAmount dirtiness counts here, so turning COD on or off alone does not put
        // cod_value into a diff.
        boolean isDirty = box.isBoxOptionsFieldDirty("codAmount");
        if (skipIfNotModified && !isDirty)
            return false;

        OrderBoxShipOptions options = box.getShipOptions();
        if ((options.getCod().isSet() && !options.getCod().isFalse()) || isDirty) {
            DBMoney codAmount = options.getCodAmount();
            // A null amount and an unset amount are handled alike: dirty gives JSON null, and
            // clean writes nothing and returns false, even in full mode with COD on.
            if (codAmount != null && codAmount.isSet()) {
                json.put("cod_value", codAmount);
                return true;
            } else if (isDirty) {
                json.put("cod_value", JSONObject.NULL);
                return true;
            }

            return false;
        }

        return false;
    }

    private static boolean writeConfirmationType(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        boolean isDirty = box.isBoxOptionsFieldDirty("confirmationType");
        if (skipIfNotModified && !isDirty)
            return false;

        DeliveryConfirmationType type = box.getShipOptions().getConfirmationType();
        // NOT_SET is treated as unset: omitted when clean, null when dirty, otherwise the
        // getRcCode value is written.
        if (type == DeliveryConfirmationType.NOT_SET && !isDirty)
            return false;
        else
            json.put("confirmation_type", type != DeliveryConfirmationType.NOT_SET ? type.getRcCode() : JSONObject.NULL);
        return true;
    }

    private static boolean writeItems(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        JSONArray items = new JSONArray();
        // The array always holds one entry per item, in getItems order, including items whose
        // writer produced nothing. Positions therefore stay aligned with the box's item list
        // whenever the array is sent.
        boolean modified = skipIfNotModified ? doWriteItemsDiff(box, items) : doWriteItems(box, items);

        // A dirty item collection forces the array out even when no item writer reported output;
        // if the box then has no items, an empty array is sent.
        modified |= box.isItemCollectionDirty();
        if (modified)
            json.put("items", items);

        return modified;
    }

    private static boolean doWriteItemsDiff(@NotNull OrderBox box, @NotNull JSONArray items) {
        boolean didWrite = false;
        for (OrderItem item : box.getItems()) {
            JSONObject json = new JSONObject();
            // Each item is diffed with INCLUDE_URL, so the item writer is asked to add its URL
            // next to the changed fields.
            didWrite |= ItemJsonWriter.writeDiff(item, json, DiffMode.INCLUDE_URL);
            items.put(json);
        }
        return didWrite;
    }

    private static boolean doWriteItems(@NotNull OrderBox box, @NotNull JSONArray items) {
        boolean didWrite = false;
        for (OrderItem item : box.getItems()) {
            JSONObject json = new JSONObject();
            // In full mode the array is sent only if some item wrote something or the collection
            // is dirty.
            didWrite |= ItemJsonWriter.write(item, json);
            items.put(json);
        }
        return didWrite;
    }

    private static boolean writeCustomFields(@NotNull OrderBox box, @NotNull JSONObject json, boolean skipIfNotModified) {
        List<OrderBoxCustomField> customFields = getOrdinaryCustomFields(box);
        List<String> deletedCustomFields = getDeletedCustomFields(box);
        // When there are neither current nor deleted custom fields, nothing can be written, so the
        // map is not built.
        if (customFields.isEmpty() && deletedCustomFields.isEmpty())
            return false;

        Map<String, JSONObject> map = writeCustomFieldsToMap(box, customFields, deletedCustomFields, skipIfNotModified);
        // In full mode deleted names are ignored and null-valued fields skipped, so the map can be
        // empty even when the lists are not; custom_fields is then omitted.
        if (map.isEmpty())
            return false;

        // org.json's put with a Map wraps it in a nested JSONObject keyed by field name, each
        // entry shaped as {"value": ...}.
        json.put("custom_fields", map);
        return true;
    }

    @NotNull
    private static Map<String, JSONObject> writeCustomFieldsToMap(@NotNull OrderBox box, @NotNull List<OrderBoxCustomField> customFields, @NotNull List<String> deletedCustomFields, boolean skipIfNotModified) {
        Map<String, JSONObject> map = new HashMap<>();
        writeCustomFields(box, customFields, map, skipIfNotModified);
        // Deletions are written after the current fields, so a name found in both lists ends up
        // with value null, because the later map.put replaces the earlier entry.
        if (skipIfNotModified)
            writeDeletedCustomFields(deletedCustomFields, map);
        return map;
    }

    @NotNull
    private static void writeCustomFields(@NotNull OrderBox box, @NotNull List<OrderBoxCustomField> fields, @NotNull Map<String, JSONObject> map, boolean skipIfNotModified) {
        for (CustomField f : fields) {
            // Full mode skips fields with a null value; diff mode skips clean fields but keeps
            // dirty ones whatever their value. org.json drops a key that is put with Java null, so
            // a dirty null-valued field becomes an empty object here.
            if ((!skipIfNotModified && f.getValue() == null) || (skipIfNotModified && !box.isCustomFieldDirty(f)))
                continue;

            map.put(f.getName().toString(), new JSONObject().put("value", f.getValue()));
        }
    }

    private static void writeDeletedCustomFields(@NotNull List<String> deletedFields, @NotNull Map<String, JSONObject> map) {
        // Each deleted name is sent as {"value": null}, using JSONObject.NULL so that the key is
        // kept, which a Java null would not do.
        for (String customName : deletedFields)
            map.put(customName, new JSONObject().put("value", JSONObject.NULL));
    }

    @NotNull
    private static List<OrderBoxCustomField> getOrdinaryCustomFields(@NotNull OrderBox box) {
        // Fields whose names appear in excludeCustomFieldList are dropped, since those values have
        // their own top-level keys.
        return (List) box.getCustomMap().stream()
                .filter(cf -> !excludeCustomFieldList.contains(cf.getName()))
                .collect(Collectors.toList());
    }

    @NotNull
    private static List<String> getDeletedCustomFields(@NotNull OrderBox box) {
        List<String> deletedCustomFields = box.getDeletedCustomFields();
        // removeAll works on the very list object returned by getDeletedCustomFields, taking the
        // excluded names out of it.
        deletedCustomFields.removeAll(excludeCustomFieldList);
        return deletedCustomFields;
    }

    /**
     * Names of the four custom fields written under their own keys (declared_value, insured_value,
     * insurance_type, package_type). Arrays.asList gives a fixed-size list, and here it is only
     * read through contains and removeAll.
     */
    @NotNull
    private final static List<String> excludeCustomFieldList = Arrays.asList(
            OrderBox.CustomNames.DECLARED_VALUE.getName(),
            OrderBox.CustomNames.INSURED_VALUE.getName(),
            OrderBox.CustomNames.INSURANCE_TYPE.getName(),
            OrderBox.CustomNames.PACKAGE_TYPE.getName()
    );
}
