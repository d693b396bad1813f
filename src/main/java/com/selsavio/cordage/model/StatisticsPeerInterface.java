package com.selsavio.cordage.model;

import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.jetbrains.annotations.NotNull;

/**
 * The interface used for logging statistics data through a peer implementation.
 */
public interface StatisticsPeerInterface {

	/**
	 * Only fee is declared non-null.
	 */
	void doLogLabelCreation(String firstValue, String secondValue, String field, @NotNull DBMoney fee);
}
