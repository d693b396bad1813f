/*
 * Matches an Order when either its string id or the text of its numeric id equals the configured
 * id, ignoring case; null or a non-Order subject never matches.
 */
package com.selsavio.cordage.data.criteria;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.criteria.Criteria;

import org.jetbrains.annotations.Nullable;

public class OrderIdCriterion extends Criteria {
    public String id;
    public OrderIdCriterion(String id) {
        this.id = id;
    }

    @Override
    public boolean matches(@Nullable Object subject) {
        if (subject == null) {
            return false;
        }

        if (!(subject instanceof Order)) {
            return false;
        }

        Order o = (Order)subject;

        // Try to match the id string first and then the numeric id, both case-insensitively.
        if (o.getId().equalsIgnoreCase(id)) {
            return true;
        }

        // Lets input typed as a bare number match, e.g. "1042" matches when the numeric id's text
        // is "1042".
        if (o.getNumberId().toString().equalsIgnoreCase(id)) {
            return true;
        }
        return false;
    }
}
