/*
 * Groups actions applied to orders under Action, adding no members of its own.
 */
package com.selsavio.cordage.automation.wizard.action.order;

import com.selsavio.cordage.automation.wizard.action.Action;

public abstract class OrderAction extends Action {
}
