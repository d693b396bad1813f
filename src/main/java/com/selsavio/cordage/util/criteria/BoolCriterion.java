/*
 * Criterion that reads one property through a GeneralPropertyAccessor and matches only when that
 * value is true, as either a DBBoolean or a Boolean.
 */
package com.selsavio.cordage.util.criteria;

import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;

public class BoolCriterion extends Criteria {
    private GeneralPropertyAccessor propertyAccessor;

    public BoolCriterion(GeneralPropertyAccessor propertyAccessor) {
        this.propertyAccessor = propertyAccessor;
    }

    @Override
    public boolean matches(Object subject) {
        Object v = propertyAccessor.getValue(subject);
        // DBBoolean.equals rejects other classes, so plain Booleans need the second check; null,
        // false and unset values never match.
        return DBBoolean.of(true).equals(v) || Boolean.TRUE.equals(v);
    }
}
