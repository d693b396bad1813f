/*
 * Matches orders whose id falls inside a range given as two ids, such as "SO-100" and "SO-250".
 * The constructor splits both bounds with one regex into prefix, number and suffix. It keeps the
 * range only if the prefixes agree ignoring case, neither bound has a suffix and both have digits.
 * matches splits each order id the same way, then compares its prefix and number.
 */
package com.selsavio.cordage.data.criteria;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.criteria.Criteria;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderIdRangeCriteria extends Criteria {
    private String prefix;
    /**
     * A value of -1 in start or end means the bounds were rejected, and matches then returns false
     * for every order.
     */
    private long start = -1;
    private long end = -1;

    /**
     * Groups are the leading non-digits as prefix, the first digit run as number and everything
     * after it as suffix, e.g. "SO-100A" gives "SO-", "100", "A".
     */
    private static final Pattern rangePattern = Pattern.compile("(\\D*)(\\d+)(.*)");

    public OrderIdRangeCriteria(@Nullable String startRange, @Nullable String endRange)  {
        if (startRange == null || endRange == null) {
            return;
        }
        String[] startRangeParts = splitToPrefixAndNumber(startRange);
        String[] endRangeParts = splitToPrefixAndNumber(endRange);

        if (!haveSamePrefix(startRangeParts, endRangeParts)) {
            return;
        }

        if (!haveValidRange(startRangeParts, endRangeParts)) {
            return;
        }

        this.prefix = startRangeParts[0];
        long r1 = Long.parseLong(startRangeParts[1]);
        long r2 = Long.parseLong(endRangeParts[1]);
        // min/max accept the bounds in either order, so "SO-250" to "SO-100" covers 100 through
        // 250.
        start = Math.min(r1, r2);
        end = Math.max(r1, r2);
    }

    @Override
    public boolean matches(@Nullable Object subject) {
        if (subject == null || !(subject instanceof Order) || start == -1 || end == -1) {
            return false;
        }

        Order o = (Order) subject;

        // if prefix is empty, then just base comparison on the numeric value of the order id
        if (prefix == null || prefix.isEmpty()) {
            // With no prefix the numeric id is tried first; a miss falls through to the prefix
            // split below rather than returning false.
            long id = o.getNumberId().longValue(0L);
            if (id >= start && id <= end) {
                return true;
            }
        }

        String[] parts = splitToPrefixAndNumber(o.getId());

        // An empty number part means the id had no digits at all, so it cannot match.
        if (parts[0].equalsIgnoreCase(prefix) && !parts[1].isEmpty()) {
            long id = Long.parseLong(parts[1]);
            return id >= start && id <= end;
        }

        return false;
    }

    @NotNull
    static String[] splitToPrefixAndNumber(@NotNull String orderId) {
        Matcher matcher = rangePattern.matcher(orderId);
        if (matcher.find()) {
            return new String[] {
                    matcher.group(1), matcher.group(2), matcher.group(3)
            };
        } else {
            return new String[] {"", "", ""};
        }
    }

    private boolean haveSamePrefix(@NotNull String[] startParts, @NotNull String[] endParts) {
        return startParts[0].equalsIgnoreCase(endParts[0]);
    }

    private boolean haveValidRange(@NotNull String[] startParts, @NotNull String[] endParts) {
        // there should be no suffix; both number parts should be non-empty
        if (!startParts[2].isEmpty() || !endParts[2].isEmpty()) {
            return false;
        }

        return !startParts[1].isEmpty() && !endParts[1].isEmpty();
    }

}
