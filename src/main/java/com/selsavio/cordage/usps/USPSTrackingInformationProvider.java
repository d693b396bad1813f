/*
 * Looks up USPS tracking for a batch of tracking numbers in a single request with duplicates
 * removed. It then maps the results back onto the caller's parallel arrays of tracking numbers and
 * order ids, filling each result from its order. IOException becomes InternetConnectionException;
 * any other exception is logged and rethrown.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.xml.XMLResponseDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Retrieves tracking information from USPS.
 */
public class USPSTrackingInformationProvider implements TrackingInformationProvider {

    private Logger logger = Logger.getLogger(USPSTrackingInformationProvider.class);

    @Override
    @NotNull
    public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderIds) throws Exception {

        USPSRequest request = USPSRequest.getTrackInstance(uniqueTrackingNumbers(trackingNumbers));

        try {
            XMLResponseDocument xmlResponse = request.makeQuery();
            // The full response goes to the separate "trace" logger.
            Logger.getLogger("trace").info("USPS tracking response: " + xmlResponse.toString());

            TrackResponse r = new TrackResponse(xmlResponse);

            return buildPackagesTrackingInfo(trackingNumbers, orderIds, r.getPerTrackingNumberInfo());
        } catch (IOException e) {
            throw new InternetConnectionException("USPS", e);
        } catch (Exception e) {
            logger.error(e, e);
            throw e;
        }
    }

    /**
     * LinkedHashSet keeps the order of first occurrence, so ["A", "B", "A"] becomes ["A", "B"].
     */
    private String[] uniqueTrackingNumbers(String[] trackingNumbers) {
        Set<String> unique = new LinkedHashSet<String>(Arrays.asList(trackingNumbers));
        return unique.toArray(new String[0]);
    }


    /**
     * trackingNumbers and orders are parallel arrays, so orders[i] must exist for each i whose
     * number has a result. Numbers without a result are skipped, which means the output can be
     * shorter than the input and is not index-aligned with it.
     */
    private PackageTrackingInfo[] buildPackagesTrackingInfo(String[] trackingNumbers, Long[] orders,
                                                            Map<String, PackageTrackingInfo> perTrackingNumberInfo) {
        ArrayList<PackageTrackingInfo> packageInfos = new ArrayList<>();
        for (int i = 0; i < trackingNumbers.length; i++) {
            String trackingNumber = trackingNumbers[i];
            if (perTrackingNumberInfo.containsKey(trackingNumber)) {
                // A copy is taken so that two boxes sharing one tracking number do not share one
                // object filled from different orders.
                PackageTrackingInfo packageInfo = perTrackingNumberInfo.get(trackingNumber).copy();

                Order order = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(orders[i]);
                packageInfo.fillFromOrder(order);
                packageInfos.add(packageInfo);
            }
        }
        return packageInfos.toArray(new PackageTrackingInfo[0]);
    }

    @Override
    @NotNull
    public String getTrackingInformationProviderName() {
        return "USPS";
    }

    @Override
    public String getNotice() {
        return "USPS authorizes you to use USPS tracking systems solely to track shipments tendered by or for you to USPS for delivery and for no other purpose. Any other use of USPS tracking systems and information is strictly prohibited.";
    }
}
