/*
 * Two label strings held as static fields for callers to share.
 */
package com.selsavio.cordage.util;

public class RatesConstants
{
   public static String POSTAL_CODE_LINK_LABEL = "postal code";
   public static String CONFIGURE_ACCOUNT_LINK_LABEL = "configure account";
}
