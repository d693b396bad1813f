/*
 * Reports RESULT_VOID (1) or RESULT_CANCEL (0) through getResult once openAndWaitUntilClosed has
 * returned.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;

public interface VoidConfirmationHandler {
    int RESULT_VOID = 1, RESULT_CANCEL = 0;
    void openAndWaitUntilClosed(@NotNull OrderBox orderBox, @NotNull String serviceErrorMessage);
    int getResult();
}
