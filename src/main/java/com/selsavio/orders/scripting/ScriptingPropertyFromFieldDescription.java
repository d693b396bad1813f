/*
 * Adapts a field description into a ScriptingProperty. The field's property path becomes the name,
 * its display path the description, and its accessor the setter. The absolute effective getter
 * becomes the getter, with the accessor used when there is none. The returned anonymous subclass
 * picks both the SQL helper and the predicate-editor row template from the declared property
 * class.
 */
package com.selsavio.orders.scripting;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.ValueAccessor;
import com.selsavio.orders.ValueGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingPropertyFromFieldDescription {
    public static @NotNull <T, V> ScriptingProperty asScriptingProperty(FieldDescription<T, V> fieldDescription) {
        ValueAccessor<V, T> accessor = fieldDescription.getAccessor();
        ValueGetter<V, T> effectiveGetter = fieldDescription.getAbsoluteEffectiveGetter();

        // Without a dedicated effective getter, reads go through the same accessor used for
        // writes.
        if (effectiveGetter == null) effectiveGetter = accessor;

        // Uses the five-argument constructor, so the property has no string accessors and no
        // values callback.
        return new ScriptingProperty(
            fieldDescription.getPropertyPath(),
            fieldDescription.getDisplayFullPathName(),
            fieldDescription.getPropertyClass(),
            accessor,
            effectiveGetter
        ) {
            @Override
            public @NotNull String getQuery(@NotNull String operator, @Nullable Object userValue) {
                // String and DBString map to string comparisons, DBLong to numeric ones, and
                // Boolean and DBBoolean to boolean ones. Every other class falls back to the empty
                // default.
                if (fieldDescription.getPropertyClass() == DBString.class ||
                    fieldDescription.getPropertyClass() == String.class) {
                    return getStringQuery(getDbPath(), operator, (String) userValue);
                } else if (fieldDescription.getPropertyClass() == DBLong.class) {
                    return getNumberQuery(getDbPath(), operator, userValue);
                } else if (fieldDescription.getPropertyClass() == DBBoolean.class ||
                    fieldDescription.getPropertyClass() == Boolean.class) {
                    return getBooleanQuery(getDbPath(), operator, userValue);
                } else {
                    return super.getQuery(operator, userValue);
                }
            }

            private @NotNull String getDbPath() {
                // Throws a NullPointerException whose message includes the field description when
                // no DB column path is set, so only column-backed fields can produce a query.
                return Preconditions.checkNotNull(
                    fieldDescription.getDbColumnPath(),
                    String.format("%s requires dbcolumn for Scripting Property", fieldDescription)
                );
            }

            @Override
            public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder predicateEditorBuilder) {
                // The template choice follows getQuery's type split, except that strings and all
                // other classes share the editable template.
                if (fieldDescription.getPropertyClass() == DBBoolean.class ||
                    fieldDescription.getPropertyClass() == Boolean.class) {
                    predicateEditorBuilder.addBooleanRowTemplate(this);
                } else if (fieldDescription.getPropertyClass() == DBLong.class) {
                    predicateEditorBuilder.addNumericRowTemplate(this);
                } else {
                    predicateEditorBuilder.addEditableRowTemplate(this);
                }
            }
        };
    }
}
