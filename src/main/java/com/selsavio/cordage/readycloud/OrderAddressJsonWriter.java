/*
 * Writes an order's address fields into a JSON object, reading each value through the accessor of
 * a field description that belongs to the given address description. The address's child
 * descriptions are first indexed by property name. Each known address field is then looked up
 * there and written under a fixed JSON key. The validated flag is instead built as a copy bound to
 * this address. In skip mode the caller's predicate decides which fields are written, and a
 * written field that is unset becomes JSON null.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.orders.OrderAddressFieldDescriptions;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Returns nothing, so callers cannot tell from this class whether any key was put.
 */
public class OrderAddressJsonWriter {
    public static void write(
        @NotNull Order order,
        @NotNull FieldDescription addressFD,
        @NotNull JSONObject json,
        boolean skipIfNotModified,
        Predicate<FieldDescription> isFieldDirty
    ) {
        // Collectors.toMap throws IllegalStateException if two children share a property name. The
        // lookups below use the property names of the shared descriptions, so the child under
        // addressFD is the one read and tested for dirtiness.
        Map<String, FieldDescription> fields = Arrays
            .asList(addressFD.getChildren())
            .stream()
            .collect(Collectors.toMap(FieldDescription::getPropertyName, Function.identity()));

        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.companyFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "company"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.nameFirstFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "first_name"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.nameLastFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "last_name"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.addressFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "address_1"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.addressAptFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "address_2"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.cityFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "city"
        );
        // The JSON key region is filled from the state field, and post_code below from the zip
        // field.
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.stateFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "region"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.zipFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "post_code"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.countryFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "country"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.phoneFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "phone"
        );
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.emailFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "email"
        );
        // Residential is a boolean field, so writeField puts it as a JSON boolean rather than the
        // wrapper.
        writeField(
            order,
            fields.get(OrderAddressFieldDescriptions.residentialFieldDescription.getPropertyName()),
            json,
            skipIfNotModified,
            isFieldDirty,
            "residential"
        );

        // The validated field is built against this address rather than looked up among its children.
        FieldDescription taskAddressValidatedField = OrderAddressFieldDescriptions
            .validatedFieldDescription
            .copy()
            .setParent(addressFD)
            .build();
        // The copy parented to addressFD goes through the same skip test and accessor as the child
        // fields above.
        writeField(order, taskAddressValidatedField, json, skipIfNotModified, isFieldDirty, "validated");
    }

    /**
     * In skip mode a clean field leaves its key out entirely. Otherwise the value is written even
     * if it has not changed.
     */
    private static void writeField(
        @NotNull Order order,
        @NotNull FieldDescription fieldDescription,
        @NotNull JSONObject jsonObject,
        boolean skipIfNotModified,
        @NotNull Predicate<FieldDescription> isFieldDirty,
        @NotNull String jsonKey
    ) {
        if (shouldSkip(fieldDescription, skipIfNotModified, isFieldDirty)) {
            return;
        }
        writeField(order, fieldDescription, jsonObject, jsonKey);
    }

    private static boolean shouldSkip(
        @NotNull FieldDescription fieldDescription,
        boolean skipIfNotModified,
        @NotNull Predicate<FieldDescription> isFieldDirty
    ) {
        // Because of the short-circuit &&, the predicate is never consulted outside skip mode.
        return skipIfNotModified && !isFieldDirty.test(fieldDescription);
    }

    private static void writeField(
        @NotNull Order order,
        @NotNull FieldDescription fieldDescription,
        @NotNull JSONObject json,
        @NotNull String jsonKey
    ) {
        // The accessor's result is cast to DBType, so an accessor returning anything else fails
        // here with ClassCastException.
        DBType value = (DBType) fieldDescription.getAccessor().getValue(order);
        // In full mode this gives every listed field a key, unlike the item writer, which omits
        // clean unset fields.
        if (!value.isSet()) {
            // Unset fields are written as null.
            json.put(jsonKey, JSONObject.NULL);
            return;
        }
        // Booleans are unwrapped to a JSON boolean; every other set type is put as the DBType
        // object itself.
        if (value instanceof DBBoolean) {
            json.put(jsonKey, ((DBBoolean) value).booleanValue(false));
        } else {
            json.put(jsonKey, value);
        }
    }
}
