/*
 * Turns a ReadyCloud order JSON object into an Order with its billing and shipping addresses,
 * boxes, box items and custom fields. parseOrder reads the top-level fields, then passes each
 * nested object to a handler that fills the same Order in place, and it clears the diff last.
 * Boxes are added to the order before their items are parsed into them. Box packaging is matched
 * or created through the shared container service, so parsing can touch stored containers.
 * Timestamps everywhere go through parseDateTime, which turns an empty string into null.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.model.ModelServiceProvider;
import com.selsavio.cordage.orders.BillingStatus;
import com.selsavio.cordage.orders.CustomAccessor;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShippingStatus;
import com.selsavio.cordage.util.Hexahexacontadecimal;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.OrderAddress;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates model classes from orders json response.
 * <p/>
 */
public class ReadyCloudJsonOrderParser {
    private static final Logger log = Logger.getLogger(ReadyCloudJsonOrderParser.class);

    /**
     * Returns the id segment of an order URL, or null when the pattern is absent; find() lets any
     * scheme and host come before the path, but a slash must follow the id, so
     * "/api/v2/orgs/o1/orders/k9/" gives "k9" while a URL ending in "k9" with no slash gives null.
     */
    @Nullable
    private String getEncodedReadyCloudId(@NotNull String url) {
        Pattern pattern = Pattern.compile("/api/v2/orgs/[^/]*/orders/([^/]*)/");
        Matcher matcher = pattern.matcher(url.trim());

        if (matcher.find()) {
            String res = matcher.group(1);
            return res;
        }

        return null;
    }

    /**
     * Builds the whole order from one JSON object; missing "url", "primary_id" or "unique_id" ends
     * parsing with an exception, while the other fields are optional.
     */
    public Order parseOrder(@NotNull JSONObject jsOrder) throws JSONException {
        Order o = new Order();

        // The id comes from the order URL, not from a JSON id field; an unmatched URL throws here
        // before anything else is set.
        o.setReadyCloudId(DBLong.of(parseOrderReadyCloudId(jsOrder)));
        o.setId(jsOrder.getString("primary_id"));
        o.setUniqueId(DBString.of(jsOrder.getString("unique_id")));
        o.setReadyCloudUrl(DBString.of(jsOrder.optString("url")));
        // isNull is true both for a missing key and for a JSON null, so the number is set only
        // when a real value is present.
        if (!jsOrder.isNull("order_number"))
            o.setOrderNumber(DBLong.of(jsOrder.getLong("order_number")));

        // optString without a default gives "" for a missing key, while the "message" call below
        // passes null as the default, so absent fields reach DBString.of in two different forms.
        o.setCustomerNumber(DBString.of(jsOrder.optString("customer_number")));
        o.setPoNumber(DBString.of(jsOrder.optString("po_number")));
        o.setMessage(DBString.of(jsOrder.optString("message", null)));

        // Terms, order date and the two timestamps below are set only when non-empty, so an absent
        // key leaves the Order's own value in place.
        String terms = jsOrder.optString("terms");
        if (!terms.isEmpty())
            o.setPaymentTerms(DBString.of(terms));

        String orderDateStr = jsOrder.optString("ordered_at");
        if (!orderDateStr.isEmpty())
            o.setOrderDate(parseDateTime(orderDateStr));

        String nestedUpdatedAtString = jsOrder.optString("nested_updated_at");
        if (!nestedUpdatedAtString.isEmpty()) {
            o.setNestedUpdatedAt(DBDate.of(parseDateTime(nestedUpdatedAtString)));
        }

        String printDateString = jsOrder.optString("printed_at");
        if (!printDateString.isEmpty()) {
            o.setPrintDate(DBDate.of(parseDateTime(jsOrder.optString("printed_at"))));
        }

        // Handle order source
        JSONObject jsSource = jsOrder.optJSONObject("source");
        if (jsSource != null) {
            handleOrderSource(o, jsSource);
        }


        // Handle order billing
        JSONObject jsBilling = jsOrder.optJSONObject("billing");
        if (jsBilling != null) {
            handleOrderBilling(o, jsBilling);
        }


        // Handle order shipping
        JSONObject jsShipping = jsOrder.optJSONObject("shipping");
        if (jsShipping != null) {
            handleOrderShipping(o, jsShipping);
        }


        // Handle boxes and items
        JSONArray jsBoxes = jsOrder.optJSONArray("boxes");
        if (jsBoxes != null) {
            handleBoxes(o, jsBoxes);
        }

        // Handle custom fields
        JSONObject jsCustomFields = jsOrder.optJSONObject("custom_fields");
        if (jsCustomFields != null) {
            handleCustomFields(o, jsCustomFields);
        }

        // Kept after every setter and handler so the diff is cleared only once all fields and
        // child objects are filled.
        o.clearDiff();
        return o;
    }

    /**
     * Public so callers can get the id without a full parse; throws JSONException when the URL
     * lacks the orders path, and decodes the captured segment with Hexahexacontadecimal.decodeInt.
     */
    public long parseOrderReadyCloudId(@NotNull JSONObject jsOrder) {
        String url = jsOrder.optString("url");

        String encodedReadyCloudId = getEncodedReadyCloudId(url);
        if (encodedReadyCloudId == null)
            throw new JSONException("Failed to parse order's ReadyCloud Id.");

        return Hexahexacontadecimal.decodeInt(encodedReadyCloudId);
    }

    /**
     * A missing "retrieved_at" becomes "" and then a null DateTime, which is what DBLong.of
     * receives.
     */
    private void handleOrderSource(@NotNull Order o, @NotNull JSONObject jsSource) {
        o.setSource(DBString.of(jsSource.optString("name", null)));
        o.setStoreId(DBString.of(jsSource.optString("id", null)));

        String retrieved_at = jsSource.optString("retrieved_at");
        o.setImportTime(DBLong.of(parseDateTime(retrieved_at)));
    }

    private void handleOrderBilling(@NotNull Order o, @NotNull JSONObject jsBilling) throws JSONException {
        // The status is stored as getByName returns it, even when unrecognized; shipping status
        // below is set only when recognized.
        o.setBillingStatus(BillingStatus.getByName(jsBilling.optString("status")));
        o.setSubTotal(DBMoney.of(jsBilling.optString("subtotal")));
        o.setBilledShipCost(DBMoney.of(jsBilling.optString("shipping")));
        o.setTax(DBMoney.of(jsBilling.optString("tax")));
        o.setTotal(DBMoney.of(jsBilling.optString("total")));

        JSONObject jsBillTo = jsBilling.optJSONObject("bill_to");
        if (jsBillTo != null) {
            OrderAddress billTo = new OrderAddress();
            handleOrderAddress(billTo, jsBillTo);
            o.setBillingAddress(billTo);
        }
    }

    private void handleOrderShipping(@NotNull Order o, @NotNull JSONObject jsShipping) throws JSONException {
        ShippingStatus status = ShippingStatus.getByName(jsShipping.optString("status"));
        if (status != null)
            o.setShippingStatus(status);

        // Both ship times accept a missing key, since "" turns into a null DateTime.
        o.setFutureShipTime(DBLong.of(parseDateTime(jsShipping.optString("to_ship_at"))));
        o.setShipTime(DBLong.of(parseDateTime(jsShipping.optString("shipped_at"))));
        o.setShipVia(DBString.of(jsShipping.optString("ship_via", null)));
        o.setShipType(DBString.of(jsShipping.optString("ship_type", null)));
        o.setActualShipCost(DBMoney.of(jsShipping.optString("ship_cost")));

        JSONObject jsShipTo = jsShipping.optJSONObject("ship_to");
        if (jsShipTo != null) {
            OrderAddress shipTo = new OrderAddress();
            handleOrderAddress(shipTo, jsShipTo);
            o.setShippingAddress(shipTo);
        }

        JSONObject jsShipFrom = jsShipping.optJSONObject("ship_from");
        if (jsShipFrom != null) {
            OrderAddress shipFrom = new OrderAddress();
            handleOrderAddress(shipFrom, jsShipFrom);
            o.setFromAddress(shipFrom);
        }
    }

    /**
     * Maps JSON keys to address fields: "address_2" to the apartment field, "region" to state,
     * "post_code" to zip; "validated" reads as false when missing.
     */
    private void handleOrderAddress(@NotNull OrderAddress orderAddress, @NotNull JSONObject jsAddress) {
        orderAddress.setCompany(DBString.of(jsAddress.optString("company", null)));
        orderAddress.setNameFirst(DBString.of(jsAddress.optString("first_name", null)));
        orderAddress.setNameLast(DBString.of(jsAddress.optString("last_name", null)));
        orderAddress.setAddress1(DBString.of(jsAddress.optString("address_1", null)));
        orderAddress.setAddressApt(DBString.of(jsAddress.optString("address_2", null)));
        orderAddress.setCity(DBString.of(jsAddress.optString("city", null)));
        orderAddress.setState(DBString.of(jsAddress.optString("region", null)));
        orderAddress.setCountryString(DBString.of(jsAddress.optString("country", null)));
        orderAddress.setPhone(DBString.of(jsAddress.optString("phone", null)));
        orderAddress.setEmail(DBString.of(jsAddress.optString("email", null)));
        orderAddress.setValidated(DBBoolean.of(jsAddress.optBoolean("validated")));
        orderAddress.setZip(DBString.of(jsAddress.optString("post_code", null)));

        handleOrderAddressResidentialField(orderAddress, jsAddress);
    }

    /**
     * Keeps three cases apart: an absent key leaves the field untouched, JSON null stores an empty
     * DBBoolean, and any other value stores optBoolean's result.
     */
    private void handleOrderAddressResidentialField(@NotNull OrderAddress orderAddress, @NotNull JSONObject jsAddress) {
        String residentialKey = "residential";
        if (!jsAddress.has("residential"))
            return;
        if (jsAddress.isNull("residential")) {
            orderAddress.setResidential(DBBoolean.of());
        } else {
            orderAddress.setResidential(DBBoolean.of(jsAddress.optBoolean("residential")));
        }
    }

    /**
     * getJSONObject throws when an element is not an object, which stops the whole order parse.
     */
    private void handleBoxes(@NotNull Order o, @NotNull JSONArray boxes) throws JSONException {
        for (int i = 0; i < boxes.length(); i++) {
            OrderBox box = new OrderBox();
            JSONObject jsBox = boxes.getJSONObject(i);
            handleBoxPackaging(box, jsBox);
            box.setReadyCloudUrl(DBString.of(jsBox.optString("url", null)));
            box.setWeight(DBWeight.of(jsBox.optString("weight", null)));
            box.setActualShipCost(DBMoney.of(jsBox.optString("ship_cost", null)));
            box.setInsuredValue(DBMoney.of(jsBox.optString("insured_value", null)));
            box.setInsuranceType(DBString.of(jsBox.optString("insurance_type", null)));
            box.setDeclaredValue(DBMoney.of(jsBox.optString("declared_value", null)));
            box.setTrackingNumber(DBString.of(jsBox.optString("tracking_number", null)));
            box.setGeneralDescription(DBString.of(jsBox.optString("description", null)));

            JSONObject customFields = jsBox.optJSONObject("custom_fields");
            if (customFields != null) {
                handleCustomFields(box, customFields);
            }


            OrderBoxShipOptions pso = box.getShipOptions();
            // Ship options are read from the box and changed in place, so no setter call on the
            // box follows.
            pso.setShipperRelease(DBBoolean.of(jsBox.optString("shipper_release", null)));


            // COD is switched on only for a recognized code; an unknown code is logged and leaves
            // the COD flag and payment type as they were, though the amount below is still set.
            String codTypeValue = jsBox.optString("cod", "");
            if (!codTypeValue.isEmpty()) {
                OrderBoxShipOptions.CodAcceptablePayment codType = OrderBoxShipOptions.CodAcceptablePayment.getByCode(codTypeValue);
                if (codType != null) {
                    pso.setCodAcceptablePayment(codType);
                    pso.setCod(true);
                }
                else {
                    log.error(String.format("Failed to parse cod type value %s", codTypeValue));
                }
            }
            pso.setCodAmount(DBMoney.of(jsBox.optString("cod_value", null)));
            // An unknown or missing confirmation code gives null and leaves the current
            // confirmation type.
            DeliveryConfirmationType dct = DeliveryConfirmationType.getByRcCode(jsBox.optString("confirmation_type", ""));
            if (dct != null)
                pso.setConfirmationType(dct);

            // The box joins the order before its items are parsed, so items are added to a box the
            // order already holds.
            o.addBox(box);

            JSONArray jsItems = jsBox.optJSONArray("items");
            if (jsItems != null) {
                handleItems(box, jsItems);
            }
        }
    }

    /**
     * Box dimensions and packaging dimensions are stored separately: box-level values go on the
     * box, packaging values go on the Container, and each is set only when non-empty.
     */
    private void handleBoxPackaging(@NotNull OrderBox box, @NotNull JSONObject jsBox) {
        JSONObject packaging = jsBox.optJSONObject("packaging");
        box.setPackageType(DBString.of(jsBox.optString("package_type")));

        Container boxContainer = new Container();

        String width = jsBox.optString("width");
        if (!width.isEmpty())
            box.setContainerWidth(DBLength.of(width));
        String height = jsBox.optString("height");
        if (!height.isEmpty())
            box.setContainerHeight(DBLength.of(height));
        String length = jsBox.optString("length");
        if (!length.isEmpty())
            box.setContainerLength(DBLength.of(length));

        if (packaging != null) {
            boxContainer.setReadyCloudUrl(DBString.of(packaging.optString("url")));

            String packagingWidth = packaging.optString("width");
            String packagingHeight = packaging.optString("height");
            String packagingLength = packaging.optString("length");

            if (!packagingWidth.isEmpty())
                boxContainer.setWidth(DBLength.of(packagingWidth));
            if (!packagingHeight.isEmpty())
                boxContainer.setHeight(DBLength.of(packagingHeight));
            if (!packagingLength.isEmpty())
                boxContainer.setLength(DBLength.of(packagingLength));

            boxContainer.setName(DBString.of(packaging.optString("name")));
            // Swaps the parsed container for a stored match or a newly created one, so the key
            // checked below comes from the service.
            boxContainer = ModelServiceProvider.getInstance().getContainerService().findContainerOrCreateNew(boxContainer);
        }

        // The box is linked only when the container has a key; with no packaging object the check
        // runs on the Container built above, which the service never saw.
        if (boxContainer.getPk().isSet()) {
            box.setContainerID(boxContainer.getPk());
        }

    }

    private void handleItems(@NotNull OrderBox box, @NotNull JSONArray jsItems) throws JSONException {
        for (int i = 0; i < jsItems.length(); i++) {
            OrderItem item = new OrderItem();
            JSONObject jsItem = jsItems.getJSONObject(i);
            item.setReadyCloudUrl(DBString.of(jsItem.optString("url")));
            // optInt gives 0 for a missing or non-numeric quantity.
            item.setQuantity(jsItem.optInt("quantity"));
            item.setPartNumber(DBString.of(jsItem.optString("part_number", null)));
            item.setItemId(DBString.of(jsItem.optString("code", null)));
            item.setDescription(DBString.of(jsItem.optString("description", null)));
            item.setUnitPrice(DBMoney.of(jsItem.optString("unit_price")));
            item.setUnitWeight(DBWeight.of(jsItem.optString("unit_weight")));
            item.setPickLocation(DBString.of(jsItem.optString("pick_location", null)));
            item.setUrl(DBString.of(jsItem.optString("link", null)));
            item.setOriginCountryCode(DBString.of(jsItem.optString("origin_country_code", null)));
            item.setCommodityCode(DBString.of(jsItem.optString("commodity_code", null)));
            item.setNetcostCode(DBString.of(jsItem.optString("net_cost_code", null)));
            // Net cost dates take the same path as other timestamps, so empty strings become null.
            item.setNetcostBeginDate(DBLong.of(parseDateTime(jsItem.optString("net_cost_begin_date"))));
            item.setNetcostEndDate(DBLong.of(parseDateTime(jsItem.optString("net_cost_end_date"))));

            item.setPreferenceCriteriaCode(DBString.of(jsItem.optString("preference_criteria_code", null)));
            item.setScheduleBCommodityCode(DBString.of(jsItem.optString("scheduleb_commodity_code", null)));
            item.setExportTypeCode(DBString.of(jsItem.optString("export_type_code", null)));

            // Both helpers run after the plain fields and before the item is added to the box.
            handleItemProducerInfoCode(item, jsItem);
            handleItemJointProduction(item, jsItem);

            box.addItem(item);
        }
    }

    /**
     * An IllegalArgumentException from the setter is caught and logged as a warning, so one bad
     * code does not abort the order, and the item keeps whatever producer code it had.
     */
    private void handleItemProducerInfoCode(@NotNull OrderItem item, @NotNull JSONObject jsItem) {
        DBString pic = DBString.of(jsItem.optString("producer_info_code", null));
        try {
            item.setProducerInfoCode(pic);
        }
        catch (IllegalArgumentException ex) {
            log.warn(String.format("Invalid Producer Info Code %s", pic.toString()));
        }
    }

    /**
     * Same three-way handling as the residential flag: absent, JSON null, or a boolean.
     */
    private void handleItemJointProduction(@NotNull OrderItem item, @NotNull JSONObject jsItem) {
        String jointProductionKey = "joint_production";
        if (!jsItem.has("joint_production"))
            return;
        if (jsItem.isNull("joint_production")) {
            item.setJointProduction(DBBoolean.of());
        } else {
            item.setJointProduction(DBBoolean.of(jsItem.optBoolean("joint_production")));
        }
    }

    /**
     * Used for both orders and boxes through CustomAccessor; each field must be an object, and its
     * "value" is stored as a string, "" when missing.
     */
    private void handleCustomFields(@NotNull CustomAccessor target, @NotNull JSONObject customFields) throws JSONException {
        Iterator keysIterator = customFields.keys();
        while (keysIterator.hasNext()) {
            String key = (String) keysIterator.next();
            JSONObject obj = customFields.getJSONObject(key);
            target.setCustom(key, obj.optString("value"));
        }
    }

    private void handleNotes(@NotNull Order o, @NotNull JSONObject notes) throws JSONException {
        Iterator keysIterator = notes.keys();
        while (keysIterator.hasNext()) {
            String key = (String) keysIterator.next();
            String val = "";
            try {
                val = notes.getString(key);
            } catch (Exception e) {
                JSONObject valObj = notes.getJSONObject(key);
                val = valObj.optString("value");
            }

            // TODO: In what form should the notes be saved?
        }
    }


    /**
     * Returns null for an empty string; otherwise drops fractional seconds that come right before
     * an offset or "Z", so "…:05.123+02:00" becomes "…:05+02:00" and "…:05.5Z" becomes "…:05Z",
     * because dateTimeNoMillis accepts no fraction.
     */
    @Nullable
    static public DateTime parseDateTime(@NotNull String dateTimeString) {
        if (dateTimeString.isEmpty())
            return null;
        // Only a fraction followed by an offset or Z is removed; any other leftover fraction makes
        // the strict parser throw IllegalArgumentException.
        dateTimeString = dateTimeString.replaceFirst("(\\.\\d+)([+-][0-2]\\d:[0-5]\\d|Z)", "$2");
        return ISODateTimeFormat.dateTimeNoMillis().parseDateTime(dateTimeString);
    }
}
