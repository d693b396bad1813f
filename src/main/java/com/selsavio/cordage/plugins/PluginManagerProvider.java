package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows accessing a plugin manager.
 */
public class PluginManagerProvider {

    /**
     * Singleton instance.
     */
    @Nullable protected static PluginManagerProvider instance;

    /** Plugin manager instance. */
    @NotNull protected CorePluginManager pluginManager = new CorePluginManager(true);
    
    /**
     * Get default instance of the plugin manager provider.
     * 
     * @return Singleton plugin manager provider
     */
    @NotNull public static synchronized PluginManagerProvider getInstance() {
      // The instance is created lazily on first call. The method is synchronized so concurrent
      // first calls share one instance.
      if (instance == null) {
        instance = new PluginManagerProvider();
      }
      return instance;
    }

    /**
     * Get the plugin manager for this instance.
     * @return Plugin manager
     */
    @NotNull public CorePluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Set the plugin manager for this instance.
     * @param pluginManager Core plugin manager
     */
    public void setPluginManager(@NotNull CorePluginManager pluginManager) {
        // This replaces the manager for later getPluginManager calls, while references already
        // handed out keep the old one.
        this.pluginManager = pluginManager;
    }
}
