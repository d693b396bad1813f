/*
 * A step that is also a command; its display value defaults to getValue unless a subclass
 * overrides getDisplayValue.
 */
package com.selsavio.cordage.automation.wizard.action;

import com.selsavio.cordage.automation.wizard.BaseStep;
import com.selsavio.cordage.automation.wizard.Command;

public abstract class Action extends BaseStep implements Command {
	public String getDisplayValue() {
		return this.getValue();
	}
}
