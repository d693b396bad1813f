/*
 * Checked exception for a failed map save, recording whether the map name already existed.
 */
package com.selsavio.cordage.mapwizard;

public class RSMapSaveException extends Exception {
    public boolean mapNameExists = false;

    public RSMapSaveException(boolean mapNameExists) {
        this.mapNameExists = mapNameExists;
    }
}
