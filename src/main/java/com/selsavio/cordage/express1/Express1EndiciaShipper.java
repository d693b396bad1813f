package com.selsavio.cordage.express1;

import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.endicia.EndiciaShipper;
import com.selsavio.cordage.express1.ws.Express1EndiciaService;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.plugins.ShipperPostageAccount;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shipper for Express 1 accounts on the Endicia-style backend: the Endicia shipper on Express 1's label service,
 * without the Flat Rate Select rate that regular Endicia adds, as Express 1 offers it itself.
 */
public class Express1EndiciaShipper extends EndiciaShipper implements Express1Shipper {
	private static final Logger log = Logger.getLogger(Express1EndiciaShipper.class);

	@NotNull
	private final Express1ShipModule module;

	public Express1EndiciaShipper(@NotNull Express1ShipModule module) {
		super(Express1EndiciaService::new, module);
		this.module = module;
	}

	@Override
	public boolean isRegularEndicia() {
		return false;
	}

	@Override
	public boolean isFlatRateConfigured() {
		return module.isFlatRateConfigured();
	}

	@Override
	@Nullable
	public Rate getFlatRateSelectRate(OrderBox orderBox) {
		try {
			List<Rate> rates = getService((ShipperPostageAccount) getActiveAccount()).getCubicRates(orderBox);
			return rates.isEmpty() ? null : rates.get(0);
		} catch (EndiciaException e) {
			log.error(String.format("Failed to get Express 1 cubic rate for box %s, message is %s", orderBox, e.getMessage()), e);
			return null;
		}
	}
}
