/*
 * Fetches UPS tracking data for a batch of tracking numbers and returns it as PackageTrackingInfo
 * objects. call() sends one request per number and keeps each response paired with the number it
 * answered. parseResponse then turns successful responses into package infos through
 * UPSTrackerParser and gives each unsuccessful one a placeholder carrying a retry message. The
 * order id at the same index decides whether a number is requested as Mail Innovations.
 */
package com.selsavio.cordage.upsonline.tracker;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;
import com.selsavio.orders.CoreOrderService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public class UPSTrackingService {

	private static Logger log = Logger.getLogger(UPSTrackingService.class);

	@NotNull
	private final String[] trackingNumbers;
	/**
	 * Indexed in parallel with trackingNumbers, so it needs at least as many entries.
	 */
	private Long[] orderIds;
	private ArrayList<XMLResponseDocument> xmlResponses;
	// tracking number belonging to each entry of xmlResponses
	private ArrayList<String> respondedTrackingNumbers;
	private ArrayList<PackageTrackingInfo> trackingNumbersInfo;

	public UPSTrackingService (@NotNull String[] trackingNumbers, @NotNull Long[] orderIds) {

		this.trackingNumbers = trackingNumbers;
		this.orderIds = orderIds;
		xmlResponses = new ArrayList<>();
		respondedTrackingNumbers = new ArrayList<>();
		trackingNumbersInfo = new ArrayList<>();
	}

	@NotNull
	public PackageTrackingInfo[] call() {

		for (int i=0; i<trackingNumbers.length; i++) {

			boolean isMailInnovationsOrder = isMailInnovationsOrder(i);
			UPSTrackXMLRequest ups = new UPSTrackXMLRequest(trackingNumbers[i], isMailInnovationsOrder);
			XMLResponseDocument response;

			// A request that throws is logged and skipped, so its number gets no entry in the
			// result, not even a failure placeholder.
			try {
				response = ups.makeQueryPost(ups.getUrlString());
				xmlResponses.add(response);
				respondedTrackingNumbers.add(trackingNumbers[i]);

				CoreUtil.dump("UPSTrackXmlResponse.xml", response);
			}
			catch (SAXException ex) { log.error(ex,ex); }
			catch (IOException ex) { log.error(ex,ex); }
		}

		parseResponse();

		return trackingNumbersInfo.toArray(new PackageTrackingInfo[0]);
	}

	private boolean isMailInnovationsOrder(int orderIndex) {

		Order order = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(orderIds[orderIndex]);

		// An order missing from the buffer counts as not Mail Innovations.
		if (order == null) {
			return false;
		}

		// The cast expects the order's ship type to come from the UPS module.
		UPSShipType shipType = (UPSShipType) CoreOrderService.getModulesShipType(order);

		return shipType.isMailInnovations();
	}

	private void parseResponse() {

		String responseStatus 	= "TrackResponse/Response/ResponseStatusDescription";

		for (int i=0; i<xmlResponses.size(); i++) {

			XMLResponseDocument doc = xmlResponses.get(i);
			String trackingNumber = respondedTrackingNumbers.get(i);
			String pass = doc.getOne(responseStatus).toString();

			// Any status text other than exactly "Success" produces a single failure entry for
			// that number.
			if (pass.equals("Success")) {

				XMLResponseSubDocument[] shipments = UPSTrackerParser.getShipments(doc);

				for (XMLResponseSubDocument shipDoc : shipments) {

					// A shipment may yield several package infos, and all of them are added in
					// order.
					PackageTrackingInfo[] pages = UPSTrackerParser.getPackageInfos(shipDoc, trackingNumber);

					for (PackageTrackingInfo page : pages) {
						this.trackingNumbersInfo.add(page);
					}
				}
			}
			else {

				this.trackingNumbersInfo.add(getTrackingInfoForFailedRequest(trackingNumber));
			}
		}
	}
	
	@NotNull
	public PackageTrackingInfo getTrackingInfoForFailedRequest(@NotNull String failedTrackingNumber) {

		PackageTrackingInfo t =	new PackageTrackingInfo();
		
		t.setTrackingNumber(DBString.of(failedTrackingNumber));
		t.setSingleParagraphInformation(DBString.of("Failed to retrieve tracking information. Try again later."));
		
		return t;
	}
}
