package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of an EPDI file: a record letter, then fixed-width fields, then CR LF. Text fields are left-aligned and
 * padded with spaces, numbers right-aligned and padded with zeros (or spaces); a longer value is cut to the width.
 */
public abstract class EpdiRecord {
    protected static final SimpleDateFormat yyyyMMdd_GMT = gmt("yyyyMMdd");
    protected static final SimpleDateFormat HHmm_GMT = gmt("HHmm");

    /**
     * @return the record as it is written into the file
     * @throws IncompleteDataException when a mandatory field is missing
     */
    public abstract String validateAndGetStringRepresenation() throws IncompleteDataException;

    /**
     * @return the name of the record in error messages
     */
    @Nullable
    public String getRecordName() {
        return StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(getClass().getSimpleName()), ' ');
    }

    @NotNull
    protected static String alphaNumeric(@NotNull DBString value, int width) {
        return StringUtils.rightPad(StringUtils.left(value.toString("").trim(), width), width);
    }

    @NotNull
    protected static String numeric(@NotNull DBString value, int width) {
        return StringUtils.leftPad(StringUtils.left(value.toString("").trim(), width), width, '0');
    }

    @NotNull
    protected static String numeric(@NotNull DBInt value, int width) {
        return numeric(DBString.of(value.isSet() ? String.valueOf(value.intValue()) : ""), width);
    }

    @NotNull
    protected static String numericWithSpaces(@NotNull DBString value, int width) {
        return StringUtils.leftPad(StringUtils.left(value.toString("").trim(), width), width);
    }

    /**
     * @return the number with its decimal point and the given decimals, zeros when it is not set
     */
    @NotNull
    protected static String decimalWithPoints(@Nullable DBDecimal value, int decimals, int width) {
        String number = value != null && value.isSet()
                ? value.asBigDecimalForce().setScale(decimals, RoundingMode.HALF_UP).toPlainString()
                : StringUtils.repeat('0', width - decimals - 1) + "." + StringUtils.repeat('0', decimals);
        return numeric(DBString.of(number), width);
    }

    @NotNull
    protected static String bool(boolean value) {
        return value ? "Y" : "N";
    }

    protected void mandatory(@NotNull String field, @NotNull DBString value) throws IncompleteDataException {
        if (value.isEmpty()) {
            throw missing(field);
        }
    }

    protected void mandatory(@NotNull String field, @NotNull DBType<?> value) throws IncompleteDataException {
        if (!value.isSet()) {
            throw missing(field);
        }
    }

    @NotNull
    private IncompleteDataException missing(@NotNull String field) {
        return new IncompleteDataException(getRecordName() + ": " + field + " is missing");
    }

    @NotNull
    private static SimpleDateFormat gmt(@NotNull String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
