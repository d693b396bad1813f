/*
 * Reads and writes bean properties by dotted key path using reflection. An optional Transformer
 * first maps the object passed to getValue or setValue onto the object where the path starts.
 * Every segment except the last is resolved with a getter. The last uses a getter when reading and
 * a one-argument setter when writing. Failures surface as AssertionError rather than checked
 * exceptions.
 */
package com.selsavio.cordage.util;

import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;

import java.lang.reflect.Method;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class GeneralPropertyAccessor implements PropertyAccessor {
    private static Logger log = Logger.getLogger(GeneralPropertyAccessor.class);

    private final String keyPath;
    private final Class<?> propertyType;
    private final Transformer targetObjectTransformer;

    public GeneralPropertyAccessor(String propertyName, Class<?> propertyType) {
        this(propertyName, propertyType, null);
    }

    public GeneralPropertyAccessor(String keyPath, Class<?> propertyType, Transformer targetObjectTransformer) {
        this.keyPath = keyPath;
        this.propertyType = propertyType;
        this.targetObjectTransformer = targetObjectTransformer;
    }

    public @Nullable Object getValue(@NotNull Object target) {
        target = getTargetObject(target);


        return getValueForKeyPath(target, keyPath);
    }

    public static Object getValueForKeyPath(@Nullable Object target, @NotNull String keyPath) {
        if (target == null) throw new AssertionError("Target object should not be null for key path " + keyPath);

        // Splitting only at the first dot makes the walk recursive: for "address.city" the value
        // of address is fetched first, then city is read from it. A null along the way reaches the
        // AssertionError above.
        String[] parts = keyPath.split("\\.", 2);
        if (parts.length > 1)
            return getValueForKeyPath(getValueForKeyPath(target, parts[0]), parts[1]);
        else  {
            String propertyCamelCased = getCamelCasedProperty(keyPath);

            // Getters are tried as getX, then isX, then the bare key; Class.getMethod finds only
            // public no-argument methods, inherited ones included.
            Method getter = getMethod(target, "get" + propertyCamelCased);
            if (getter == null)
                getter = getMethod(target, "is" + propertyCamelCased);
            if (getter == null)
                getter = getMethod(target, keyPath);
            if (getter == null)
                throw new AssertionError(keyPath + " is not found in object " + target);
            try {
                return getter.invoke(target);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AssertionError(e);
            }
        }
    }

    protected static @NotNull String getCamelCasedProperty(@NotNull String keyPath) {
        // Only the first character is upper-cased, so "city" becomes "City"; an empty key throws
        // StringIndexOutOfBoundsException.
        return keyPath.substring(0, 1).toUpperCase() + keyPath.substring(1, keyPath.length());
    }

    public static @Nullable Method getMethod(@NotNull Object target, String methodName) {
        try {
            return target.getClass().getMethod(methodName);
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new AssertionError(e);
        } catch (NoSuchMethodException e) {
            // A missing method yields null so the caller can try the next name.
            return null;
        }
    }

    public void setValue(@NotNull Object target, @Nullable Object value) {
        target = Preconditions.checkNotNull(getTargetObject(target));
        // Without a propertyType, the value's runtime class selects the setter, so the value must
        // then be non-null.
        setValueForKeyPath(target, keyPath, value, propertyType != null ? propertyType : Preconditions.checkNotNull(value).getClass());
    }

    public static void setValueForKeyPath(@NotNull Object target, @NotNull String keyPath, @Nullable Object value, @NotNull Class<?> setterArgumentClass) {
        String[] parts = keyPath.split("\\.", 2);
        if (parts.length > 1) {
            setValueForKeyPath(getValueForKeyPath(target, parts[0]), parts[1], value, setterArgumentClass);
        } else {
            try {
                // getMethod matches parameter types exactly: with an Integer value and no
                // propertyType, a setCount(int) or setCount(Number) is not found.
                Method setter = target.getClass().getMethod("set" + getCamelCasedProperty(keyPath), setterArgumentClass);
                setter.invoke(target, value);
            } catch (Exception e) {
                log.error("Unable to set " + keyPath, e);
                AssertionError ae = new AssertionError();
                ae.initCause(e);
                throw ae;
            }
        }
    }

    private Object getTargetObject(Object target) {
        if (targetObjectTransformer != null)
            return targetObjectTransformer.transform(target);
        else
            return target;
    }

    public @NotNull String propertyString() {
        // Needs a non-null propertyType, which the two-argument constructor does not supply.
        return "property " + keyPath + ": " + propertyType.getName();
    }
}
