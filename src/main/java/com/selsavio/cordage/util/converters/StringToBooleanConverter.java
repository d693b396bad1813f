/*
 * Parses text with Boolean.parseBoolean, so only "true" in any letter case gives TRUE; null or any
 * other text gives FALSE.
 */
package com.selsavio.cordage.util.converters;

import org.apache.commons.collections.Transformer;

public class StringToBooleanConverter implements Transformer {
    @Override
    public Object transform(Object o) {
        String value = (String)o;

        return Boolean.parseBoolean(value);
    }
}
