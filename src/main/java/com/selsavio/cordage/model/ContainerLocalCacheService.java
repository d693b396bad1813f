/*
 * Resolves a container to the buffered container with the same name, falling back to the argument.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContainerLocalCacheService implements ContainerModelService {
    @Override
    @Nullable
    public Container findContainerOrCreateNew(@NotNull Container container) {
        // Matches on the name's toString; when the buffer has no entry, the given container is
        // returned, so a non-null argument never yields null here.
        Container existingContainer = ContainerBufferProvider.getInstance().getContainerBuffer().getContainerByName(container.getName().toString());
        if(existingContainer == null) {
            return container;
        } else
            return existingContainer;
    }
}
