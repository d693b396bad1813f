/*
 * Contract for resolving a container to an existing match or another result, possibly null.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContainerModelService {
    @Nullable
    Container findContainerOrCreateNew(@NotNull Container container);
}
