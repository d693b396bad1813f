/*
 * Operations for a progress dialog: execute, optionally with a DoneMethod or a millisecond delay,
 * show or hide, and refresh.
 */
package com.selsavio.cordage.util;

public interface SProgressDialogInterface {
    public void execute();

    public void execute(DoneMethod aDoneMethod);

    public void setVisible(boolean aBool);

    public void execute(int aDelayMillis, DoneMethod aDoneMethod);

    public void executeAndWait();

    public void refresh();
}
