/*
 * Matches every non-null subject, whatever its type or content.
 */
package com.selsavio.cordage.util.criteria;

import org.jetbrains.annotations.Nullable;

public class NotNull extends Criteria {
    public boolean matches(@Nullable Object subject) {
        return subject != null;
    }
}
