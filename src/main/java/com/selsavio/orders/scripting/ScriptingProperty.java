/*
 * Describes a named order property that scripts and the predicate editor can read, write and
 * query. Each instance pairs a getter and setter with a declared class. setValue wraps plain
 * values into DBString, DBBoolean or DBLong before the setter runs, and getValue unwraps DBBoolean
 * and DBLong afterwards, unless the property uses string accessors. Static helpers build SQL WHERE
 * fragments for string, number and boolean comparisons, returning an empty string when the input
 * does not fit. Properties from every subclass family are gathered, sorted by description, and
 * indexed by name on the first lookup.
 */
package com.selsavio.orders.scripting;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.automation.ValuesCallback;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingProperty {
    @NotNull
    public final String name;

    @NotNull
    public final String description;

    /**
     * The declared value type, which selects the wrapping rule. It is compared by identity, so
     * only the exact classes DBString, DBBoolean, Boolean and DBLong trigger conversion.
     */
    @NotNull
    protected final Class propertyClass;

    /**
     * When true, values pass through setValue and getValue unchanged, with no wrapping or
     * unwrapping.
     */
    protected final boolean stringAccessor;

    /**
     * Supplies the choice list for dynamic properties; constructors that take no callback store
     * null here.
     */
    @NotNull
    protected final ValuesCallback valuesCallback;

    /**
     * A null setter makes setValue do nothing, which hasSetter reports.
     */
    @Nullable
    protected final ValueSetter propertySetter;

    @Nullable
    protected final ValueGetter propertyGetter;


    /**
     * An unknown key fails the Guava null check with a NullPointerException before any value is
     * set.
     */
    public static void setValueForKey(@NotNull Object target, @Nullable Object value, @NotNull String key) {
        ScriptingProperty p = ScriptingProperty.findByName(key);
        Preconditions.checkNotNull(p);
        p.setValue(target, value);
    }

    /**
     * Unlike setValueForKey, the failure message here names the missing key.
     */
    public static @Nullable Object valueForKey(@NotNull Object target, @NotNull String key) {
        ScriptingProperty p = ScriptingProperty.findByName(key);
        Preconditions.checkNotNull(p, "No property with name '%s' found!", key);
        return p.getValue(target);
    }

    /**
     * Wrapping rules by declared class. DBString takes a String or null. DBBoolean and Boolean
     * take any value through convertToBoolean. DBLong takes any value through convertToLong. A
     * value already of the target type, or a property of any other class, is returned untouched.
     */
    private @Nullable Object autowrapValueForTargetType(@Nullable Object value) {
        if (hasStringAccessor()) {
            return value;
        }

        // A non-String value for a DBString property, such as an Integer, skips every later branch
        // and reaches the final else unchanged.
        if (propertyClass == DBString.class && (value instanceof String || value == null)) {
            return DBString.of((String) value);
        } else if (propertyClass == DBBoolean.class && !(value instanceof DBBoolean)) {
            return DBBoolean.of(convertToBoolean(value));
        } else if (propertyClass == Boolean.class && !(value instanceof Boolean)) {
            return convertToBoolean(value);
        } else if (propertyClass == DBLong.class && !(value instanceof DBLong)) {
            Long longValue = convertToLong(value);
            // For example, " 42 " is trimmed and parsed to DBLong.of(42L), while "4.2" fails to
            // parse and yields an unset DBLong.of().
            return longValue != null ? DBLong.of(longValue) : DBLong.of();
        } else {
            return value;
        }
    }

    /**
     * Numbers are truncated by longValue, so 3.9 becomes 3. Strings are trimmed before parsing.
     * Anything else, including null, gives null.
     */
    private static @Nullable Long convertToLong(@Nullable Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The inverse of wrapping, applied on reads. A DBBoolean becomes a boolean that defaults to
     * false, and an exact DBLong becomes asLongForce(). Everything else, DBString included, is
     * returned as is.
     */
    private @Nullable Object autounwrapValue(@Nullable Object value) {
        if (hasStringAccessor()) {
            return value;
        }

        if (value == null) {
            return null;
        } else if (value instanceof DBBoolean) {
            return ((DBBoolean) value).booleanValue(false);
        } else if (value.getClass() == DBLong.class) {
            return ((DBLong) value).asLongForce();
        }

        return value;
    }

    protected <R, T> ScriptingProperty(@NotNull String name,
                                       @NotNull String description,
                                       @NotNull Class clazz,
                                       @Nullable ValueSetter<?, ?> propertySetter,
                                       @Nullable ValueGetter<?, ?> propertyGetter) {
        this(name, description, clazz, false, propertySetter, propertyGetter, null);
    }

    protected <R, T> ScriptingProperty(@NotNull String name,
                                       @NotNull String description,
                                       @NotNull Class clazz,
                                       boolean stringAccessor,
                                       @Nullable ValueSetter<?, ?> propertySetter,
                                       @Nullable ValueGetter<?, ?> propertyGetter) {
        this(name, description, clazz, stringAccessor, propertySetter, propertyGetter, null);
    }

    protected <R, T> ScriptingProperty(@NotNull String name,
                                       @NotNull String description,
                                       @NotNull Class clazz,
                                       @Nullable ValueSetter<?, ?> propertySetter,
                                       @Nullable ValueGetter<?, ?> propertyGetter,
                                       @Nullable ValuesCallback valuesCallback) {
        this(name, description, clazz, false, propertySetter, propertyGetter, valuesCallback);
    }

    /**
     * The shorter constructors delegate here, passing false for stringAccessor and null for
     * valuesCallback whenever they do not take those arguments.
     */
    public <R, T> ScriptingProperty(@NotNull String name,
                                     @NotNull String description,
                                     @NotNull Class clazz,
                                     boolean stringAccessor,
                                     @Nullable ValueSetter<?, ?> propertySetter,
                                     @Nullable ValueGetter<?, ?> propertyGetter,
                                     @Nullable ValuesCallback valuesCallback) {
        this.name = name;
        this.description = description;
        propertyClass = clazz;
        this.stringAccessor = stringAccessor;
        this.propertySetter = propertySetter;
        this.propertyGetter = propertyGetter;
        this.valuesCallback = valuesCallback;
    }

    public @NotNull String name() {
        return name;
    }

    public @NotNull String description() {
        return description;
    }

    /**
     * Returns the description rather than the name, so string conversion shows the display label,
     * such as "Ship Time".
     */
    public String toString() {
        return description;
    }

    public void setValue(@NotNull Object o, @Nullable Object value) {
        if (propertySetter != null) {
            propertySetter.setValue(o, autowrapValueForTargetType(value));
        }
    }

    public @Nullable Object getValue(@NotNull Object o) {
        // With no getter the result is null, the same as a getter that returns null.
        return (propertyGetter != null) ? autounwrapValue(propertyGetter.getValue(o)) : null;
    }

    public @Nullable ValuesCallback valuesCallback() {
        return valuesCallback;
    }

    public @NotNull Class getPropertyClass() {
        return propertyClass;
    }

    /**
     * If any ScriptingProperty objects wish to customize how their row template is added to a
     * PredicateEditor, they can override this method.
     */
    public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder predicateEditorBuilder) {
        predicateEditorBuilder.addRowTemplate(this);
    }

    /**
     * The default returns the empty string, the same sentinel the helpers use for input they
     * cannot turn into a clause.
     */
    public @NotNull String getQuery(@NotNull String op, @Nullable Object value) { return ""; }

    /**
     * Only Number values are accepted, and the operator is inserted verbatim: column col, operator
     * >= and value 5 give (col >= 5).
     */
    public static @NotNull String getNumberQuery(@NotNull String dbName, @NotNull String operator, @Nullable Object userValue) {
        if (!(userValue instanceof Number)) {
            return "";
        }

        final Number userNumberValue = (Number) userValue;

        return "(" + dbName + " " + operator + " " + userNumberValue.toString() + ")";
    }

    /**
     * Operators are matched by prefix, and only the LIKE-family checks ignore case. For example,
     * CONTAINS with o'k gives (col LIKE '%o''k%'). Unknown operators give an empty string. A null
     * value turns into the text null inside the quotes in the comparison branches, and makes the
     * null check in the LIKE branch throw.
     */
    public static @NotNull String getStringQuery(@NotNull String dbName, @NotNull String operator, @Nullable String userValue) {
        final String escapedValue = escapeSqlLiteral(userValue);
        if (operator.startsWith("=")) {
            return "(" + dbName + " = '" + escapedValue + "')";
        } else if (operator.startsWith("!=")) {
            return "(" + dbName + " != '" + escapedValue + "')";
        } else if (operator.toUpperCase().startsWith("BEGINSWITH")) {
            return "(" + dbName + " LIKE '" + escapedValue + "%')";
        } else if (operator.toUpperCase().startsWith("ENDSWITH")) {
            return "(" + dbName + " LIKE '%" + escapedValue + "')";
        } else if (operator.toUpperCase().startsWith("CONTAINS")) {
            return "(" + dbName + " LIKE '%" + escapedValue + "%')";
        } else if (operator.toUpperCase().startsWith("LIKE")) {
            // Only the LIKE operator turns * into an SQL wildcard: ab*c becomes ab%c.
            final String searchTerm = Preconditions.checkNotNull(escapedValue).replace("*", "%");

            return "(" + dbName + " LIKE '" + searchTerm + "')";
        } else {
            return "";
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static @Nullable String escapeSqlLiteral(@Nullable String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The value must be a String, compared as "true" or "false" ignoring case. The column is
     * tested numerically, with nonzero meaning true.
     */
    public @NotNull String getBooleanQuery(@NotNull String dbColumn, @NotNull String operator, @Nullable Object value) {
        if (!(value instanceof String)) {
            return "";
        }

        final boolean isTrue = isBooleanTrueOperation(operator, (String) value);
        return isTrue ? dbColumn + " <> 0" : dbColumn + " = 0";
    }

    /**
     * Any operator that does not start with = counts as negation. (=, true) and (!=, false) return
     * true, while (=, false) and (!=, true) return false. Any other value, such as "maybe",
     * returns false with either operator, which gives the = 0 clause.
     */
    private static boolean isBooleanTrueOperation(@NotNull String operator, @NotNull String value) {
        return (operator.startsWith("=") && "true".equalsIgnoreCase(value)) ||
                (!operator.startsWith("=") && "false".equalsIgnoreCase(value));
    }

    /**
     * The name map is built on the first lookup and reused by every later call.
     */
    public static @Nullable ScriptingProperty findByName(@NotNull String name) {
        if (ScriptingProperty.nameToPropertyMap == null) {
            ScriptingProperty.nameToPropertyMap = createNameToPropertyMap();
        }
        return ScriptingProperty.nameToPropertyMap.get(name);
    }

    /**
     * A pseudo-property that stands for the order itself. It has no getter or setter, so getValue
     * returns null and setValue does nothing.
     */
    public static ScriptingProperty ORDER = new ScriptingProperty("ORDER", "Order", ScriptingProperty.class, null, null);

    public static @NotNull List<ScriptingProperty> allProperties() {
        // Properties are ordered by description alone, ignoring case. Two properties with equal
        // descriptions collapse to one, and TreeSet keeps the first one added.
        final TreeSet<ScriptingProperty> allProperties = new TreeSet<>(new Comparator<ScriptingProperty>() {
            @Override
            public int compare(ScriptingProperty p1, ScriptingProperty p2) {
                return p1.description.compareToIgnoreCase(p2.description);
            }
        });
        allProperties.add(ORDER);
        allProperties.addAll(PredicateEditorEditableProperty.all());
        allProperties.addAll(PredicateEditorReadOnlyProperty.all());
        allProperties.addAll(PredicateEditorIntegerProperty.all());
        allProperties.addAll(PredicateEditorBooleanProperty.all());
        allProperties.addAll(PredicateEditorDynamicProperty.all());
        allProperties.addAll(PredicateEditorDateProperty.all());
        allProperties.addAll(PredicateEditorDateTimeProperty.all());
        allProperties.addAll(PredicateEditorMoneyProperty.all());
        allProperties.addAll(WeightOrderProperty.all());
        // Returns a fixed-size list over a fresh array, sorted by description.
        return Arrays.asList(allProperties.toArray(new ScriptingProperty[allProperties.size()]));
    }

    /**
     * Ignores the receiver and uses only prop, returning a one-entry map from its name to its
     * description.
     */
    public @NotNull HashMap<String, String> propertyNameToTitleMap(@NotNull ScriptingProperty prop) {
        HashMap<String, String> propMap = new HashMap<>();
        propMap.put(prop.name(), prop.description());
        return propMap;
    }

    private @Nullable static Map<String, ScriptingProperty> nameToPropertyMap = null;

    private @NotNull static Map<String, ScriptingProperty> createNameToPropertyMap() {
        final HashMap<String, ScriptingProperty> map = new HashMap<>();
        for (ScriptingProperty prop : ScriptingProperty.allProperties()) {
            // When two properties share a name, the one later in description order replaces the
            // earlier.
            map.put(prop.name(), prop);
        }
        return map;
    }

    public boolean hasSetter() {
        return propertySetter != null;
    }

    public @NotNull boolean hasStringAccessor() {
        return this.stringAccessor;
    }

    /**
     * Only Boolean, Integer, Long and String values are interpreted; other types, such as Short or
     * Double, and null give false. Strings follow Boolean.parseBoolean, so only "true" in any case
     * counts as true.
     */
    protected @NotNull static Boolean convertToBoolean(@Nullable Object value) {
        if (value == null) {
            return false;
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Integer) {
            return ((Integer) value) != 0;
        } else if (value instanceof Long) {
            return ((Long) value) != 0;
        } else if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }

        return false;
    }


    /**
     * Caches the built property on the field description, so repeated calls return the same
     * instance. The method is static synchronized on ScriptingProperty, so two calls through it
     * cannot both build a property for the same description.
     */
    public synchronized static <T, V> @NotNull ScriptingProperty fromFieldDescription(FieldDescription<T, V> fieldDescription) {
        if (fieldDescription.scriptingProperty == null) {
            fieldDescription.scriptingProperty = ScriptingPropertyFromFieldDescription.asScriptingProperty(fieldDescription);
        }

        return (ScriptingProperty) fieldDescription.scriptingProperty;
    }
}
