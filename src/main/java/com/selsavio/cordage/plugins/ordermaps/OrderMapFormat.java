/*
 * Loads an import map by passing its name and raw bytes to OrderMap.create, which may fail with
 * I/O or JSON errors.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.mapwizard.RSMapFormat;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class OrderMapFormat implements RSMapFormat <OrderMap> {
	public OrderMapFormat() {
	}

	public @NotNull OrderMap loadMap(String name, byte[] data) throws IOException, JSONException {
		return OrderMap.create(name, data);
	}
}
