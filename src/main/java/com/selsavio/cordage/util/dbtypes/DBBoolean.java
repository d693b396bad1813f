/*
 * Models a nullable SQL boolean as one of three shared instances, UNSET, TRUE and FALSE, built
 * from primitives, Booleans, text, XML nodes or JDBC result sets. Readers either throw on unset,
 * take a default, or treat unset as not true, and fillIn writes the value or a SQL NULL to a
 * statement. Static Transformers convert to and from Boolean, plain text and Yes/No text, while
 * the Funnel feeds Guava hashing in step with equals.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.java4swift.annotations.NoSwift;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.collections.map.DefaultedMap;
import org.dom4j.Node;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DBBoolean extends DBType<DBBoolean> {
    private static final long serialVersionUID = 1L;

    public enum Funnel implements com.google.common.hash.Funnel<DBBoolean> {
        INSTANCE;

        @Override
        public void funnel(@NotNull DBBoolean entry, @NotNull PrimitiveSink into) {
            // Unset always carries value false, so every unset instance writes the same bytes and
            // equal instances hash alike.
            into.putBoolean(entry.set).putBoolean(entry.value);
        }
    }

    /**
     * Both constructors are private, so these three constants are the only instances the factories
     * hand out.
     */
    public static final DBBoolean UNSET = new DBBoolean();
    public static final DBBoolean TRUE = new DBBoolean(true);
    public static final DBBoolean FALSE = new DBBoolean(false);

    private final boolean value;

    private DBBoolean() {
        super(false);
        value = false;
    }

    private DBBoolean(boolean val) {
        super(true);
        this.value = val;
    }

    @NotNull
    public static DBBoolean of() {
        return UNSET;
    }

    @NotNull
    public static DBBoolean of(boolean val) {
        return val ? TRUE : FALSE;
    }

    /**
     * @param val boolean value; may be <var>null</var>
     * @return the shared <var>DBBoolean</var> instance for <var>val</var>, or the unset one for <var>null</var>
     */
    @NotNull
    public static DBBoolean of(@Nullable Boolean val) {
        return val == null ? UNSET : val ? TRUE : FALSE;
    }

    @NotNull
    @NoSwift
    public static DBBoolean of(@NotNull ResultSet rs, String key) throws SQLException {
        // getBoolean returns false for SQL NULL, so wasNull must be checked right after it to tell
        // NULL apart from a stored false.
        boolean v = rs.getBoolean(key);
        boolean set = !rs.wasNull();
        return set ? of(v) : of();
    }

    @NotNull
    public static DBBoolean of(@Nullable String value) {
        // parseBoolean accepts only "true" in any case, so "yes", "1" or "" give FALSE, while null
        // gives UNSET.
        return value != null ? of(Boolean.parseBoolean(value)) : UNSET;
    }

    @NotNull
    @NoSwift
    public static DBBoolean of(@Nullable Node node) {
        return node != null ? of(node.getStringValue()) : UNSET;
    }

    /**
     * Throws DBUnsetException when unset; booleanValue(def) or isTrue give a fallback instead.
     */
    public boolean booleanValue() throws DBUnsetException {
        if (!set) {
            throw new DBUnsetException();
        }

        return value;
    }

    public boolean booleanValue(boolean def) {
        return !set ? def : value;
    }

    @Override
    @NotNull
    public DBBoolean clear() {
        // Instances are immutable, so clearing returns the shared UNSET rather than changing this
        // one.
        return of();
    }

    @NoSwift
    @Override
    public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException {
        if (set) {
            s.setBoolean(i, value);
        }
        else {
            // Unset is written as a SQL NULL of type BOOLEAN, not as false.
            s.setNull(i, Types.BOOLEAN);
        }
    }

    @Override
    @NotNull
    public DBBoolean clone() {
        // The value field is final, so the instance serves as its own copy.
        return this;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBBoolean other = (DBBoolean) obj;
        // Two unset instances are equal whatever their value field holds, two set ones compare
        // their value, and a set instance never equals an unset one.
        return !set && !other.set || set && other.set && value == other.value;
    }

    @Override
    public String toString() {
        return toString("N/A");
    }

    @Nullable
    @Contract("!null->!null")
    public String toString(@Nullable String defValue) {
        if (!set) {
            // Unset yields defValue, which may itself be null; set yields "true" or "false".
            return defValue;
        }
        else {
            return String.valueOf(value);
        }
    }

    public boolean isTrue() {
        // Unset counts as not true here, but isFalse below throws for it, so the two are not
        // complements.
        return set && value;
    }

    public boolean isFalse() {
        if (!set) {
            throw new IllegalStateException("Please make sure that value is set before checking for isFalse");
        }
        return !value;
    }

    @NotNull
    public DBBoolean negative() {
        // Unset stays unset; TRUE becomes FALSE and FALSE becomes TRUE.
        return !isSet() ? this : of(!value);
    }

    @NotNull
    public static DBBoolean trueOrEmpty(boolean value) {
        // false maps to UNSET rather than FALSE, so trueOrEmpty(false).isSet() is false.
        return value ? of(true) : of();
    }


    @NotNull
    public static Transformer fromString = new Transformer() {
        @Override
        @NotNull
        public Object transform(Object input) {
            // Text that DBString reports as empty gives UNSET; other text is parsed as in
            // of(String), where only case-insensitive "true" gives TRUE.
            DBString string = DBString.of((String) input);
            if (string.isEmpty()) {
                return DBBoolean.of();
            }
            return DBBoolean.of(string.toString());
        }
    };

    public static class ToString implements Transformer {
        private final String defaultValue;

        public ToString(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        @Nullable
        public Object transform(@Nullable Object input) {
            // A null input passes through as null; a DBBoolean is printed by its own toString,
            // with this default used for unset.
            if (input == null) {
                return null;
            }
            DBBoolean bool = (DBBoolean) input;
            return bool.toString(defaultValue);
        }
    }



    /**
     * The array lists each key before its DBBoolean, covering only the capitalised and lower-case
     * Yes, No, True and False words; DefaultedMap returns UNSET for any other key, so "YES" or "y"
     * become UNSET.
     */
    public static Transformer fromYesNoString = TransformerUtils.mapTransformer(DefaultedMap.decorate(CoreUtil.map(
                    new Object[]{
                            "Yes", DBBoolean.of(true),    "yes",    of(true),     "True",    of(true),    "true",    of(true),
                            "No",  of(false),             "no",     of(false),    "False",   of(false),   "false",    of(false)
                    }, String.class, DBBoolean.class),
            DBBoolean.of())
    );



    /**
     * Lookup uses equals, so any unset instance maps to null, TRUE to "Yes" and FALSE to "No".
     */
    public static Transformer toYesNoString = TransformerUtils.mapTransformer(CoreUtil.map(
                    new Object[]{
                            of(true),    "Yes",
                            of(false),   "No",
                            of(),        null
                    }, DBBoolean.class, String.class)
    );




    @NotNull
    public static Transformer fromBoolean = new Transformer() {
        @Override
        @NotNull
        public Object transform(Object input) {
            Boolean bool = (Boolean) input;
            // A null Boolean becomes UNSET through of(Boolean).
            return DBBoolean.of(bool);
        }
    };

    @NotNull
    public static Transformer toBoolean = new Transformer() {
        @Override
        public Object transform(Object input) {
            DBBoolean bool = (DBBoolean) input;
            // Unset becomes false, so the result cannot tell unset apart from FALSE.
            return bool.booleanValue(false);
        }
    };


    @NotNull
    @NoSwift
    @Override
    public com.google.common.hash.Funnel<DBBoolean> getFunnel() {
        return Funnel.INSTANCE;
    }

    @Override
    public int compareTo(@NotNull DBBoolean o2) {
        // Only when both sides are set does true sort after false, so TRUE.compareTo(FALSE) is 1;
        // when either side is unset, DBType.compareTo decides.
        if (set && o2.set) {
            if (value) {
                if (!o2.value) {
                    return 1;
                }
            } else { // !value
                if (o2.value) {
                    return -1;
                }
            }
            return 0;
        } else {
            return super.compareTo(o2);
        }
    }
}
