/* Stand-in for Axis 1.4's bean StatusCodes
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. No member is read. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class StatusCodes implements java.io.Serializable {
}
