/*
 * Immutable money value made of a cent-rounded DBDecimal amount and an optional currency code,
 * with parsing, JDBC persistence, arithmetic, comparison, formatting, currency conversion and
 * hashing. Every factory funnels into of(DBDecimal, String), which returns the shared UNSET
 * whenever the amount is null or not set, so an unset amount never carries a currency. Arithmetic
 * and conversion build new instances through the same factory and fall back to UNSET when an
 * operand is unset, currencies differ or DBDecimal throws DBUnsetException. Persistence and
 * reading use two adjacent slots, the amount and its currency.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.base.Preconditions;
import com.google.common.hash.PrimitiveSink;
import com.selsavio.cordage.currencyrates.CurrencyRatesServiceImpl;
import com.selsavio.java4swift.annotations.NoSwift;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections.Transformer;
import org.dom4j.Node;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DBMoney extends DBType<DBMoney> implements Comparable<DBMoney> {
    private static final long serialVersionUID = 1L;

    /**
     * Shared unset instance returned by every factory and operation that has no usable amount, so
     * unset values are normally this one object.
     */
    public static final DBMoney UNSET = new DBMoney();
    private final DBDecimal amount;
    @Nullable
    private final String currency;

    private DBMoney() {
        this.amount = DBDecimal.UNSET;
        this.currency = null;
    }

    private DBMoney(@NotNull final DBDecimal amount, @Nullable final String currency) {
        super(true);
        // Every set instance passes its amount through roundedToCents here, so arithmetic results
        // built via of() get the same treatment.
        this.amount = Preconditions.checkNotNull(amount).roundedToCents();
        this.currency = currency;
    }

    @NotNull
    public static DBMoney of() {
        return UNSET;
    }

    @NotNull
    public static DBMoney of(@Nullable final DBDecimal amount, @Nullable final String currency) {
        // A missing or unset amount discards the currency, so of(DBDecimal.UNSET, "EUR") yields
        // UNSET, not an unset euro value.
        if (amount == null || !amount.isSet())
            return UNSET;
        return new DBMoney(amount, currency);
    }

    @NotNull
    public static DBMoney of(@Nullable String stringValue) {
        if (stringValue == null)
            return UNSET;
        // USD is the fallback when neither a symbol nor a currency name is found in the text.
        String currency = "USD";
        final String[][] guessList = { { "$", "USD" }, { "£", "GBP" }, { "€", "EUR" }, };

        // Only the first matching symbol is used and removed, e.g. "$12.50" sets USD and leaves
        // "12.50".
        for (final String[] guessPair : guessList) {
            if (stringValue.contains(guessPair[0])) {
                currency = guessPair[1];
                stringValue = stringValue.replace(guessPair[0], "");
                break;
            }
        }

        // No break here, so when several currency names occur the last matching one in enum order
        // wins; each match removes only its first case-insensitive occurrence.
        for (final com.selsavio.cordage.util.Currency cur : com.selsavio.cordage.util.Currency.values()) {
            if (stringValue.toLowerCase().contains(cur.toString().toLowerCase())) {
                currency = cur.toString();
                stringValue = stringValue.replaceFirst("(?i)" + cur.toString(), "");
            }
        }
        // Whitespace is stripped after the currency text is removed, so "12.50 USD" and "12.50USD"
        // reduce to the same number text.
        stringValue = stringValue.replaceAll("\\s", "");
        return of(DBDecimal.of(stringValue, true), currency);
    }

    @NotNull
    public static DBMoney of(@Nullable final String amount, @NotNull final String currency) {
        return of(DBDecimal.of(amount), Preconditions.checkNotNull(currency));
    }

    @NotNull
    public static DBMoney of(@Nullable final Double amount, @NotNull final String currency) {
        return of(DBDecimal.of(amount), Preconditions.checkNotNull(currency));
    }

    @NotNull
    public static DBMoney of(@Nullable final BigDecimal amount, @NotNull final String currency) {
        return of(DBDecimal.of(amount), Preconditions.checkNotNull(currency));
    }

    @NoSwift
    @NotNull
    public static DBMoney of(@NotNull final ResultSet rs, @NotNull final String readFrom) throws SQLException {
        // Reads the amount from column readFrom and the currency from readFrom plus "_currency",
        // e.g. "price" and "price_currency"; a NULL currency column becomes a null currency.
        return of(DBDecimal.of(rs, readFrom), DBString.of(rs, readFrom + "_currency").toString(null));
    }

    @NoSwift
    @NotNull
    public static DBMoney of(@Nullable final Node node, @NotNull final String currency) {
        return of(DBDecimal.of(node), Preconditions.checkNotNull(currency));
    }

    @NotNull
    public static DBMoney fromString(@Nullable final String valueAndCurrency) {
        if (valueAndCurrency == null)
            throw new IllegalArgumentException("String in format \"<value> <currency>\" (e.g.: 5 USD) should be specified");

        final String[] valueAndCurrencyArray = valueAndCurrency.split(" ");
        if (valueAndCurrencyArray.length < 2) {
            throw new IllegalArgumentException("Currency should be specified");
        }

        return of(valueAndCurrencyArray[0], valueAndCurrencyArray[1]);
    }

    @NotNull
    public static DBMoney fromStringForce(final String valueAndCurrency) {
        try {
            return fromString(valueAndCurrency);
        }
        catch (final IllegalArgumentException e) {
            return of();
        }
    }

    @NotNull
    public static DBMoney fromStringGuessCurrency(final String stringValue) {
        return of(stringValue);
    }

    @NotNull
    public static DBMoney fromStringWithCompatibility(final String valueAndCurrency, @NotNull final String defaultCurrency) {
        try {
            return fromString(valueAndCurrency);
        }
        catch (final IllegalArgumentException e) {
            return of(valueAndCurrency, defaultCurrency);
        }
    }

    @NotNull
    public static DBMoney fromStringWithCompatibilityForce(final String valueAndCurrency, final String defaultCurrency) {
        try {
            return fromString(valueAndCurrency);
        }
        catch (final IllegalArgumentException e) {
            // Retries with the default currency appended, e.g. "12.5" plus "EUR" becomes "12.5
            // EUR"; a second failure yields UNSET instead of an exception.
            return fromStringForce(valueAndCurrency + " " + defaultCurrency);
        }
    }

    @Override
    @NoSwift
    public void fillIn(@NotNull final PreparedStatement s, final int i) throws SQLException {
        getAmount().fillIn(s, i);
        DBString.of(getCurrency()).fillIn(s, i + 1);
    }

    @Override
    @NotNull
    public DBMoney clone() {
        // Returns the same instance because all fields are final and every operation builds a new
        // value.
        return this;
    }

    @Override
    @NotNull
    public DBMoney clear() {
        return of();
    }

    public DBDecimal getAmount() {
        return amount;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Override
    public boolean equals(final Object another) {
        return another instanceof DBMoney && equals((DBMoney)another);
    }

    public boolean equals(@Nullable final DBMoney another) {
        // Any two unset values are equal whatever their stored fields; set values need an equal
        // amount and an equal currency, with null matching only null.
        return (another != null) && (bothUnset(another) || contentEquals(another));
    }

    private boolean contentEquals(@NotNull final DBMoney another) {
        return isSet() && another.isSet() && amount.equals(another.amount) && Objects.equals(currency, another.currency);
    }

    private boolean bothUnset(@NotNull final DBMoney another) {
        return !isSet() && !another.isSet();
    }

    @NotNull
    public DBMoney add(@NotNull final DBMoney b) {
        return addOrSubstract(b, true);
    }

    @NotNull
    public DBMoney substract(@NotNull final DBMoney b) {
        return addOrSubstract(b, false);
    }

    @NotNull
    public DBMoney addOrSubstract(@NotNull final DBMoney b, final boolean addOperation) {
        // Guards run in order: any unset operand gives UNSET, then zero operands short-circuit
        // before the currency check, so 0 USD + 5 EUR returns the 5 EUR operand and 5 EUR + 0 USD
        // returns 5 EUR, while 5 USD + 3 EUR gives UNSET.
        if (!isSet() || !b.isSet())
            return of();
        // The zero shortcut applies only to addition, because 0 - b must come out negated rather
        // than as b itself.
        if (isZero() && addOperation)
            return b;
        if (b.isZero())
            return this;
        if (currencyNotTheSameWith(b))
            return of();
        try {
            return of(addOperation ? getAmount().add(b.getAmount()) : getAmount().subtract(b.getAmount()), currency);
        }
        catch (final DBUnsetException e) {
            return of();
        }
    }

    private boolean currencyNotTheSameWith(@NotNull final DBMoney b) {
        return !Objects.equals(currency, b.currency);
    }

    public boolean isZero() {
        return isSet() && getAmount().isZero();
    }

    @NotNull
    public DBMoney multiply(@NotNull final DBDecimal k) {
        try {
            return of(getAmount().multiply(k), getCurrency());
        }
        catch (final DBUnsetException e) {
            return of();
        }
    }

    @NotNull
    public DBMoney divide(@NotNull final DBDecimal k) {
        try {
            return of(getAmount().divide(k), getCurrency());
        }
        catch (final DBUnsetException e) {
            return of();
        }
    }

    public boolean isNonZero() {
        // isZero already includes isSet, so the extra isSet keeps an unset value from counting as
        // non-zero.
        return isSet() && !isZero();
    }

    @Override
    public int compareTo(@NotNull final DBMoney b) {
        // Unset operands use the ordering defined in DBType rather than comparing amounts.
        if (!isSet() || !b.isSet())
            return super.compareTo(b);
        // Values in different currencies compare as equal, so isLessThan and isMoreThan are both
        // false across currencies.
        if (!currencyIsTheSameWith(b))
            return 0;
        return getAmount().compareTo(b.getAmount());
    }

    private boolean currencyIsTheSameWith(@NotNull final DBMoney b) {
        return Objects.equals(getCurrency(), b.getCurrency());
    }

    public boolean isLessThan(@NotNull final DBMoney b) {
        return compareTo(b) < 0;
    }

    public boolean isMoreThan(@NotNull final DBMoney b) {
        return compareTo(b) > 0;
    }

    @Override
    @Nullable
    public String toString(final String def) {
        if (!set)
            return def;
        // Formats the amount with two decimals followed by the currency, e.g. "12.50 USD".
        return getAmountString() + " " + currency;
    }

    @NotNull
    public String toLocalString() {
        if (!set)
            return "";
        // USD gets a leading dollar sign and no code ("$12.50"); other currencies fall back to
        // "12.50 EUR" style.
        if (this.isUSD())
            return "$" + getAmountString();

        return toString("");
    }

    @Override
    @Nullable
    public String toString() {
        return toString("<not set>");
    }

    @Nullable
    public String toIntString() {
        return toIntString("<not set>");
    }

    @Nullable
    public String toIntString(final String def) {
        if (!set)
            return def;
        return getAmount().toStringWithDecimals(0) + " " + currency;
    }

    public String getAmountString() {
        return getAmount().toStringWithDecimals(2);
    }

    public String getAmountString(final String def) {
        return getAmount().toStringWithDecimals(2, def);
    }

    public static class RatesUnavailableException extends Exception {
        public RatesUnavailableException(final String message) {
            super(message);
        }

        public RatesUnavailableException(final Throwable cause) {
            super(cause);
        }

        public RatesUnavailableException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    public interface CurrencyRatesService {
        @NotNull
        DBDecimal getRate(@NotNull final String fromCurrency, @NotNull final String toCurrency) throws RatesUnavailableException;
    }

    @NotNull
    public DBMoney convertedTo(@Nullable final String targetCurrency) throws RatesUnavailableException {
        // Missing amount, target or source currency yields UNSET rather than an exception.
        if (!isSet() || targetCurrency == null || getCurrency() == null)
            return of();
        // Codes are trimmed and upper-cased before comparing and looking up the rate, so " usd "
        // and "USD" count as the same currency.
        final String fromCurrency = getCurrency().trim().toUpperCase();
        final String toCurrency = targetCurrency.trim().toUpperCase();
        if (fromCurrency.isEmpty() || toCurrency.isEmpty())
            return of();
        // A same-currency conversion returns this untouched, keeping the stored currency text as
        // it was.
        if (fromCurrency.equals(toCurrency))
            return this;

        try {
            // A RatesUnavailableException from the rate lookup propagates to the caller; the
            // result is tagged with the normalized target code.
            final DBDecimal rate = CurrencyRatesServiceImpl.getInstance().getRate(fromCurrency, toCurrency);
            return of(getAmount().multiply(rate), toCurrency);
        }
        catch (final DBUnsetException e) {
            throw new RuntimeException("Should never happen");
        }
    }

    @NotNull
    public DBMoney sumOrNonEmpty(@NotNull final DBMoney b) {
        // Unlike add, an unset side here is treated as absent rather than making the result UNSET.
        if (!isSet())
            return b;
        if (!b.isSet())
            return this;
        return add(b);
    }

    public boolean isUSD() {
        return isSet() && "USD".equals(getCurrency());
    }

    @NotNull
    public DBMoney zeroIfEmpty() {
        if (isSet())
            return this;
        // Unset values become 0 in USD, whatever currency the caller works in.
        return of("0", "USD");
    }

    @NoSwift
    public String toMonetaryString(Locale locale) {
        double value;
        try {
            // An unset amount makes doubleValue throw DBUnsetException, which turns into an empty
            // string.
            value = getAmount().doubleValue();
        }
        catch (DBUnsetException ex) {
            return "";
        }

        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        // Currency.getInstance requires the stored currency to be a valid ISO 4217 code, so
        // non-standard codes fail here with an exception.
        Currency currency = Currency.getInstance(getCurrency());
        nf.setCurrency(currency);
        return nf.format(value);
    }

    public String toMonetaryString() {
        return toMonetaryString(Locale.getDefault());
    }

    public static enum Funnel implements com.google.common.hash.Funnel<DBMoney> {
        INSTANCE;

        @Override
        public void funnel(@NotNull final DBMoney entry, @NotNull final PrimitiveSink into) {
            // Writes the set flag, then the currency or "" when unset or null, then the amount's
            // own funnel; this order fixes the hash layout.
            into.putBoolean(entry.set).putUnencodedChars(entry.set && entry.currency != null ? entry.currency : "");
            DBDecimal.Funnel.INSTANCE.funnel(entry.amount, into);
        }
    }

    @NoSwift
    @Override
    @NotNull
    public com.google.common.hash.Funnel<DBMoney> getFunnel() {
        return Funnel.INSTANCE;
    }

    @NotNull
    public static Transformer fromString = new Transformer() {
        @NotNull
        @Override
        public Object transform(final Object input) {
            final String string = (String)input;
            // The fallback currency is the one of the default locale's country, used only when the
            // text carries no currency.
            final String currencyCodeOfLocalMachine = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            return DBMoney.fromStringWithCompatibilityForce(string, currencyCodeOfLocalMachine);
        }
    };

    @NotNull
    public static Transformer toString = new Transformer() {
        @Nullable
        @Override
        public Object transform(final Object input) {
            final DBMoney dbMoney = (DBMoney)input;
            // Unset values transform to an empty string rather than "<not set>".
            return dbMoney.toString("");
        }
    };
}
