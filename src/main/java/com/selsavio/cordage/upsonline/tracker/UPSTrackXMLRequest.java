/*
 * Builds the XML body for tracking a single shipment and supplies the endpoint to post it to. The
 * constructor fixes the tracking number, the Mail Innovations flag and the test-or-live choice.
 * generateQuery joins the inherited access request with a TrackRequest document built from those
 * fields. getUrlString passes the stored test flag to the inherited getUrl, which can choose
 * between the two URL overrides below.
 */
package com.selsavio.cordage.upsonline.tracker;

import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Track request for one tracking number: the access request followed by the TrackRequest document.
 */
public class UPSTrackXMLRequest extends BaseXmlUpsRequest {

	@NotNull
	private final String trackingNumber;
	/**
	 * When true the request carries an extra indicator element; when false that element is left
	 * out entirely.
	 */
	private final boolean mailInnovations;

	public UPSTrackXMLRequest(@NotNull String trackingNumber, boolean mailInnovations) {
		this.trackingNumber = trackingNumber;
		this.mailInnovations = mailInnovations;
		// The account setting is read once here, so switching the active account later does not
		// change where an already built request goes.
		isTestEnvironment = UPSOnlineShipModule.instance().getActiveUPSAccount().isUseCIE();
	}

	public String getUrlString() {
		return getUrl(isTestEnvironment);
	}

	@Override
	public String generateQuery() {
		StringBuilder xml = new StringBuilder();
		xml.append(generateAccessRequest());
		// A second XML declaration starts here because the body is two documents placed back to
		// back, with the access request first.
		xml.append("<?xml version=\"1.0\"?>\n");
		xml.append("<TrackRequest xml:lang=\"en-US\">\n");
		xml.append("  <Request>\n");
		xml.append("    <TransactionReference>\n");
		xml.append("      <CustomerContext>Track</CustomerContext>\n");
		xml.append("      <XpciVersion>1.0001</XpciVersion>\n");
		xml.append("    </TransactionReference>\n");
		xml.append("    <RequestAction>Track</RequestAction>\n");
		xml.append("    <RequestOption>activity</RequestOption>\n");
		xml.append("  </Request>\n");
		xml.append("  ").append(makeTag("TrackingNumber", trackingNumber));
		if (mailInnovations) {
			xml.append("  <IncludeMailInnovationIndicator/>\n");
		}
		xml.append("</TrackRequest>\n");
		return xml.toString();
	}

	@Override
	public String getLiveUrl() {
		return "https://onlinetools.ups.com/ups.app/xml/Track";
	}

	@NotNull
	@Override
	public String getTestUrl() {
		return "https://wwwcie.ups.com/ups.app/xml/Track";
	}
}
