/*
 * Static checks that a string parses as a database weight, length or money value; each attempts
 * the conversion with the matching of factory, discards the result and turns any exception into an
 * InvalidValueException carrying the caller's message.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.automation.wizard.InvalidValueException;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;

public class Validation {

    public static void checkIfValidDBWeight(@NotNull String weight, @NotNull String message) {
        try {
            DBWeight.of( weight );
        } catch (Exception e) {
            // The original exception is dropped, so callers see only the supplied message.
            throw new InvalidValueException( message );
        }
    }

    public static void checkIfValidDBLength(@NotNull String length, @NotNull String message) {
        try {
            DBLength.of( length );
        } catch (Exception e) {
            throw new InvalidValueException( message );
        }
    }

    public static void checkIfValidDBMoney(@NotNull String money, @NotNull String message) {
        try {
            DBMoney.of( money );
        } catch (Exception e) {
            throw new InvalidValueException( message );
        }
    }
}
