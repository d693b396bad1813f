/*
 * Declares how one map format turns a named, compressed payload into its typed map.
 */
package com.selsavio.cordage.mapwizard;

import java.io.IOException;

import org.json.JSONException;

public interface RSMapFormat<RSMapType extends RSMap> {
    RSMapType loadMap(String name_on_disk, byte [] compressed_data) throws IOException, JSONException;
}
