/*
 * Adapts one field description into an inspector row over the source row's target object,
 * converting between stored property values and what the editor and the display show. Reads go
 * through the description's accessor or effective getter, then through optional transformers, Date
 * conversion and option-label mapping. setValue runs the reverse path and writes through the
 * accessor. Child rows are built as order rows that share the source row's order and use it as
 * parent. The target is fetched from the source row on each call, so the row follows whatever
 * object that row holds at the time.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.InspectorUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.cordage.util.inspector.InspectorRowProvider;
import com.selsavio.cordage.util.inspector.InspectorRowStatus;
import com.selsavio.cordage.util.inspector.OrderInspectorRow;
import com.selsavio.orders.FieldDescriptionService;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectorRowBaseFromFieldDescription {

    private FieldDescription description;
    private OrderInspectorRow sourceInspector;
    /**
     * Built once when the class loads, so it keeps the editor date format that was in effect at
     * that moment.
     */
    public static final DBLong.DateToString DATE_TO_STRING = new DBLong.DateToString(CoreUtil.getDateFormatForEditor(), "<not set>");

    public InspectorRowBaseFromFieldDescription(FieldDescription description, OrderInspectorRow sourceInspector) {
        this.description = description;
        this.sourceInspector = sourceInspector;
    }

    @Nullable private Object getTargetObject() {
        return sourceInspector.getTargetObject();
    }

    public String getName() {
        return description.getDisplayName();
    }

    public String getNature() {
        return InspectorUtil.getNature(description, getTargetObject());
    }

    /**
     * This method returns the value that is to be put into the editor cell.
     * It may not be the same as the raw value, as it may be transformed by the description's property-to-editor transformer.
     *
     * Consider using getDisplayValue() to put an InspectorRow into a different part of the UI
     * besides the editor.
     */
    @Nullable
    public Object getEditorValue() {
        return getEditorValue(getRawValue());
    }

    /**
     * If this InspectorRow has a effective value, return it. Otherwise return the raw value.
     */
    public Object getEffectiveValueOrRawValue() {
        // Chooses by whether an effective getter exists, not by what it returns, so an effective
        // getter that yields null still replaces the raw value.
        return (description.getAbsoluteEffectiveGetter() != null) ? getEffectiveValue() : getRawValue();
    }

    @Nullable
    private Object getEditorValue(Object value) {
        // without a transformer, Date editors get the value converted to a Date
        if (description.getPropertyToEditorValue() != null) {
            value = description.getPropertyToEditorValue().transform(value);
        } else if (description.getEditorValueClass() == Date.class) {
            value = DBLong.toDate.transform(value);
        }
        // Option values and labels are matched by position: the index of the first value equal to
        // the converted value selects the label at that index, so values [A, B] with labels
        // [Alpha, Beta] turn B into Beta.
        if (description.hasOptions()) {
            int i = 0;
            Object optionsLabel = null;
            for (Object optionValue : description.getOptionsValues(getTargetObject())) {
                if (optionValue.equals(value)) {
                    optionsLabel = FieldDescriptionService.getOptionsLabels(description, getTargetObject())[i];
                    break;
                }
                i++;
            }
            // a value that matches no option is shown as its own text
            if (optionsLabel != null) {
                return optionsLabel;
            } else if (value != null && !CoreUtil.isEqualAllowingNull(description.getEmptyValue(), value)) {
                return value.toString();
            } else {
                return "";
            }
        }
        // Without options, a DBString is unwrapped to plain text with an empty fallback, and any
        // other value passes through unchanged.
        if (value instanceof DBString) {
            return ((DBString) value).toString("");
        } else {
            return value;
        }
    }

    /**
     * Call this method to put the value into the UI.
     *
     * The effective or raw value is transformed for display; an empty result is shown as "<not set>".
     */
    @Nullable
    public Object getDisplayValue() {
        Object result = null;
        // Tries the display transformer first, then the shared date formatter, then the editor
        // conversion, each starting from the effective value whenever an effective getter exists.
        if (description.getValueToDisplayValue() != null) {
            result = description.getValueToDisplayValue().transform(getEffectiveValueOrRawValue());
        } else if (description.getEditorValueClass() == Date.class) {
            result = DATE_TO_STRING.transform(getEffectiveValueOrRawValue());
        } else {
            result = getEditorValue(getEffectiveValueOrRawValue());
        }
        // Only rows with a property name get the <not set> marker; a row with no property name
        // keeps the empty string.
        return ("".equals(result) && description.getPropertyName() != null) ? "<not set>" : result;
    }

    private Object getRawValue() {
        // Without an accessor the raw value is an empty string, which isSet counts as set because
        // it is neither a DBType nor null.
        if (description.getAccessor() == null) {
            return "";
        }
        return description.getAccessor().getValue(getTargetObject());
    }

    private Object getEffectiveValue() {
        if (description.getAbsoluteEffectiveGetter() == null) {
            return "";
        }
        return description.getAbsoluteEffectiveGetter().getValue(getTargetObject());
    }

    public boolean hasEffectiveValue() {
        return description.hasEffectiveProperty();
    }

    public Class getValueClass() {
        // Rows with options are edited as labels, so they report String; otherwise the editor
        // class takes priority over the property class.
        if (description.hasOptions()) {
            return String.class;
        } else if (description.getEditorValueClass() != null) {
            return description.getEditorValueClass();
        } else {
            return description.getPropertyClass();
        }
    }

    public boolean isSet() {
        Object value = getRawValue();
        if (value instanceof DBType) {
            return ((DBType) value).isSet();
        } else {
            return value != null;
        }
    }

    /**
     * Set the editor value back into the target object.
     */
    public void setValue(Object value) {
        // Reverses getEditorValue: the editor-to-property transformer, or the conversion from Date
        // through DBLong.fromDate, runs before labels are mapped back to values.
        if (description.getEditorValueToProperty() != null) {
            value = description.getEditorValueToProperty().transform(value);
        } else if (description.getEditorValueClass() == Date.class) {
            value = DBLong.fromDate.transform(value);
        }

        if (description.hasOptions()) {
            // The converted value must be a String or null at this point, or the cast throws
            // ClassCastException.
            String s = (String) value;
            // Null, blank or the <not set> marker clear the field to the description's empty
            // value, so the display marker saves back as empty.
            if ("<not set>".equals(s) || "".equals(s) || s == null) {
                description.getAccessor().setValue(getTargetObject(), description.getEmptyValue());
            } else {
                int i = 0;
                Object optionsValue = null;
                // A matching label stores the option value at the same index, and text that
                // matches no label is stored as a DBString, so typed-in text is kept.
                for (String label : FieldDescriptionService.getOptionsLabels(description, getTargetObject())) {
                    if (label.equals(s)) {
                        optionsValue = description.getOptionsValues(getTargetObject())[i];
                        break;
                    }
                    i++;
                }
                if (optionsValue != null) {
                    description.getAccessor().setValue(getTargetObject(), optionsValue);
                } else {
                    description.getAccessor().setValue(getTargetObject(), DBString.of(s));
                }
            }
        } else {
            description.getAccessor().setValue(getTargetObject(), value);
        }
    }

    public String getToolTip() {
        return description.getToolTip();
    }

    public String[] getDropDownChoices() {
        return FieldDescriptionService.getOptionsLabels(description, getTargetObject());
    }

    public boolean isReadOnlyDropDown() {
        return (!description.isUserInputAllowed());
    }

    public boolean isEditableSpecific() {
        // Editable only when the property is editable in general and is also enabled for the
        // current target.
        return description.isEditableProperty() && description.isEnabled(getTargetObject());
    }

    @NotNull
    public InspectorRowStatus getValueStatus() {
        // Validity is checked against the current target on every call, so the status reflects
        // edits at once.
        return description.isValid(getTargetObject()) ? InspectorRowStatus.NORMAL : InspectorRowStatus.ERRONEOUS;
    }

    @NotNull
    public InspectorRowProvider[] getChildren() {
        // New row objects are created on every call, one for each child description.
        OrderInspectorRow[] rows = new OrderInspectorRow[description.getChildren().length];
        for (int i = 0; i < description.getChildren().length; i++) {
            rows[i] = OrderInspectorRow.orderRow(description.getChildren()[i]);
        }
        // child rows share this row's order and use it as their parent
        for (OrderInspectorRow row : rows) {
            row.setOrder(sourceInspector.getOrder());
            row.setParent(sourceInspector);
        }
        return rows;
    }

    public boolean hasChildren() {
        return description.getChildren().length > 0;
    }
}
