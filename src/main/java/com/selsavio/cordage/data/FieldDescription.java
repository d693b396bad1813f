/*
 * Describes one property of a target object for display, editing, database mapping, CSV conversion
 * and validation, and arranges such descriptions into a tree of parents and children. Descriptions
 * are made by the nested Builder, whose build() records each child in a static back-link map so
 * that getParent() can find a parent that was never set directly. copy() returns a pre-filled
 * builder that, when built, also rebuilds each child with a direct link to the new description.
 * Accessors, property paths, target transformers and relative targets are composed upward through
 * non-section parents, while a section parent (no property class, or a Boolean or DBBoolean one)
 * stops the composition, so its children read from the target handed to them. Enablement and
 * validation take the root target and derive from it the object each predicate sees.
 */
package com.selsavio.cordage.data;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.orders.ValueAccessor;
import com.selsavio.orders.ValueGetter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the target type that predicates and accessors take, and V is the property value type, in
 * the order ValueAccessor<V, T> uses.
 */
public class FieldDescription<T, V> implements Cloneable {

    /**
     * Shared empty array used as the default children of descriptions and builders, so children
     * starts out non-null.
     */
    public static final FieldDescription[] EMPTY_FIELD_DESCRIPTIONS_ARRAY = new FieldDescription[0];

    // Back-links from children to the descriptions that were built with them
    private static final ListMultimap<FieldDescription, FieldDescription> parentsForChild = ArrayListMultimap.create();

    private String displayName = "";
    private String propertyName;

    private String dbColumn;
    private String natureOverride;
    /**
     * When set, replaces the reflection accessor built from propertyName for this level only;
     * composition with non-section parents still applies on top of it.
     */
    private ValueAccessor<V, T> accessorOverride;

    /**
     * Relative getter for the effective value; getAbsoluteEffectiveGetter uses it only while
     * hasEffectiveProperty is false.
     */
    private ValueGetter<V, T> effectiveGetter;

    private Class propertyClass;
    private Class editorValueClass;

    /**
     * Validation predicate applied to the relative target, the object that holds this property,
     * rather than to the root target.
     */
    private Predicate<T> targetCondition;
    /**
     * Handed to the reflection accessors; when null, getCompositeTargetObjectTransformer falls
     * back to the nearest non-section ancestor's transformer.
     */
    private Transformer targetObjectTransformer;

    private Transformer editorValueToProperty;
    private Transformer propertyToEditorValue;

    private Transformer valueToDisplayValue;
    private String toolTip = "";
    /**
     * A non-null labels array on its own makes hasOptions() true; setOptions keeps labels and
     * values the same length.
     */
    @Nullable
    private String[] predefinedOptionsLabels;
    @Nullable
    private Object[] predefinedOptionsValues;
    private Object emptyValue;
    private boolean isUserInputAllowed = true;
    private Integer defaultWidth;

    /**
     * Descriptions nested under this one; replaced by rebuilt copies when this description is
     * built from copy().
     */
    @NotNull
    private FieldDescription[] children = FieldDescription.EMPTY_FIELD_DESCRIPTIONS_ARRAY;

    /**
     * Direct back-link; when null, getParent() looks this instance up in parentsForChild instead.
     */
    private FieldDescription parent;

    private Transformer toCsvString;
    private Transformer fromCsvString;

    private boolean required = false;
    private boolean readonly = false;

    /**
     * Optional predicate on the relative target; a null value means this level is enabled.
     */
    private Predicate<T> enabled;

    /**
     * When true and the property class is Boolean or DBBoolean, children are enabled only while
     * this property's value is true.
     */
    private boolean childrenEnabledCondition = false;

    /**
     * When true, the effective value is read reflectively from "effective" plus the capitalised
     * property name, and effectiveGetter is ignored.
     */
    private boolean hasEffectiveProperty;

    /**
     * When true, option values come from the target's "<propertyName>Options" property instead of
     * the predefined arrays.
     */
    private boolean useOptionsProperty;

    @Nullable
    public Object scriptingProperty;

    public interface DisplayNameInContext {
        String getDisplayNameFor(Object target);
    }

    /**
     * Collects settings through chained setters that each mutate and return this builder, so one
     * builder can produce several descriptions sharing the same arrays, transformers and
     * predicates.
     */
    public static class Builder<T, V> {
        private String displayName = "";
        private String propertyName;

        private String dbColumn;
        private String natureOverride;
        private ValueAccessor<V, T> accessorOverride;

        private ValueGetter<V, T> effectiveGetter;

        private Class propertyClass;
        private Class editorValueClass;

        private Predicate<T> targetCondition;
        private Transformer targetObjectTransformer;

        private Transformer editorValueToProperty;
        private Transformer propertyToEditorValue;

        private Transformer valueToDisplayValue;
        private String toolTip = "";
        @Nullable
        private String[] predefinedOptionsLabels;
        @Nullable
        private Object[] predefinedOptionsValues;
        private Object emptyValue;
        private boolean isUserInputAllowed = true;
        private Integer defaultWidth;

        @NotNull
        private FieldDescription[] children = FieldDescription.EMPTY_FIELD_DESCRIPTIONS_ARRAY;
        /**
         * Set to true only by copy(); it makes build() copy each child so that the copies point to
         * the new description.
         */
        private boolean rebuildChildren = false;

        private FieldDescription parent;

        private Transformer toCsvString;
        private Transformer fromCsvString;

        private boolean required = false;
        private boolean readonly = false;

        private Predicate<T> enabled;

        private boolean childrenEnabledCondition = false;

        private boolean hasEffectiveProperty;

        private boolean useOptionsProperty;


        public Builder() {}


        /**
         * Takes every field at once; copy() uses it to start from an existing description's
         * values.
         */
        public Builder(String displayName, String propertyName, String dbColumn, String natureOverride, ValueAccessor<V, T> accessorOverride, ValueGetter<V, T> effectiveGetter, Class propertyClass, Class editorValueClass, Predicate<T> targetCondition, Transformer targetObjectTransformer, Transformer editorValueToProperty, Transformer propertyToEditorValue, Transformer valueToDisplayValue, String toolTip, @Nullable String[] predefinedOptionsLabels, @Nullable Object[] predefinedOptionsValues, Object emptyValue, boolean isUserInputAllowed, Integer defaultWidth, @NotNull FieldDescription[] children, boolean rebuildChildren, FieldDescription parent, Transformer toCsvString, Transformer fromCsvString, boolean required, boolean readonly, Predicate<T> enabled, boolean childrenEnabledCondition, boolean hasEffectiveProperty, boolean useOptionsProperty) {
            this.displayName = displayName;
            this.propertyName = propertyName;
            this.dbColumn = dbColumn;
            this.natureOverride = natureOverride;
            this.accessorOverride = accessorOverride;
            this.effectiveGetter = effectiveGetter;
            this.propertyClass = propertyClass;
            this.editorValueClass = editorValueClass;
            this.targetCondition = targetCondition;
            this.targetObjectTransformer = targetObjectTransformer;
            this.editorValueToProperty = editorValueToProperty;
            this.propertyToEditorValue = propertyToEditorValue;
            this.valueToDisplayValue = valueToDisplayValue;
            this.toolTip = toolTip;
            this.predefinedOptionsLabels = predefinedOptionsLabels;
            this.predefinedOptionsValues = predefinedOptionsValues;
            this.emptyValue = emptyValue;
            this.isUserInputAllowed = isUserInputAllowed;
            this.defaultWidth = defaultWidth;
            this.children = children;
            this.rebuildChildren = rebuildChildren;
            this.parent = parent;
            this.toCsvString = toCsvString;
            this.fromCsvString = fromCsvString;
            this.required = required;
            this.readonly = readonly;
            this.enabled = enabled;
            this.childrenEnabledCondition = childrenEnabledCondition;
            this.hasEffectiveProperty = hasEffectiveProperty;
            this.useOptionsProperty = useOptionsProperty;
        }

        /**
         * Creates the description, optionally swaps in rebuilt children, then records back-links
         * for whichever children it ends up with. Each call yields a new instance and adds map
         * entries for its children.
         */
        @NotNull
        public FieldDescription<T, V> build() {
            FieldDescription<T, V> fd = new FieldDescription<T, V>(displayName, propertyName, dbColumn, natureOverride, accessorOverride, effectiveGetter, propertyClass, editorValueClass, targetCondition, targetObjectTransformer, editorValueToProperty, propertyToEditorValue, valueToDisplayValue, toolTip, predefinedOptionsLabels, predefinedOptionsValues, emptyValue, isUserInputAllowed, defaultWidth, children, parent, toCsvString, fromCsvString, required, readonly, enabled, childrenEnabledCondition, hasEffectiveProperty, useOptionsProperty);

            // This must run before the back-links are added so that the rebuilt children, not the
            // originals, get registered. Registering the originals again would give them a second
            // parent, and getParent() on an original without a direct link would then throw
            // AssertionError.
            if (rebuildChildren) {
                rebuildChildrenWithNewParent(fd);
            }

            addParentForChildren(fd);

            return fd;
        }

        /**
         * Records fd as a parent of each child in the static map. If one child is added to two
         * descriptions this way and has no direct parent, getParent() on that child throws.
         */
        private void addParentForChildren(@NotNull FieldDescription<T, V> fd) {
            for (FieldDescription child : fd.children) {
                parentsForChild.put(child, fd);
            }
        }

        /**
         * Builds a copy of each child with its parent set to fd. Because copy() also requests
         * rebuilding, each child copy repeats this for its own children, duplicating the whole
         * subtree.
         */
        private void rebuildChildrenWithNewParent(FieldDescription<T, V> fd) {
            // With no children, fd keeps the array it was given, which is the shared empty array
            // by default.
            if (children.length == 0) return;
            FieldDescription[] rebuiltChildren = new FieldDescription[children.length];
            for (int i = 0; i < children.length; i++) {
                rebuiltChildren[i] = children[i].copy().setParent(fd).build();
            }
            // Only fd's array is replaced; the builder's array and the original children stay as
            // they were.
            fd.children = rebuiltChildren;
        }

        @NotNull
        public Builder<T, V> setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Sets the name, the class and an explicit accessor. The accessor then takes precedence
         * over the reflection accessor the name would give, while the class still decides whether
         * this field acts as a section and whether it is editable.
         */
        @NotNull
        public Builder<T, V> setProperty(@NotNull String name, @NotNull Class type, @NotNull ValueAccessor<V, T> accessor) {
            setPropertyName(name);
            setPropertyClass(type);
            setAccessor(accessor);
            return this;
        }

        /**
         * Without an accessor, values are read and written reflectively through the property name.
         */
        @Deprecated
        @NotNull
        public Builder<T, V> setProperty(@NotNull String name, @NotNull Class type) {
            setPropertyName(name);
            setPropertyClass(type);
            return this;
        }

        /**
         * Behaves like the two-argument form and also stores a transformer that is passed to the
         * reflection accessor.
         */
        @Deprecated
        @NotNull
        public Builder<T, V> setProperty(String name, Class type, Transformer targetObjectTransformer) {
            setPropertyName(name);
            setPropertyClass(type);
            this.targetObjectTransformer = targetObjectTransformer;
            return this;
        }

        @NotNull
        public Builder<T, V> setPropertyName(String name) {
            propertyName = name;
            return this;
        }

        @NotNull
        public Builder<T, V> setNatureOverride(String natureOverride) {
            this.natureOverride = natureOverride;
            return this;
        }

        @Deprecated
        @NotNull
        public Builder<T, V> setTargetObjectTransformer(Transformer targetObjectTransformer) {
            this.targetObjectTransformer = targetObjectTransformer;
            return this;
        }

        @NotNull
        public Builder<T, V> setPropertyClass(Class propertyClass) {
            this.propertyClass = propertyClass;
            return this;
        }

        @NotNull
        public Builder<T, V> setAccessor(ValueAccessor<V, T> accessor) {
            this.accessorOverride = accessor;
            return this;
        }

        /**
         * Ignored by getAbsoluteEffectiveGetter while hasEffectiveProperty is set.
         */
        public Builder<T, V> setEffectiveGetter(@NotNull ValueGetter<V, T> effectiveGetter) {
            this.effectiveGetter = effectiveGetter;
            return this;
        }

        /**
         * For a property "price", the effective value is read from "effectivePrice", prefixed by
         * the parent's path under a non-section parent, for example "order.effectivePrice".
         */
        @Deprecated
        @NotNull
        public Builder<T, V> withEffectiveProperty() {
            hasEffectiveProperty = true;
            return this;
        }

        @NotNull
        public Builder<T, V> setToolTip(String toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        @NotNull
        public Builder<T, V> setDbColumn(String dbColumn) {
            this.dbColumn = dbColumn;
            return this;
        }

        @NotNull
        public Builder<T, V> setFromCsvString(Transformer fromCsvString) {
            this.fromCsvString = fromCsvString;
            return this;
        }

        @NotNull
        public Builder<T, V> setToCsvString(Transformer toCsvString) {
            this.toCsvString = toCsvString;
            return this;
        }

        @NotNull
        public Builder<T, V> setDefaultWidth(Integer defaultWidth) {
            this.defaultWidth = defaultWidth;
            return this;
        }

        /**
         * A direct parent takes precedence over the back-link map in getParent().
         */
        @NotNull
        public Builder<T, V> setParent(FieldDescription parent) {
            this.parent = parent;
            return this;
        }

        /**
         * The predicate receives the relative target; isEnabled also checks every ancestor's
         * conditions.
         */
        @NotNull
        public Builder<T, V> setEnabled(@NotNull Predicate<T> enabledCondition) {
            this.enabled = enabledCondition;
            return this;
        }

        @NotNull
        public Builder<T, V> clearEnabled() {
            this.enabled = null;
            return this;
        }

        /**
         * The array is stored as given; build() adds the back-links from these children to the new
         * description.
         */
        @NotNull
        public Builder<T, V> setChildren(@NotNull FieldDescription[] children) {
            this.children = children;
            return this;
        }

        /**
         * This has an effect only when the property class is Boolean or DBBoolean; for any other
         * class, isChildrenEnabled returns true.
         */
        @NotNull
        public Builder<T, V> useChildrenEnabledCondition() {
            this.childrenEnabledCondition = true;
            return this;
        }

        @NotNull
        public Builder<T, V> setChildrenEnabledCondition(boolean childrenEnabledCondition) {
            this.childrenEnabledCondition = childrenEnabledCondition;
            return this;
        }

        @NotNull
        public Builder<T, V> setEditorValueClass(Class editorValueClass) {
            this.editorValueClass = editorValueClass;
            return this;
        }

        @NotNull
        public Builder<T, V> setValueToDisplayValue(Transformer valueToDisplayValue) {
            this.valueToDisplayValue = valueToDisplayValue;
            return this;
        }

        /**
         * forward converts an editor value to a property value and back does the reverse; both are
         * only stored here and exposed through getters.
         */
        @NotNull
        public Builder<T, V> setEditorToPropertyTransformers(Transformer forward, Transformer back) {
            editorValueToProperty = forward;
            propertyToEditorValue = back;
            return this;
        }

        /**
         * Labels and values must both be non-null and of equal length, otherwise an AssertionError
         * is thrown. Label i names value i.
         */
        @NotNull
        public Builder<T, V> setOptions(@Nullable String[] optionsLabels, @Nullable Object[] optionsValues, Object emptyValue, boolean isUserInputAllowed) {
            this.predefinedOptionsLabels = optionsLabels;
            this.predefinedOptionsValues = optionsValues;
            this.isUserInputAllowed = isUserInputAllowed;
            this.emptyValue = emptyValue;
            if (optionsLabels == null || optionsValues == null)
                throw new AssertionError("Options labels and values shoud be not null");
            else if (optionsLabels.length != optionsValues.length)
                throw new AssertionError("Options labels and values shoud have the same size");
            return this;
        }

        /**
         * Labels are derived from the values by CoreUtil.toString. The checks of the four-argument
         * form still apply, so optionsValues must not be null.
         */
        @NotNull
        public Builder<T, V> setOptions(@NotNull Object[] optionsValues, Object emptyValue, boolean isUserInputAllowed) {
            setOptions(CoreUtil.toString(optionsValues), optionsValues, emptyValue, isUserInputAllowed);
            return this;
        }

        @NotNull
        public Builder<T, V> useOptionsProperty() {
            this.useOptionsProperty = true;
            return this;
        }

        /**
         * Leaves any predefined arrays in place, but because useOptionsProperty is set,
         * getOptionsValues reads the "<propertyName>Options" property instead.
         */
        @NotNull
        public Builder<T, V> setOptionsUsingProperty(Object emptyValue, boolean isUserInputAllowed) {
            this.isUserInputAllowed = isUserInputAllowed;
            this.emptyValue = emptyValue;
            useOptionsProperty();
            return this;
        }

        @NotNull
        public Builder<T, V> beRequired() {
            this.required = true;
            return this;
        }

        public Builder<T, V> beReadonly() {
            this.readonly = true;
            return this;
        }

        /**
         * The predicate receives the relative target; isValid combines it with the required check.
         */
        public Builder<T, V> validates(Predicate<T> targetCondition) {
            this.targetCondition = targetCondition;
            return this;
        }
    }

    /**
     * Returns a raw Builder, which callers assign to a parameterised type.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a builder pre-filled with this description's fields and with rebuildChildren set to
     * true, so building it also duplicates the children under the new description. Arrays,
     * transformers and predicates are passed by reference, so the copy shares them.
     */
    public Builder<T, V> copy() {
        return new Builder<T, V>(
                displayName,
                propertyName,
                dbColumn,
                natureOverride,
                accessorOverride,
                effectiveGetter,
                propertyClass,
                editorValueClass,
                targetCondition,
                targetObjectTransformer,
                editorValueToProperty,
                propertyToEditorValue,
                valueToDisplayValue,
                toolTip,
                predefinedOptionsLabels,
                predefinedOptionsValues,
                emptyValue,
                isUserInputAllowed,
                defaultWidth,
                children,
                true,
                parent,
                toCsvString,
                fromCsvString,
                required,
                readonly,
                enabled,
                childrenEnabledCondition,
                hasEffectiveProperty,
                useOptionsProperty
        );
    }

    /**
     * Removes all whitespace and lower-cases the first letter, for example "Unit Price" becomes
     * "UnitPrice" and then "unitPrice". An empty or all-whitespace name makes substring throw
     * StringIndexOutOfBoundsException.
     */
    @NotNull
    public static String nameToProperty(@NotNull String name) {
        return getFirstLetterLowerCased(name.replaceAll("\\s+", ""));
    }

    /**
     * Leaves every field at its default, and no back-links are registered for an instance made
     * this way.
     */
    protected FieldDescription() {
    }





    protected FieldDescription(String displayName, String propertyName, String dbColumn, String natureOverride, ValueAccessor<V, T> accessorOverride, ValueGetter<V, T> effectiveGetter, Class propertyClass, Class editorValueClass, Predicate<T> targetCondition, Transformer targetObjectTransformer, Transformer editorValueToProperty, Transformer propertyToEditorValue, Transformer valueToDisplayValue, @Nullable String toolTip, @Nullable String[] predefinedOptionsLabels, @Nullable Object[] predefinedOptionsValues, Object emptyValue, boolean isUserInputAllowed, Integer defaultWidth, @NotNull FieldDescription[] children, FieldDescription parent, Transformer toCsvString, Transformer fromCsvString, boolean required, boolean readonly, Predicate<T> enabled, boolean childrenEnabledCondition, boolean hasEffectiveProperty, boolean useOptionsProperty) {
        this.displayName = displayName;
        this.propertyName = propertyName;
        this.dbColumn = dbColumn;
        this.natureOverride = natureOverride;
        this.accessorOverride = accessorOverride;
        this.effectiveGetter = effectiveGetter;
        this.propertyClass = propertyClass;
        this.editorValueClass = editorValueClass;
        this.targetCondition = targetCondition;
        this.targetObjectTransformer = targetObjectTransformer;
        this.editorValueToProperty = editorValueToProperty;
        this.propertyToEditorValue = propertyToEditorValue;
        this.valueToDisplayValue = valueToDisplayValue;
        this.toolTip = toolTip;
        this.predefinedOptionsLabels = predefinedOptionsLabels;
        this.predefinedOptionsValues = predefinedOptionsValues;
        this.emptyValue = emptyValue;
        this.isUserInputAllowed = isUserInputAllowed;
        this.defaultWidth = defaultWidth;
        this.children = children;
        this.parent = parent;
        this.toCsvString = toCsvString;
        this.fromCsvString = fromCsvString;
        this.required = required;
        this.readonly = readonly;
        this.enabled = enabled;
        this.childrenEnabledCondition = childrenEnabledCondition;
        this.hasEffectiveProperty = hasEffectiveProperty;
        this.useOptionsProperty = useOptionsProperty;
    }

    // region Getters

    public String getDisplayName() {
        return displayName;
    }

    @NotNull
    public String getDisplayFullPathName() {
        // Recurses through every ancestor, sections included, and joins each ancestor's display
        // name and this one through DBString with a space separator.
        return getParent() == null ? getDisplayName() : DBString.of(getParent().getDisplayFullPathName()).join(DBString.of(getDisplayName()), " ").toString();
    }

    public String getDbColumn() {
        return dbColumn;
    }

    @Nullable
    public String getDbColumnPath() {
        // Uses the same recursion as the display path, over every ancestor including sections, but
        // joins the column names with ".".
        return getParent() == null ? getDbColumn() : DBString.of(getParent().getDbColumnPath()).join(DBString.of(getDbColumn()), ".").toString(null);
    }

    /*
        May be composite if this property belongs to a parent that is not a section
     */
    @Nullable
    public ValueAccessor<V, T> getAccessor() {
        return getAbsoluteAccessor();
    }

    public ValueAccessor<V, T> getAccessorOverride() {
        return accessorOverride;
    }

    /**
     * Gives the accessor for this level only, relative to the object holding the property. It
     * returns null when there is neither an override nor a property name.
     */
    @Nullable
    private ValueAccessor<V, T> getRelativeAccessor() {
        return getAccessorOverride() != null ? getAccessorOverride() : getRelativeReflectionAccessor();
    }

    /**
     * Declares its own T, which shadows the class parameter, so the result is cast unchecked to
     * whatever type the caller expects. Under a non-section parent, the parent's absolute accessor
     * fetches the holding object from the root target and this level's accessor works on that
     * object.
     */
    @Nullable
    public <T> ValueAccessor<V, T> getAbsoluteAccessor() {
        return getParent() != null && !getParent().isSectionProperty() ?
                (ValueAccessor<V, T>) compositeAccessor(getParent().getAbsoluteAccessor(), getRelativeAccessor())
                : (ValueAccessor<V, T>) getRelativeAccessor();
    }

    @Nullable
    private ValueAccessor<V, T> getRelativeReflectionAccessor() {
        String property = getPropertyName();
        return property == null ? null : new GeneralPropertyAccessor(property, getPropertyClass(), getTargetObjectTransformer());
    }

    /**
     * Chains two getters, for example order to customer to name. The intermediate value must be
     * non-null, because Preconditions.checkNotNull throws NullPointerException instead of passing
     * null on.
     */
    @NotNull
    public static <B, M, V> ValueGetter<V, B> compositeGetter(@NotNull final ValueGetter<M, B> firstGetter, @NotNull final ValueGetter<V, M> secondGetter) {
        return new ValueGetter<V, B>() {
            @Override
            @Nullable
            public V getValue(@NotNull B target) {
                return secondGetter.getValue(Preconditions.checkNotNull(firstGetter.getValue(target)));
            }
        };
    }

    /**
     * Reads and writes on the object the first getter returns. Both operations throw
     * NullPointerException when that intermediate object is null, so a write never creates it.
     */
    @NotNull
    public static <B, M, V> ValueAccessor<V, B> compositeAccessor(@NotNull final ValueGetter<M, B> firstGetter, @NotNull final ValueAccessor<V, M> secondAccessor) {
        return new ValueAccessor<V, B>() {
            private M getSecondTarget(B target) {
                return (M) Preconditions.checkNotNull(firstGetter.getValue(target));
            }

            @Override
            public void setValue(@NotNull B target, @Nullable V value) {
                secondAccessor.setValue(getSecondTarget(target), value);
            }

            @Override
            @Nullable
            public V getValue(@NotNull B target) {
                return secondAccessor.getValue(getSecondTarget(target));
            }
        };
    }

    /**
     * Reflection accessor that follows the effective property path from the root target and uses
     * the inherited transformer.
     */
    @NotNull
    private PropertyAccessor getAbsoluteEffectiveReflectionAccessor() {
        return new GeneralPropertyAccessor(getCompositeEffectiveProperty(), getPropertyClass(), getCompositeTargetObjectTransformer());
    }

    /**
     * Builds a dotted path from the root target. For example, a child "city" under a non-section
     * parent "address" gives "address.city", while under a section parent it is just "city" and
     * nothing above the section is included.
     */
    @NotNull
    public String getPropertyPath() {
        return getParent() != null && !getParent().isSectionProperty() ? getParent().getPropertyPath() + "." + getPropertyName() : getPropertyName();
    }

    @NotNull
    private String getCompositeEffectiveProperty() {
        // Uses the same composition as getPropertyPath, except that the last segment is the
        // effective name, for example "address.effectiveCity".
        return getParent() != null && !getParent().isSectionProperty() ? getParent().getPropertyPath() + "." + getEffectivePropertyName() : getEffectivePropertyName();
    }

    // Sections have no property or a boolean one; their children are read from the same target
    private boolean isSectionProperty() {
        // Every path-composing method relies on this test, so changing it changes accessors,
        // paths, transformers and relative targets together.
        return getPropertyClass() == null || getPropertyClass() == Boolean.class || getPropertyClass() == DBBoolean.class;
    }

    public Transformer getTargetObjectTransformer() {
        return targetObjectTransformer;
    }

    /**
     * This description's own transformer wins. Otherwise the search climbs through non-section
     * parents and returns null at the first section parent or at the root.
     */
    @Nullable
    public Transformer getCompositeTargetObjectTransformer() {
        if (targetObjectTransformer != null) return targetObjectTransformer;
        if (getParent() != null && !getParent().isSectionProperty()) return getParent().getCompositeTargetObjectTransformer();
        else return null;
    }

    /**
     * The reflective flag takes priority over an explicit getter; with neither, the result is
     * null.
     */
    @Nullable
    public ValueGetter<V, T> getAbsoluteEffectiveGetter() {
        if (hasEffectiveProperty) return getAbsoluteEffectiveReflectionAccessor();
        if (getRelativeEffectiveGetter() != null) return getAbsoluteEffectiveValueGetter();
        else return null;
    }

    @Nullable
    public ValueGetter<V, T> getRelativeEffectiveGetter() {
        return effectiveGetter;
    }

    /**
     * Works like getAbsoluteAccessor, but applies the relative effective getter after the parent's
     * absolute accessor.
     */
    @Nullable
    public <B> ValueGetter<V, B> getAbsoluteEffectiveValueGetter() {
        return getParent() != null && !getParent().isSectionProperty() ?
                (ValueGetter<V, B>) compositeGetter(getParent().getAbsoluteAccessor(), getRelativeEffectiveGetter())
                : (ValueGetter<V, B>) getRelativeEffectiveGetter();
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    /**
     * Requires a property class and no readonly flag, and then either options or a class among
     * String, Boolean, Integer or a DBType subtype. For example, a Long property without options
     * is not editable.
     */
    public boolean isEditableProperty() {
        return getPropertyClass() != null && !isReadonly() && (hasOptions() || getPropertyClass() == String.class ||
                getPropertyClass() == Boolean.class || getPropertyClass() == Integer.class ||
                DBType.class.isAssignableFrom(getPropertyClass()));
    }

    public Class getEditorValueClass() {
        return editorValueClass;
    }

    public Transformer getEditorValueToProperty() {
        return editorValueToProperty;
    }

    public Transformer getPropertyToEditorValue() {
        return propertyToEditorValue;
    }

    /**
     * Recurses to the root: each ancestor must be enabled and must allow its children, and this
     * level's own predicate must hold.
     */
    public boolean isEnabled(Object targetObject) {
        return isEnabledParent(targetObject) && isEnabledThis(targetObject);
    }

    private boolean isEnabledParent(Object targetObject) {
        // The root target is passed unchanged up the chain, and each ancestor derives its own
        // relative target from it.
        return getParent() == null || (getParent().isEnabled(targetObject) && getParent().isChildrenEnabled((T) targetObject));
    }

    /**
     * Reads this description's Boolean or DBBoolean value through the absolute accessor from the
     * root target. A null value disables the children, and any other value type throws
     * AssertionError.
     */
    private boolean isChildrenEnabled(T targetObject) {
        if (!childrenEnabledCondition) return true;
        if (getPropertyClass() != Boolean.class && getPropertyClass() != DBBoolean.class) return true;
        // This requires an accessor; with no property name and no override, getAccessor() returns
        // null.
        Object boolValue = getAccessor().getValue(targetObject);
        if (boolValue == null) return false;
        if (boolValue instanceof Boolean) return (Boolean) boolValue;
        if (boolValue instanceof DBBoolean) return ((DBBoolean) boolValue).isTrue();
        throw new AssertionError("Unexpected boolean type - " + boolValue.getClass());
    }

    private boolean isEnabledThis(Object targetObject) {
        // The predicate is cast to raw Predicate because the relative target is an Object, not a
        // T.
        return enabled != null ? ((Predicate) enabled).apply(getRelativeTargetObject(targetObject)) : true;
    }

    public String getToolTip() {
        return toolTip;
    }

    public boolean hasOptions() {
        // In the predefined case, only the labels decide the result.
        return useOptionsProperty || predefinedOptionsLabels != null;
    }

    @Nullable
    public Object[] getOptionsValues(Object targetObject) {
        // Returns null when the options property is not used and no predefined values were set.
        return useOptionsProperty ? getOptionsValuesByProperty(targetObject) : predefinedOptionsValues;
    }

    public Object[] getOptionsValuesByProperty(Object targetObject) {
        // For property "status" this reads "statusOptions" as Object[]. The name is not prefixed
        // with the parent's path, so the value is read from the target passed in, through the
        // inherited transformer.
        PropertyAccessor<Object[]> p = new GeneralPropertyAccessor(getPropertyName() + "Options", Object[].class, getCompositeTargetObjectTransformer());
        return p.getValue(targetObject);
    }

    public boolean isUserInputAllowed() {
        return isUserInputAllowed;
    }

    public Object getEmptyValue() {
        return emptyValue;
    }

    public Integer getDefaultWidth() {
        return defaultWidth;
    }

    public String getPropertyName() {
        return propertyName;
    }

    @NotNull
    public String getEffectivePropertyName() {
        // Turns "price" into "effectivePrice"; a null or empty property name makes it throw.
        return "effective" + getCamelCasedProperty(getPropertyName());
    }

    public boolean hasEffectiveProperty() {
        return hasEffectiveProperty;
    }

    public Transformer getValueToDisplayValue() {
        return valueToDisplayValue;
    }

    @NotNull
    public FieldDescription[] getChildren() {
        return children;
    }

    /**
     * Searches linearly and returns the first child whose display name equals the argument, or
     * null. A child whose name repeats an earlier one cannot be reached by name.
     */
    @Nullable
    public FieldDescription getChild(@NotNull String displayName) {
        for (FieldDescription each: getChildren()) {
            if (displayName.equals(each.getDisplayName())) return each;
        }
        return null;
    }

    /**
     * Finds this description's counterpart among parent's children by display name, for example
     * after copy() rebuilt them; returns null if no child matches.
     */
    @Nullable
    public FieldDescription in(@NotNull FieldDescription parent) {
        return parent.getChild(getDisplayName());
    }

    @Nullable
    public FieldDescription getParent() {
        // A direct link wins; otherwise the back-link map supplies the parent, or null if none is
        // recorded.
        return parent != null ? parent : getParentOf(this);
    }

    @Nullable
    private static FieldDescription getParentOf(FieldDescription child) {
        List<FieldDescription> parents = parentsForChild.get(child);
        // A child registered under several descriptions has no single answer, so the lookup throws
        // rather than picking one.
        if (parents.size() > 1) throw new AssertionError(String.format("%s has more than one parent and no direct back-link", child));
        return parents.size() == 1 ? parents.get(0) : null;
    }

    public String getNatureOverride() {
        return natureOverride;
    }

    @Override
    @NotNull
    public String toString() {
        return getDisplayName() + " field description";
    }

    // endregion

    @NotNull
    private static String getCamelCasedProperty(@NotNull String propertyName) {
        // Turns "price" into "Price"; empty input makes substring throw
        // StringIndexOutOfBoundsException.
        return propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1, propertyName.length());
    }

    @NotNull
    private static String getFirstLetterLowerCased(@NotNull String name) {
        return name.substring(0, 1).toLowerCase() + name.substring(1, name.length());
    }

    @Deprecated
    @NotNull
    public static FieldDescription getForProperty(@NotNull String property, @NotNull Class clazz) {
        try {
            // For property "price" this looks up the public method "getPriceFieldDescription". It
            // is invoked with a null receiver, so that method must be static and take no
            // arguments.
            Method method = clazz.getMethod("get" + getCamelCasedProperty(property) + "FieldDescription");
            return (FieldDescription) method.invoke(null);
        }
        catch (NoSuchMethodException e) {
            // Each of the three reflective failures is turned into an AssertionError that names
            // the property and the class.
            throw new AssertionError("No Field Description found for property " + property + " of class " + clazz.getSimpleName());
        }
        catch (InvocationTargetException e) {
            throw new AssertionError("Failed to get Field Description for property " + property + " of class " + clazz.getSimpleName());
        }
        catch (IllegalAccessException e) {
            throw new AssertionError("Failed to get Field Description for property " + property + " of class " + clazz.getSimpleName());
        }
    }

    /**
     * Transforms property values to csv strings
     *
     * @return String transformer
     */
    public Transformer getToCsvString() {
        return toCsvString;
    }

    /**
     * Produces property value from csv string
     *
     * @return Object transformer
     */
    public Transformer getFromCsvString() {
        return fromCsvString;
    }

    public boolean isValid(T targetObject) {
        // Both checks start from the root target: the required check reads through the absolute
        // accessor, and the predicate gets the relative target.
        return isValidIfRequired(targetObject) && isValidIfValidated(targetObject);
    }

    public boolean isReadonly() {
        return readonly;
    }

    private boolean isValidIfRequired(T targetObject) {
        // When required, the value read through getAccessor() must not be judged unset or empty by
        // CoreUtil.isNotSetOrEmpty.
        return !required || !CoreUtil.isNotSetOrEmpty(getAccessor().getValue(targetObject));
    }

    public boolean isValidIfValidated(Object targetObject) {
        return targetCondition == null || ((Predicate) targetCondition).apply(getRelativeTargetObject(targetObject));
    }

    /**
     * Walks up non-section parents, applying each parent's relative accessor to that parent's own
     * relative target. For example, with root order, non-section parent "customer" and child
     * "name", it returns the order's customer; under a section parent it returns the root target
     * itself.
     */
    public Object getRelativeTargetObject(Object rootTarget) {
        if (getParent() != null && !getParent().isSectionProperty()) {
            ValueAccessor relativeAccessor = getParent().getRelativeAccessor();
            return relativeAccessor.getValue(getParent().getRelativeTargetObject(rootTarget));
        }
        else
            return rootTarget;
    }

    public boolean isUseOptionsProperty() {
        return useOptionsProperty;
    }

    /**
     * Returns null when no predefined options were set, as with options read from the property.
     */
    @Nullable
    public String[] getPredefinedOptionsLabels() {
        return predefinedOptionsLabels;
    }
}
