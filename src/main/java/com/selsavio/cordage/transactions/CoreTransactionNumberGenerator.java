package com.selsavio.cordage.transactions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.util.SRange;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out unique numbers from ranges that the range verifier checks out. The next number and the end of the
 * current range of each prefix and suffix are kept in the settings (TRANSACTION_RANGES); a used-up range is
 * replaced by a new one.
 */
public class CoreTransactionNumberGenerator {
    @NotNull
    private final TransactionRangeVerifier transactionRangeVerifier;

    public CoreTransactionNumberGenerator(@NotNull TransactionRangeVerifier transactionRangeVerifier) {
        this.transactionRangeVerifier = transactionRangeVerifier;
    }

    /**
     * A null prefix or suffix counts as empty. Each stored range is [next, end] with end
     * exclusive. For example, [100, 103] hands out 100, 101 and 102, and then a new range is
     * checked out.
     */
    @SuppressWarnings("unchecked")
    public long getNewUnique(@Nullable String trackingPrefix, @Nullable String trackingSuffix) throws NoTrackingNumberException {
        String key = StringUtils.defaultString(trackingPrefix) + StringUtils.defaultString(trackingSuffix);
        synchronized (CoreTransactionNumberGenerator.class) { // the generators share the setting
            // The stored map is immutable, so it is copied here and the whole map is written back
            // at once.
            Map<String, List<Long>> ranges = new HashMap<>((Map<String, List<Long>>) Preferences.get(RegistryKey.TRANSACTION_RANGES));
            List<Long> range = ranges.get(key);
            if (range == null || range.get(0) >= range.get(1)) {
                SRange newRange;
                try {
                    newRange = transactionRangeVerifier.checkOutNewRange(trackingPrefix, trackingSuffix);
                } catch (IOException e) {
                    throw new NoTrackingNumberException("No new range of numbers for " + key + ": " + e, e);
                }
                range = ImmutableList.of(newRange.location, newRange.max());
            }
            long number = range.get(0);
            ranges.put(key, ImmutableList.of(number + 1, range.get(1)));
            // Saved before returning, so the next call starts after this number.
            Preferences.put(RegistryKey.TRANSACTION_RANGES, ImmutableMap.copyOf(ranges));
            return number;
        }
    }
}
