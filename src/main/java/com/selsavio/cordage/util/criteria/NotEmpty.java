/*
 * Matches any subject for which CoreUtil.isNotSetOrEmpty returns false.
 */
package com.selsavio.cordage.util.criteria;

import com.selsavio.cordage.util.CoreUtil;

public class NotEmpty extends Criteria {
    public boolean matches(Object subject) {
        return !CoreUtil.isNotSetOrEmpty(subject);
    }
}
