/*
 * Lazily created process-wide singleton holding a CoreRs; a default one is made up front and setRs
 * replaces it for all later getRs callers.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class RsProvider {
    @NotNull
    protected CoreRs rs = new CoreRs();

    @NotNull
    protected static RsProvider instance;
    @NotNull
    public static synchronized RsProvider getInstance(){
        if(instance == null){
            instance = new RsProvider();
        }
        return instance;
    }

    public CoreRs getRs() {
        return rs;
    }

    public void setRs(@NotNull CoreRs rs) {
        this.rs = rs;
    }
}
