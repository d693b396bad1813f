/*
 * Common base type for the box actions below; it adds no members of its own.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.action.Action;

public abstract class BoxAction extends Action {
}
