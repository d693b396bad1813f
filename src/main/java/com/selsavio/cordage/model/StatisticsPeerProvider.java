/*
 * Holds one process-wide statistics peer, created lazily with a CoreStatisticsPeer as the default.
 * setStatisticsPeer swaps it for every later getStatisticsPeer caller.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;

public class StatisticsPeerProvider {
	@NotNull
	private StatisticsPeerInterface statisticsPeer = new CoreStatisticsPeer();

	@NotNull
	protected static StatisticsPeerProvider instance;

	@NotNull
	public synchronized static StatisticsPeerProvider getInstance() {
		// Because getInstance is synchronized, racing first calls cannot create two providers.
		if (instance == null) {
			instance = new StatisticsPeerProvider();
		}

		return instance;
	}

	@NotNull
	public StatisticsPeerInterface getStatisticsPeer() {
		return statisticsPeer;
	}

	public void setStatisticsPeer(@NotNull StatisticsPeerInterface statisticsPeer) {
		this.statisticsPeer = statisticsPeer;
	}
}
