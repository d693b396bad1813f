/*
 * Contract a shipping plugin meets for FlatRateSelect to use it for Flat Rate Select rates.
 */
package com.selsavio.cordage.flaterateselect;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;

import org.jetbrains.annotations.Nullable;

public interface FlatRateSelectShipper {

	/**
	 * When false, FlatRateSelect treats the shipper as unavailable.
	 */
	public boolean isFlatRateConfigured();

	@SuppressWarnings("UnusedDeclaration")
	@Nullable
	public Rate getFlatRateSelectRate(OrderBox box);
}
