/*
 * Hook run when a Flat Rate Select teaser rate is applied.
 */
package com.selsavio.cordage.flaterateselect;

public interface Express1FlatRateSelectHandler {

	public void openInMainShell();

}
