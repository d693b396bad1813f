package com.selsavio.cordage.updater;

/**
 * Handed to {@link UpdateTask#doUpdate}; currently declares no operations.
 */
public interface CoreUpdater {

}
