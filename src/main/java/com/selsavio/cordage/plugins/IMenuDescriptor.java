/*
 * Empty interface with no members; implementing it adds no methods.
 */
package com.selsavio.cordage.plugins;

public interface IMenuDescriptor {
}
