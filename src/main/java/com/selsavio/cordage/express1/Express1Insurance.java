package com.selsavio.cordage.express1;

import com.selsavio.cordage.express1.ws.InsuranceService;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.shipsurance.ShipsuranceInsurance;
import com.selsavio.cordage.shipsurance.rates.Rates;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentRequest;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentResponse;
import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;
import com.selsavio.cordage.shipsurance.ws.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Express 1's shipping insurance: insured shipments are recorded and voided with Express 1's insurance service through
 * the active Express 1 account; the rates per carrier come from the maker's Express 1 rates file. Offered while an
 * Express 1 account is configured.
 */
public class Express1Insurance extends ShipsuranceInsurance {
	public static final String INSURANCE_TYPE_NAME = "Express 1 Insurance";

	@NotNull
	private final Express1ShipModule module;

	public Express1Insurance(@NotNull Express1ShipModule module) {
		this.module = module;
		setRates(new Rates(new SelsaVioExpress1RatesDownloader(module)));
	}

	@NotNull
	@Override
	public String getInsuranceType() {
		return INSURANCE_TYPE_NAME;
	}

	@Override
	protected boolean checkLogin() {
		return module.isConfigured();
	}

	@Override
	public boolean canInsuranceBeUsedFor(@NotNull OrderBox orderBox) {
		return module.isConfigured() && super.canInsuranceBeUsedFor(orderBox);
	}

	@Override
	public RecordShipmentResponse sendRecordShipmentRequest(RecordShipmentRequest recordShipment, OrderBox orderBox) throws IOException {
		return new InsuranceService((Express1Account) module.getStampsAccount()).purchaseInsurance(recordShipment);
	}

	@Override
	public Response sendVoidRequest(VoidShipmentRequest voidRequest, OrderBox orderBox) throws Exception {
		new InsuranceService((Express1Account) module.getStampsAccount()).voidInsurance(voidRequest);
		return Response.SUCCESS;
	}
}
