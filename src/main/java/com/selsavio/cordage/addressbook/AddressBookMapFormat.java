/*
 * Loads an address-book map from stored bytes by delegating to AddressBookMap.create, letting I/O
 * and JSON errors propagate.
 */
package com.selsavio.cordage.addressbook;

import com.selsavio.cordage.mapwizard.RSMapFormat;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class AddressBookMapFormat implements RSMapFormat<AddressBookMap> {

	@Override @NotNull
	public AddressBookMap loadMap(String mapName, byte[] data) throws IOException, JSONException {
		return AddressBookMap.create(mapName, data);
	}

}
