/*
 * Process-wide holder for the CoreShipHandler; getInstance creates it lazily under
 * synchronization, and setShipHandler lets other code substitute its own handler.
 */
package com.selsavio.cordage.shipping;

import org.jetbrains.annotations.NotNull;

public class ShipHandlerProvider 
{
    static @NotNull protected ShipHandlerProvider instance;
    /**
     * Starts as a default CoreShipHandler, so getShipHandler returns a handler even if
     * setShipHandler is never called.
     */
    protected @NotNull CoreShipHandler shipHandler = new CoreShipHandler();
    public static synchronized @NotNull ShipHandlerProvider getInstance()
    {
        if (instance == null)
        {
            instance = new ShipHandlerProvider();
        }
        return instance;
    }
    
    public @NotNull CoreShipHandler getShipHandler()
    {
        return shipHandler;
    }
    
    public void setShipHandler(@NotNull CoreShipHandler shipHandler)
    {
        this.shipHandler = shipHandler;
    }

}
