package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;

/**
* This handles user interface warnings that advise the user of operations they are doing that will destroy data.
*
* Even though the results are int constants, they actually represent booleans.
*/
public class VoidConfirmationHandlerProvider {
    @NotNull
    protected VoidConfirmationHandler voidConfirmationHandler = new VoidConfirmationHandler() {
        @Override
        public void openAndWaitUntilClosed(OrderBox ob, String serviceErrorMessage) {
            // the default handler shows no dialog
        }

        @Override
        public int getResult() {
            return RESULT_VOID;
        }
    };

    @NotNull
    protected static VoidConfirmationHandlerProvider instance;
    @NotNull
    public static synchronized VoidConfirmationHandlerProvider getInstance() {
        if (instance == null) {
            instance = new VoidConfirmationHandlerProvider();
        }
        return instance;
    }

    public VoidConfirmationHandler getVoidConfirmationHandler() {
        return voidConfirmationHandler;
    }

    /**
     * Replaces the handler for every holder of the shared provider.
     */
    public void setVoidConfirmationHandler(@NotNull VoidConfirmationHandler voidConfirmationHandler) {
        this.voidConfirmationHandler = voidConfirmationHandler;
    }
}
