/*
 * Supplies static effective getters for an OrderRelation, each returning the relation's own stored
 * id unchanged. They are static so they can be invoked with the relation as their only argument.
 */
package com.selsavio.cordage.model;

import com.selsavio.cordage.orders.OrderRelation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderRelationLocalCacheService {
	@Nullable
	public static String getEffectiveFromUniqueId(@NotNull OrderRelation orderRelation) {
		return orderRelation.getFromUniqueId();
	}

	@Nullable
	public static String getEffectiveToUniqueId(@NotNull OrderRelation orderRelation) {
		return orderRelation.getToUniqueId();
	}
}
