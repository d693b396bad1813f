/*
 * Registry of default Transformers between String and several value types, keyed by the pair of
 * source and target class. The static map is built once, when the class loads.
 * getFromStringTransformer and getToStringTransformer each build a ClassPair with String on one
 * side and look it up, so ClassPair's equals and hashCode decide every hit. A type with no
 * registered pair gives null rather than an exception.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.util.converters.BooleanToStringConverter;
import com.selsavio.cordage.util.converters.StringToBooleanConverter;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;

import java.util.Map;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class DefaultTransformers {

    /**
     * Each entry is a ClassPair key followed directly by its Transformer, so a new type needs both
     * written in that order. Each direction is a separate entry, except that one DateTime instance
     * serves both String to DateTime and DateTime to String. The field is public and not final, so
     * callers can replace or alter it.
     */
    static public @NotNull Map<ClassPair, Transformer> map = CoreUtil.map(new Object[]{
            new ClassPair(String.class, DBString.class), DBString.fromString,
            new ClassPair(DBString.class, String.class), new DBString.ToString(null),
            new ClassPair(String.class, DBBoolean.class), DBBoolean.fromString,
            new ClassPair(DBBoolean.class, String.class), new DBBoolean.ToString(null),
            new ClassPair(String.class, Boolean.class), new StringToBooleanConverter(),
            new ClassPair(Boolean.class, String.class), BooleanToStringConverter.getInstance(),
            new ClassPair(String.class, DBInt.class), DBInt.fromString,
            new ClassPair(DBInt.class, String.class), new DBInt.ToString(null),
            new ClassPair(String.class, DBDate.class), DBDate.fromSecondsString,
            new ClassPair(DBDate.class, String.class), DBDate.toSecondsString,
            new ClassPair(String.class, DBMoney.class), DBMoney.fromString,
            new ClassPair(DBMoney.class, String.class), DBMoney.toString,
            new ClassPair(String.class, DBTimeOfDay.class), DBTimeOfDay.fromHHMMString,
            new ClassPair(DBTimeOfDay.class, String.class), new DBTimeOfDay.ToHHMMString(null),
            new ClassPair(String.class, DateTime.class), DateTimeISOStringTransformer.instance,
            new ClassPair(DateTime.class, String.class), DateTimeISOStringTransformer.instance
        }, ClassPair.class, Transformer.class);

    static public class ClassPair {
        private Class from;
        private Class to;

        public ClassPair(Class from, Class to) {
            this.from = from;
            this.to = to;
        }

        /**
         * Two pairs match only when both classes are equal; a null from or to makes equals and
         * hashCode throw NullPointerException.
         */
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ClassPair classPair = (ClassPair) o;

            if (!from.equals(classPair.from)) return false;
            if (!to.equals(classPair.to)) return false;

            return true;
        }

        /**
         * The result is 31 * hash(from) + hash(to), which depends on order, so String-to-X and
         * X-to-String normally hash apart.
         */
        public int hashCode() {
            int result = from.hashCode();
            result = 31 * result + to.hashCode();
            return result;
        }
    }

    static public Transformer getFromStringTransformer(Class t) {
        return map.get(new ClassPair(String.class, t));
    }

    static public Transformer getToStringTransformer(Class t) {
        return map.get(new ClassPair(t, String.class));
    }
}
