/*
 * Wraps the tracking events of one shipment and prints them one per line.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.tracking.TrackingEvent;

import org.jetbrains.annotations.NotNull;

public class TrackShipmentResponse
{
    private static final int ZERO = 0;

    private static final String EMPTY_STRING = "";

    private TrackingEvent[] trackingEvents;

    public TrackingEvent[] getTrackingEvents()
    {
        return trackingEvents;
    }

    public TrackShipmentResponse( TrackingEvent[] trackingEvents )
    {
        this.trackingEvents = trackingEvents;
    }

    @Override
    @NotNull
    public String toString()
    {
        // For two events that print as A and B, the result is "A\nB\n", with a trailing newline.
        // An empty array gives an empty string, and a null array or a null element throws.
        String track = EMPTY_STRING;

        for( int i = ZERO; i < trackingEvents.length; i++ )
        {
            track += trackingEvents[i].toString() + "\n";
        }

        return track;
    }
}
