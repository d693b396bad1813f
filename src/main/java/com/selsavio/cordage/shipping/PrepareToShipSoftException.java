package com.selsavio.cordage.shipping;

// A problem while preparing an order to ship that does not prevent the order from being processed.
public class PrepareToShipSoftException extends Exception
{

}
