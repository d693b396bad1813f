package com.selsavio.cordage.express1;

import com.selsavio.cordage.flaterateselect.FlatRateSelectShipper;
import com.selsavio.cordage.plugins.Shipper;

/**
 * Combines Shipper with FlatRateSelectShipper so Express 1 shippers can supply flat rate select
 * rates.
 */
public interface Express1Shipper extends Shipper, FlatRateSelectShipper {

	// Empty by design, just a marker interface to mark the shipper used by Express1
}
