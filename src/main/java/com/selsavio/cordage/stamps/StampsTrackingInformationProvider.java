/*
 * Adapts the Stamps web service to the TrackingInformationProvider interface. It makes one
 * trackShipment call per tracking number, in order, and turns each response's events into a
 * PackageTrackingInfo. orderIds is not read. The first exception from any call ends the whole
 * batch, and no partial results are returned. The result array follows the input order, and an
 * empty input gives an empty array.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.stamps.ws.TrackShipmentResponse;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class StampsTrackingInformationProvider implements TrackingInformationProvider {

    private StampsShipModule stampsModule;

    public StampsTrackingInformationProvider( StampsShipModule stampsModule ) {
        this.stampsModule = stampsModule;
    }

    @NotNull
    @Override
    public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderIds) throws Exception {
        ArrayList<PackageTrackingInfo> perPackageInfo = new ArrayList<>();
        for (String trackingNumber : trackingNumbers) {
            // Gets a service instance on every iteration for the module's current account. The
            // first argument, which VerifyOrderAddress passes as its isCubic flag, is fixed to
            // false here.
            TrackShipmentResponse response = stampsModule.getStampsWebServiceInstance(false, stampsModule.getStampsAccount()).trackShipment(trackingNumber);
            PackageTrackingInfo tt = new PackageTrackingInfo();
            tt.setTrackingNumber(DBString.of(trackingNumber));
            // Each event from the response is added as a template on the package info; no events
            // leaves the package with an empty event list.
            for (TrackingEvent event : response.getTrackingEvents()) {
                tt.addTrackingEventTemplate(event);
            }
            perPackageInfo.add(tt);
        }
        return perPackageInfo.toArray(new PackageTrackingInfo[perPackageInfo.size()]);
    }

    @Override
    public String getTrackingInformationProviderName() {
        return "Stamps.com";
    }

    @Override
    public String getNotice() {
        // The module's title name fills all four %s slots in the notice.
        String nameForTitles = stampsModule.getNameForTitles();
        return String.format("%s authorizes you to use %s tracking systems solely to track shipments tendered by or for you to %s for delivery and for no other purpose. Any other use of %s tracking systems and information is strictly prohibited.",
                nameForTitles, nameForTitles, nameForTitles, nameForTitles);
    }
}
