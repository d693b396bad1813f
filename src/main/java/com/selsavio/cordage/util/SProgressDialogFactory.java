/*
 * Builds progress dialogs; the title, worker and cancel flag are ignored, and each call returns a
 * new CoreSProgressDialog.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class SProgressDialogFactory {
    public SProgressDialogInterface makeSProgressDialog(@NotNull String title, SProgressThread worker, boolean cancelMessage) {
        return new CoreSProgressDialog();
    }
}
