/*
 * Declares a getter and setter pair for one non-null DBBoolean flag on using Express1 for Priority
 * Mail types.
 */
package com.selsavio.cordage.express1optin;

import com.selsavio.cordage.util.dbtypes.DBBoolean;

import org.jetbrains.annotations.NotNull;

public interface Express1OptinSupport {

    @NotNull
    DBBoolean isUseExpress1ForPriorityMailTypes();

    void setUseExpress1ForPriorityMailTypes(@NotNull DBBoolean b);
}
