/*
 * Lazily created singleton holding the SProgressDialogFactory used to build progress dialogs; a
 * default factory is present until setsProgressDialogFactory swaps in another, which then serves
 * every later getsProgressDialogFactory call.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class SProgressDialogFactoryProvider {
    @NotNull
    private SProgressDialogFactory sProgressDialogFactory = new SProgressDialogFactory();

    @NotNull
    protected static SProgressDialogFactoryProvider instance;

    /**
     * Get Singleton SProgressDialogFactoryProvider
     *
     * @return SProgressDialogFactoryProvider
     */
    @NotNull
    public static synchronized SProgressDialogFactoryProvider getInstance(){
        if(instance == null){
            instance = new SProgressDialogFactoryProvider();
        }
        return instance;
    }

    public SProgressDialogFactory getsProgressDialogFactory() {
        return sProgressDialogFactory;
    }

    /**
     * Dialogs already built by the previous factory keep working; only later requests use the new
     * one.
     */
    public void setsProgressDialogFactory(@NotNull SProgressDialogFactory sProgressDialogFactory) {
        this.sProgressDialogFactory = sProgressDialogFactory;
    }


}
