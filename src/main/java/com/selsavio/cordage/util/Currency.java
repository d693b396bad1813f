package com.selsavio.cordage.util;

/**
 * The currencies whose ISO codes are recognised in money text.
 */
public enum Currency {
    USD, CAD, EUR, GBP, AUD, MXN, JPY, CNY, CHF, NZD
}
