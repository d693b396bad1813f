/*
 * Adapts a criterion to a property: a ValueGetter extracts a value from the subject, and the
 * wrapped criterion judges that value.
 */
package com.selsavio.cordage.util.criteria;

import com.selsavio.orders.ValueGetter;

public class PropertyCriteria<R, T> extends Criteria {

    private ValueGetter<R, T> accessor;
    private Criteria targetCriteria;

    public PropertyCriteria(ValueGetter<R, T> accessor, Criteria targetCriteria) {
        this.accessor = accessor;
        this.targetCriteria = targetCriteria;
    }

    @Override
    public boolean matches(Object subject) {
        // The subject itself is never tested; only the extracted value reaches targetCriteria.
        return targetCriteria.matches(accessor.getValue((T) subject));
    }
}
