/*
 * Contract for a source that returns tracking details for given tracking and order numbers.
 */
package com.selsavio.cordage.tracking;

public interface TrackingInformationProvider {
	PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderNumbers) throws Exception;
	String getTrackingInformationProviderName();
	String getNotice();
}
