/*
 * Keeps the small and medium icon paths for an account type in protected fields; both image
 * getters return null, so the paths are only stored.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccountTypeImageManager {

    @NotNull
    protected String smallIconPath;
    @NotNull
    protected String mediumIconPath;
    
    public AccountTypeImageManager(@NotNull String smallIconPath, @NotNull String mediumIconPath) {
        this.smallIconPath = smallIconPath;
        this.mediumIconPath = mediumIconPath;
    }

    @Nullable
    public Object getSmallIconImage() {
        return null;
    }
 
    @Nullable
    public Object getMediumIconImage() {
        return null;
    }

}
