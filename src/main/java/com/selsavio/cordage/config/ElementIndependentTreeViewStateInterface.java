/*
 * Contract for restoring expanded tree state and a saved scroll position.
 */
package com.selsavio.cordage.config;

public interface ElementIndependentTreeViewStateInterface {
    void restore(Object expanded);

    void memorizeScroll(Object savedScroll);
}
