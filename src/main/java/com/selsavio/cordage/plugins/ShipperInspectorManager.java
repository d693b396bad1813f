/*
 * Declares two methods that return plain Object arrays, named as per-order and per-package
 * options.
 */
package com.selsavio.cordage.plugins;

public interface ShipperInspectorManager {

    public Object[] getPerOrderOptions();

    public Object[] getPerPackageOptions();

}
