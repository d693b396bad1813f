/*
 * Declares the free-text box properties (tracking number, general description and insurance
 * account) that scripts can both read and write. Each setter wraps the incoming String with
 * DBString.of, and each getter returns toString of the stored DB value, so values travel as plain
 * text in both directions. The constants go to the editable predicate-editor base class, and all()
 * collects them into a new set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.scripting.PredicateEditorEditableProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditableBoxProperty extends PredicateEditorEditableProperty {

    @NotNull
    public static ScriptingProperty TRACKING_NUMBER = new EditableBoxProperty(
            /* name: */ "TRACKING_NUMBER",
            /* desc: */ "Tracking Number",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                // No null check is made here; a null value goes straight to DBString.of, and what
                // gets stored depends on how it handles null.
                box.setTrackingNumber(DBString.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                // This requires getTrackingNumber() to return a non-null object, since toString is
                // called on it directly; the other two getters have the same requirement.
                return box.getTrackingNumber().toString();
            }});

    @NotNull
    public static ScriptingProperty GENERAL_DESCRIPTION = new EditableBoxProperty(
            /* name: */ "GENERAL_DESCRIPTION",
            /* desc: */ "General Description",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                // Unlike the other two fields, the general description lives on the box options
                // object, not on the box itself.
                box.getOptions().setGeneralDescription(DBString.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @NotNull   public String getValue(@NotNull OrderBox box) {
                return box.getOptions().getGeneralDescription().toString();
            }});

    @NotNull
    public static ScriptingProperty INSURANCE_ACCOUNT = new EditableBoxProperty(
            /* name: */ "INSURANCE_ACCOUNT",
            /* desc: */ "Insurance Account",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                box.setInsuranceAccount(DBString.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return box.getInsuranceAccount().toString();
            }});

    <R, T> EditableBoxProperty(@NotNull String name, @NotNull String description, @NotNull OrderBoxSetter<R> propertySetter,
                               @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    /**
     * Returns a new set on each call, so callers may modify it freely.
     */
    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                TRACKING_NUMBER,
                GENERAL_DESCRIPTION,
                INSURANCE_ACCOUNT
        );
    }

}
