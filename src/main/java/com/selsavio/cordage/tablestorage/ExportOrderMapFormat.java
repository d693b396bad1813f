/*
 * Turns a stored export-order map file into an ExportOrderMap. The name "Standard" yields the
 * built-in map, and any other name parses the bytes as UTF-8 JSON.
 */
package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.mapwizard.RSMapFormat;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class ExportOrderMapFormat implements RSMapFormat<ExportOrderMap> {

	@Override
	@Nullable
	public ExportOrderMap loadMap(String fileName, byte[] bytes) throws IOException, JSONException {
		if ("Standard".equals(fileName)) {
			return ExportOrderMap.getStandardMap();
		}

		return ExportOrderMap.fromJSONString(fileName, new String(bytes, "UTF-8"));
	}
}
