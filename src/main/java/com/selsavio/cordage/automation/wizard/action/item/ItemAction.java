/*
 * Groups actions applied to items under Action, adding no members of its own.
 */
package com.selsavio.cordage.automation.wizard.action.item;

import com.selsavio.cordage.automation.wizard.action.Action;

public abstract class ItemAction extends Action {
}
