/*
 * Lazily creates one shared provider that holds the current container buffer. The buffer starts as
 * a NullContainerBuffer until setContainerBuffer replaces it.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;

public class ContainerBufferProvider {
    @NotNull
    private CoreContainerBuffer containerBuffer = new NullContainerBuffer();
    @NotNull
    protected static ContainerBufferProvider instance;

    @NotNull
    public static synchronized ContainerBufferProvider getInstance() {
        // The synchronized check ensures concurrent first calls create only one instance.
        if (instance == null) instance = new ContainerBufferProvider();
        return instance;
    }

    @NotNull
    public CoreContainerBuffer getContainerBuffer() {
        return containerBuffer;
    }
    public void setContainerBuffer(@NotNull CoreContainerBuffer containerBuffer) {
        this.containerBuffer = containerBuffer;
    }

}
