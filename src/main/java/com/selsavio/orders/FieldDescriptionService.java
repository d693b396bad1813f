/*
 * Turns a field's option values into display labels, letting each value render itself in the
 * context of the object being edited.
 */
package com.selsavio.orders;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.DeliveryConfirmationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldDescriptionService {

    /**
     * Options read from a property are taken from the target object and labelled in its context.
     * Otherwise the predefined labels are returned unchanged. The result is declared nullable.
     */
    @Nullable
    public static String[] getOptionsLabels(@NotNull FieldDescription fieldDescription, Object targetObject) {
        return fieldDescription.isUseOptionsProperty() ? getDisplayNamesInContext(fieldDescription.getOptionsValues(targetObject), targetObject) : fieldDescription.getPredefinedOptionsLabels();
    }

    /**
     * Returns one label per value in the same order, so labels and values line up by index.
     */
    @NotNull
    public static String[] getDisplayNamesInContext(@NotNull Object[] values, Object context) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = getDisplayNameForValueInContext(values[i], context);
        }
        return labels;
    }

    /**
     * Delivery confirmation types are checked before the general DisplayNameInContext interface.
     * Any other value falls through to toString, so a null value throws NullPointerException
     * there.
     */
    public static String getDisplayNameForValueInContext(Object value, Object context) {
        if (value instanceof DeliveryConfirmationType) {
            DeliveryConfirmationType type = (DeliveryConfirmationType)value;
            return DeliveryConfirmationTypeService.getDisplayNameFor(type, context);
        }
        else if (value instanceof FieldDescription.DisplayNameInContext) {
            FieldDescription.DisplayNameInContext displayName = (FieldDescription.DisplayNameInContext)value;
            return displayName.getDisplayNameFor(context);
        }
        else {
            return value.toString();
        }
    }
}
