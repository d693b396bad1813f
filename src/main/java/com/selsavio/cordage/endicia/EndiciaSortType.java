/*
 * Lists sort levels and converts all of them into DBString values.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

public enum EndiciaSortType {
    NDC,
    FiveDigit,
    MixedNDC,
    Nonpresorted,
    Presorted,
    SCF,
    SinglePiece,
    ThreeDigit;

    /**
     * Builds a new array on each call, in declaration order, from each constant's name; reordering
     * the constants reorders the result.
     */
    public static DBString[] DBStrings() {
        ArrayList<DBString> dbstrings = new ArrayList<>();
        for (EndiciaSortType value : EndiciaSortType.values()) {
            dbstrings.add(DBString.of(value.toString()));
        }
        return dbstrings.toArray(new DBString[0]);
    }
}
