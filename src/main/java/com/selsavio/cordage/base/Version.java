/*
 * Static build identifiers; only READY_SHIPPER is final, and the other fields can be reassigned.
 */
package com.selsavio.cordage.base;

public class Version {
	
	public static String branchTag = "O";
	public static int buildNumber = 297;
	public static String buildTime = "May 3 2021 at 1421";
	public static String buildVersion = "7.6.9"; // Major.Minor.Micro

	public static final boolean READY_SHIPPER = true;
	
}
