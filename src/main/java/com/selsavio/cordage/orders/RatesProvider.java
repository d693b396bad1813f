/*
 * A single-method source of a RatesInfo; getRates may return null.
 */
package com.selsavio.cordage.orders;

import org.jetbrains.annotations.Nullable;

public interface RatesProvider {
    @Nullable public RatesInfo getRates();
}
