/*
 * One add-on on a rate: its type code and a BigDecimal amount, both null until set. The code is a
 * String that StampsAddOnType.getByCode accepts for lookup.
 */
package com.selsavio.cordage.stamps.ws;

import java.math.BigDecimal;

public class StampsAddOn
{
    private BigDecimal amount;
    private String addOnTypeCode;

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount( BigDecimal amount )
    {
        this.amount = amount;
    }

    public String getAddOnTypeCode()
    {
        return addOnTypeCode;
    }

    public void setAddOnTypeCode( String addOnTypeCode )
    {
        this.addOnTypeCode = addOnTypeCode;
    }
}
