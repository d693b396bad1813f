/*
 * Answers item-data lookups by part number, such as price, weight, description, customs and
 * net-cost fields, through a lazily created shared instance. In the code shown, every getter
 * ignores its argument and returns the value built by its type's no-argument of() factory. getData
 * returns null and getKnownCodes returns an empty list, so callers must handle those results.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.sql.SQLException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreItemDataList {

    /**
     * Protected so a subclass can assign its own object here; getInstance creates a
     * CoreItemDataList only while this is still null.
     */
    @Nullable protected static CoreItemDataList instance = null;

    @NotNull
    public static CoreItemDataList getInstance() {
        // Reads the field once into a local, and takes the class lock only when it is null,
        // rechecking inside so that concurrent first calls share one object; an object already
        // placed here by a subclass is returned unchanged.
        CoreItemDataList r = instance;
        if (r == null) {
            synchronized (CoreItemDataList.class) {
                if (instance == null) {
                    instance = new CoreItemDataList();
                }
                r = instance;
            }
        }
        return r;
    }

    public DBMoney getPrice(@Nullable String partNumber) {
        return DBMoney.of();
    }

    public DBWeight getWeight(@Nullable String partNumber) {
        return DBWeight.of();
    }

    @Nullable
    public PartNumberData getData(@NotNull String code) {
        return null;
    }

    @NotNull
    public DBString getDescription(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getOriginCountryCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getCommodityCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getUrl(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getExportTypeCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getScheduleBCommodityCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getPickLocation(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBBoolean getJointProduction(@Nullable String partNumber) {
        return DBBoolean.of();
    }

    public DBLong getNetcostBeginDate(@Nullable String partNumber) {
        return DBLong.of();
    }

    public DBLong getNetcostEndDate(@Nullable String partNumber) {
        return DBLong.of();
    }

    public DBString getNetcostCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getProducerInfoCode(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBString getCondition(@Nullable String partNumber) {
        return DBString.of();
    }

    public DBLong getCreatedAt(@Nullable String partNumber) {
        return DBLong.of();
    }

    public DBString getPreferenceCriteriaCode(@Nullable String partNumber) {
        return DBString.of();
    }
    
    @NotNull
    public ArrayList<String> getKnownCodes() throws SQLException {
        return new ArrayList<>();
    }
}
