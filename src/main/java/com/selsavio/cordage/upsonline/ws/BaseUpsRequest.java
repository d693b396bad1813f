package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.xml.XMLRequest;

import org.jetbrains.annotations.NotNull;

public abstract class BaseUpsRequest extends XMLRequest {
    public boolean isTestEnvironment = false;

    @NotNull
    public abstract String getTestUrl();

    public abstract String getLiveUrl();

    public String getUrl(boolean isTestEnvironment) {
        return isTestEnvironment ? getTestUrl() : getLiveUrl();
    }
}
