/*
 * Holds the reply to a record-shipment call, keeping the service's id for the recorded shipment on
 * top of what Response parses.
 */
package com.selsavio.cordage.shipsurance.shipsurance;

import com.selsavio.cordage.shipsurance.ws.Response;

import org.jetbrains.annotations.NotNull;

public class RecordShipmentResponse extends Response {

    private String recordShipmentId;

    public RecordShipmentResponse(String recordShipmentId, boolean isAccepted, String code, String responseString) {
        this.isAccepted = isAccepted;
        this.code = code;
        this.responseString = responseString;
        this.recordShipmentId = recordShipmentId;
    }

    public RecordShipmentResponse() {}

    /**
     * Runs the base parsing first, then takes the third field as the shipment id when there are at
     * least three, e.g. fields {a, b, c} give c. With fewer fields the id keeps its previous
     * value.
     */
    @Override
    protected void parseOtherFields(@NotNull String[] fields) {
        super.parseOtherFields(fields);
        if (fields.length > 2)
            recordShipmentId = fields[2];
    }

    public String getRecordShipmentId() {
        return recordShipmentId;
    }
}
