/*
 * Maps internal weight units to the unit codes written into rate requests, where the code is the
 * constant's name, e.g. KG becomes "KGS".
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;

public enum WeightUnit
{
    LBS(DBWeight.Unit.LBS),
    KGS(DBWeight.Unit.KG),
    OZS(DBWeight.Unit.OZ);

    private DBWeight.Unit dbWeightUnit;

    WeightUnit(DBWeight.Unit dbWeightUnit)
    {
        this.dbWeightUnit = dbWeightUnit;
    }

    public static String getWeightCodeFor(@NotNull DBWeight.Unit unit)
    {
        for (WeightUnit each : WeightUnit.values())
        {
            if (each.dbWeightUnit.equals(unit))
            {
                return each.name();
            }
        }
        // A unit with no constant here falls back to its own enum name.
        return unit.name();
    }
}
