/*
 * Holds one shared pair of model services: the container service and the class that supplies
 * static effective getters. The first getInstance call creates the instance and installs the local
 * cache defaults; later setter calls replace them for every caller.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelServiceProvider {
	private Class orderRelationServiceClass;
	private ContainerModelService containerService;

	@NotNull
	protected static ModelServiceProvider instance;

	@NotNull
	public synchronized static ModelServiceProvider getInstance() {
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (instance == null) {
			instance = new ModelServiceProvider();
			setCordageDefaults(instance);
		}

		return instance;
	}

	private static void setCordageDefaults(ModelServiceProvider instance) {
		instance.setContainerService(new ContainerLocalCacheService());
		instance.setOrderRelationServiceClass(OrderRelationLocalCacheService.class);
	}

	@Nullable
	public Class getOrderRelationServiceClass() {
		return orderRelationServiceClass;
	}

	public void setOrderRelationServiceClass(@NotNull Class orderRelationServiceClass) {
		this.orderRelationServiceClass = orderRelationServiceClass;
	}

	public ContainerModelService getContainerService() {
		return containerService;
	}

	public void setContainerService(@NotNull ContainerModelService containerService) {
		this.containerService = containerService;
	}
}
