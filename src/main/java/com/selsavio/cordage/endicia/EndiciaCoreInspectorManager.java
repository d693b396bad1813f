/*
 * Inspector manager that offers no options: both the per-package and the per-order lists are new
 * empty arrays on every call.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.ShipperInspectorManager;

import org.jetbrains.annotations.NotNull;

public class EndiciaCoreInspectorManager implements ShipperInspectorManager {

	@NotNull
	@Override
	public Object[] getPerPackageOptions() {
		return new Object[] {  };
	}

	@NotNull
	@Override
	public Object[] getPerOrderOptions() {
		return new Object[] {  };
	}
}
