/*
 * Connects the application's shipment-insurance request objects to the remote insurance web
 * service for one account. The constructor binds a stub to the test or live endpoint using the
 * account's test flag. purchaseInsurance copies each request field onto a
 * PurchaseInsuranceRequest, sends it and wraps the reply. voidInsurance forwards a recorded
 * shipment id and a reason code. Both calls authenticate with a credential block rebuilt from the
 * account each time.
 */
package com.selsavio.cordage.express1.ws;

import com.express1.www._2010._10.AuthenticationInfo;
import com.express1.www._2010._10.IInsuranceService;
import com.express1.www._2010._10.InsuranceServiceLocator;
import com.express1.www._2010._10.PurchaseInsuranceRequest;
import com.express1.www._2010._10.PurchaseInsuranceResponse;
import com.selsavio.cordage.express1.Express1Account;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentRequest;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentResponse;
import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;

import java.net.URL;
import java.rmi.RemoteException;

import org.jetbrains.annotations.NotNull;

public class InsuranceService {

	private static final String TEST_URL = "http://www.express1dev.com/Services/InsuranceService.svc";
	private static final String LIVE_URL = "https://service.express1.com/Services/InsuranceService.svc";
	private final Express1Account account;
	private IInsuranceService service;

	public InsuranceService(@NotNull Express1Account account) {
		this.account = account;
		InsuranceServiceLocator locator = new InsuranceServiceLocator();
		try {
			service = locator.getBasicHttpBinding_IInsuranceService(
					new URL(account.isTestEnvironment() ? TEST_URL : LIVE_URL));
		} catch (Exception e) {
			// Both endpoint URLs are constants, so any failure building the stub is raised as an
			// unchecked AssertionError instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	public RecordShipmentResponse purchaseInsurance(RecordShipmentRequest request)
			throws RemoteException {
		// The request's typed getters already convert each value to int, Integer, BigDecimal or a
		// date string, so no parsing happens here.
		PurchaseInsuranceRequest purchaseRequest = new PurchaseInsuranceRequest();
		purchaseRequest.setArrivalDate(request.getArrivalDateString());
		purchaseRequest.setCarrierId(request.getExtCarrierIdInt());
		purchaseRequest.setCarrierServiceName(request.getCarrierServiceName());
		purchaseRequest.setCommodityCategoryId(request.getExtCommodityCategoryIdInteger());
		purchaseRequest.setCommodityTypeId(request.getExtCommodityTypeIdInteger());
		purchaseRequest.setConsigneeFullName(request.getConsigneeFullName());
		purchaseRequest.setDeclaredValue(request.getDeclaredValueAsBigDecimal());
		purchaseRequest.setDepartureAddress1(request.getDepartureAddress1());
		purchaseRequest.setDepartureAddress2(request.getDepartureAddress2());
		purchaseRequest.setDepartureCity(request.getDepartureCity());
		purchaseRequest.setDepartureCountry(request.getDepartureCountry());
		purchaseRequest.setDeparturePostalCode(request.getDeparturePostalCode());
		purchaseRequest.setDepartureState(request.getDepartureState());
		purchaseRequest.setDestinationAddress1(request.getDestinationAddress1());
		purchaseRequest.setDestinationAddress2(request.getDestinationAddress2());
		purchaseRequest.setDestinationCity(request.getDestinationCity());
		purchaseRequest.setDestinationState(request.getDestinationState());
		purchaseRequest.setDestinationCountry(request.getDestinationCountry());
		purchaseRequest.setDestinationPostalCode(request.getDestinationPostalCode());
		purchaseRequest.setPackageCount(request.getPackageCountInt());
		purchaseRequest.setPackageDescription(request.getPackageDescription());
		// Pre-deduction is always turned off, whatever the incoming request holds.
		purchaseRequest.setPreDeductFlag(false);
		purchaseRequest.setRatePer100(request.getRatePer100BigDecimal());
		purchaseRequest.setRecordSourceIdentifier(request.getRecordSourceIdentifier());
		purchaseRequest.setReferenceNumber(request.getReferenceNumber());
		purchaseRequest.setShipmentDate(request.getShipmentDateAsString());
		purchaseRequest.setShipmentType(request.getExtShipmentType().getCodeInt());
		purchaseRequest.setTrackingNumber(request.getTrackingNumber());

		// A failed remote call throws RemoteException out of this method, so reaching the next
		// line means the service replied. The response's reason code fills both the third and
		// fourth constructor arguments, and the second argument is always true.
		PurchaseInsuranceResponse response = service.purchaseInsurance(getAuth(), purchaseRequest);
		return new RecordShipmentResponse(
				response.getRecordedShipmentId(), true,
				response.getResponseReasonCode(), response.getResponseReasonCode());
	}

	public void voidInsurance(VoidShipmentRequest voidShipmentRequest) throws RemoteException {
		// The void reason is sent as its integer code.
		service.voidInsurance(getAuth(),
				voidShipmentRequest.getRecordedShipmentId(),
				voidShipmentRequest.getVoidReason().getCodeInt());
	}

	/**
	 * Built fresh on every call, so a changed username, password or environment on the account is
	 * picked up by the next request. The API key comes from the account's environment, while the
	 * endpoint was fixed at construction from isTestEnvironment.
	 */
	private AuthenticationInfo getAuth() {
		AuthenticationInfo auth = new AuthenticationInfo();
		auth.setApiKey(account.getEnvironment().apiKey);
		auth.setAccountID(account.getUsername());
		auth.setPassPhrase(account.getPassword());
		return auth;
	}
}
