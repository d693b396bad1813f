/*
 * Wraps a UPS rating ChargesType so that its monetary value and currency code can be read as one
 * DBMoney.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.upsonline.ws.rates.response.ChargesType;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.jetbrains.annotations.NotNull;

public class ChargesTypeExt {
    private ChargesType self;

    public ChargesTypeExt(ChargesType charges) {
        self = charges;
    }

    public @NotNull DBMoney toDBMoney(){
        return DBMoney.of(self.getMonetaryValue(),self.getCurrencyCode());
    }

}
