package com.selsavio.cordage.transactions;

import org.jetbrains.annotations.Nullable;

public class CoreTransactionNumberGenerator {
    public long getNewUnique(@Nullable String trackingPrefix, @Nullable String trackingSuffix) throws NoTrackingNumberException {
        return 0;
    }
}
