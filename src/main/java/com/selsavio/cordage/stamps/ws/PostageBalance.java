/*
 * Pairs the account's available postage with a control total, both held as BigDecimal so money
 * stays exact. Both values can be replaced through setters after construction.
 */
package com.selsavio.cordage.stamps.ws;

import java.math.BigDecimal;

public class PostageBalance
{
    private BigDecimal availablePostage;

    private BigDecimal controlTotal;

    /**
     * Parameters map by position: balance becomes availablePostage and totalControl becomes
     * controlTotal.
     */
    public PostageBalance( BigDecimal balance, BigDecimal totalControl )
    {
        this.availablePostage = balance;
        this.controlTotal = totalControl;
    }

    public BigDecimal getAvailablePostage()
    {
        return availablePostage;
    }

    public void setAvailablePostage( BigDecimal availablePostage )
    {
        this.availablePostage = availablePostage;
    }

    public BigDecimal getControlTotal()
    {
        return controlTotal;
    }

    public void setControlTotal( BigDecimal controlTotal )
    {
        this.controlTotal = controlTotal;
    }
}
