/* Stand-in for Axis 1.4's bean StatusCodes
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. No member is read. */
package com.express1.www._2011._08;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class StatusCodes implements java.io.Serializable {
}
