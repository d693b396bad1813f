/*
 * Matches when two getters read different values from the same subject, treating null as a value
 * in its own right.
 */
package com.selsavio.cordage.util.criteria;

import com.selsavio.orders.ValueGetter;

public class PropertyValuesNotEqual extends Criteria {
    private ValueGetter aGetter;
    private ValueGetter bGetter;

    public PropertyValuesNotEqual(ValueGetter aGetter, ValueGetter bGetter) {
        this.aGetter = aGetter;
        this.bGetter = bGetter;
    }

    @Override
    public boolean matches(Object subject) {
        Object aValue = aGetter.getValue(subject);
        Object bValue = bGetter.getValue(subject);

        // Both null counts as equal and gives false, exactly one null gives true, and otherwise
        // equals decides, so "a" against "a" gives false.
        return aValue == null && bValue != null || aValue != null && bValue == null ||
                aValue != null && !aValue.equals(bValue);
    }
}
