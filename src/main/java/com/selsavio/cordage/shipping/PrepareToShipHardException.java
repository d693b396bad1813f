package com.selsavio.cordage.shipping;

// A failure while preparing an order to ship that prevents the order from being processed.
public class PrepareToShipHardException extends Exception
{
}
