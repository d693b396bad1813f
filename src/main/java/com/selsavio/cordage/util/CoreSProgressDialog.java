/*
 * Implements the progress dialog interface with empty methods: nothing is shown or executed, and
 * any doneAction passed in is never called.
 */
package com.selsavio.cordage.util;

public class CoreSProgressDialog implements SProgressDialogInterface {
	@Override
	public void execute() {

	}

	@Override
	public void execute(DoneMethod doneAction) {

	}

	@Override
	public void setVisible(boolean b) {

	}

	@Override
	public void execute(int lazyDisplay, DoneMethod doneAction) {

	}

	@Override
	public void executeAndWait() {

	}

	@Override
	public void refresh() {

	}
}
