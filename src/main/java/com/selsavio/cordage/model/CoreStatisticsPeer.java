/*
 * Statistics peer that discards every label-creation record it is given.
 */
package com.selsavio.cordage.model;

import com.selsavio.cordage.util.dbtypes.DBMoney;

public class CoreStatisticsPeer implements StatisticsPeerInterface {

    @Override
    public void doLogLabelCreation(String nodeId, String shipVia, String shipType, DBMoney shipCost) {
        // Do nothing
    }
}
