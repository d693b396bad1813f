package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.xml.XMLRequest;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

public abstract class BaseUpsRequest extends XMLRequest {
    public boolean isTestEnvironment = false;

    @NotNull
    public abstract String getTestUrl();

    public abstract String getLiveUrl();

    /**
     * @return the test or live URL; the "ups-url" setting, when set, replaces its scheme and host
     */
    public String getUrl(boolean isTestEnvironment) {
        String url = isTestEnvironment ? getTestUrl() : getLiveUrl();
        String host = (String) Preferences.get(RegistryKey.UPS_URL);
        // An empty setting keeps the built-in URL. Otherwise only the built-in path is kept, so
        // the setting must supply scheme and host with no trailing slash, or the result gets "//".
        return host.isEmpty() ? url : host + URI.create(url).getPath();
    }
}
