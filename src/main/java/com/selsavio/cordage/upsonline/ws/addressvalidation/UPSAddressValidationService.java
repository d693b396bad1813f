/*
 * Sends UPS address validation requests and wraps each reply in a typed response. validateRegional
 * uses the city/state/zip request and validate uses the street-level one. Both go through one
 * generic helper that sets the environment flag, sends the request and passes the raw XML to
 * CoreUtil.dump. The helper then builds the response through its XMLResponseDocument constructor.
 * Every failure in sending or building is logged and rethrown as an unchecked exception.
 */
package com.selsavio.cordage.upsonline.ws.addressvalidation;

import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.OrderAddress;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public class UPSAddressValidationService {

	private static Logger log = Logger.getLogger(UPSAddressValidationService.class);

	private boolean isTestEnvironment = false;

	public UPSAddressValidationService(final boolean isTestEnvironment) {
		this.isTestEnvironment = isTestEnvironment;
	}

	public UPSAddressValidationResponse validateRegional(final OrderAddress targetAddress) {
		return validate(new UPSAddressValidationRequest(targetAddress), UPSAddressValidationResponse.class);
	}

	public UPSAddressValidationStreetResponse validate(final OrderAddress targetAddress) {
		return validate(new UPSAddressValidationStreetRequest(targetAddress), UPSAddressValidationStreetResponse.class);
	}

	/**
	 * The response type is created by reflection, so every type passed in must declare a
	 * constructor taking an XMLResponseDocument. A missing constructor, or any exception the
	 * constructor throws, becomes RuntimeException "Broken response.".
	 */
	private <T extends UPSAddressValidationResponse> T validate(final @NotNull BaseXmlUpsRequest avRequest, final Class<T> responseType) {
		final XMLResponseDocument responseDocument;
		try {
			// The flag is set just before sending, so the request uses this service's environment
			// whatever it held before.
			avRequest.isTestEnvironment = isTestEnvironment;
			responseDocument = avRequest.send();
		} catch (SAXException e) {
			log.error(e, e);
			throw new RuntimeException("Unexpected address validation error: " + e.getMessage(), e);
		} catch (IOException e) {
			log.error(e, e);
			InternetConnectionException connectionException = new InternetConnectionException("UPS", e);
			throw new RuntimeException(connectionException.toString(), connectionException);
		} catch (IllegalArgumentException e) {
			log.error(e, e);
			throw e;
		} catch (IllegalStateException e) {
			log.error(e, e);
			throw e;
		}
		// The dump name is built from the response class, for example
		// "UPSAddressValidationResponse.xml" for validateRegional.
		CoreUtil.dump(responseType.getSimpleName() + ".xml", responseDocument);
		try {
			return responseType.getDeclaredConstructor(XMLResponseDocument.class).newInstance(responseDocument);
		} catch (Exception e) {
			log.error(e, e);
			throw new RuntimeException("Broken response.", e);
		}
	}
}
