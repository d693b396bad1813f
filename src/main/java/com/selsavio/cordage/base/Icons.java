/*
 * Central table of classpath resource paths for the small and medium images shown for each
 * shipping service and store integration, so code refers to a field and not to a literal path.
 * Each value begins with a slash, so when it is passed to Class.getResource it resolves from the
 * classpath root and not from this class's package. The fields are public, static and not final,
 * which means any code can reassign a path at runtime, and every reader of that field then sees
 * the new value.
 */
package com.selsavio.cordage.base;

import org.jetbrains.annotations.NotNull;

/**
 * This should be a listing of images so we don't get irregular paths with icon resources strewn about.
 */
public class Icons {
    @NotNull
    public static String fedexSmallIcon = "/com/selsavio/images/icons/FedExLogo48x16.png";
    @NotNull
    public static String fedexMediumIcon = "/com/selsavio/images/icons/FedExLogo40.png";
    public static String upsSmallIcon = "/com/selsavio/images/icons/UPSLogo-27x32.png";
    public static String upsMediumIcon = "/com/selsavio/images/icons/UPSLogo40.png";
    public static String stampsMediumIcon = "/com/selsavio/images/icons/stamps-logo.png";
    public static String stampsSmallIcon = "/com/selsavio/images/icons/stamps-logo48x14.png";
    public static String uspsMediumIcon = "/com/selsavio/images/icons/USPSLogo.png";
    public static String uspsSmallIcon = "/com/selsavio/images/icons/usps-logo48x7.png";
    public static String express1MediumIcon = "/com/selsavio/images/icons/Express-1-Header-Logo.png";
    public static String express1SmallIcon = "/com/selsavio/images/icons/express-1-logo40x25.png";

    public static String apcMediumIcon = "/com/selsavio/images/icons/apc-medium-logo.png";
    public static String apcSmallIcon = "/com/selsavio/images/icons/apc-small-logo.png";

    /**
     * This entry has a medium path only, with no small partner, so code that expects each
     * integration to have both sizes needs its own fallback here.
     */
    public static String smartPostMediumIcon = "/com/selsavio/images/icons/smartpost-logo60.png";

    public static String endiciaMediumIcon = "/com/selsavio/images/icons/endicia-medium-icon.png";
    public static String endiciaSmallIcon = "/com/selsavio/images/icons/endicia-small-icon.png";

    public static String ebaySmallIcon = "/com/selsavio/images/icons/ebay-small-icon.png";
    public static String ebayMediumIcon = "/com/selsavio/images/icons/ebay-medium-icon.png";

    public static String tdCartSmallIcon = "/com/selsavio/images/icons/3dcart-small-icon.png";
    public static String tdCartMediumIcon = "/com/selsavio/images/icons/3dcart-medium-icon.png";

    public static String etsySmallIcon ="/com/selsavio/images/icons/etsy-small-icon.png";
    public static String etsyMediumIcon ="/com/selsavio/images/icons/etsy-medium-icon.png";

    public static String volusionSmallIcon ="/com/selsavio/images/icons/volusion-small-icon.png";
    public static String volusionMediumIcon ="/com/selsavio/images/icons/volusion-medium-icon.png";

    public static String magentoSmallIcon ="/com/selsavio/images/icons/magento-small-icon.png";
    public static String magentonMediumIcon ="/com/selsavio/images/icons/magento-medium-icon.png";

    public static String amazonmwsSmallIcon ="/com/selsavio/images/icons/amazonmws-small-icon.png";
    public static String amazonmwsMediumIcon ="/com/selsavio/images/icons/amazonmws-medium-icon.png";

    public static String paypalSmallIcon ="/com/selsavio/images/icons/paypal-small-icon.png";
    public static String paypalMediumIcon ="/com/selsavio/images/icons/paypal-medium-icon.png";

    public static String buycomSmallIcon ="/com/selsavio/images/icons/buycom-small-icon.png";
    public static String buycomMediumIcon ="/com/selsavio/images/icons/buycom-medium-icon.png";

    public static String bigcommerceSmallIcon ="/com/selsavio/images/icons/bigcommerce-small-icon.png";
    public static String bigcommerceMediumIcon ="/com/selsavio/images/icons/bigcommerce-medium-icon.png";

    public static String networkSolutionsSmallIcon ="/com/selsavio/images/icons/network-solutions-small-icon.png";
    public static String networkSolutionsMediumIcon ="/com/selsavio/images/icons/network-solutions-medium-icon.png";

    public static String shopSiteSmallIcon ="/com/selsavio/images/icons/shopsite-small-icon.png";
    public static String shopSiteMediumIcon ="/com/selsavio/images/icons/shopsite-medium-icon.png";

    public static String yahooSmallIcon ="/com/selsavio/images/icons/yahoo-small-icon.png";
    public static String yahooMediumIcon ="/com/selsavio/images/icons/yahoo-medium-icon.png";

    public static String osCommerceSmallIcon ="/com/selsavio/images/icons/oscommerce-small-icon.png";
    public static String osCommerceMediumIcon ="/com/selsavio/images/icons/oscommerce-medium-icon.png";

    public static String shopifySmallIcon ="/com/selsavio/images/icons/shopify-small-icon.png";
    /**
     * From this pair onward, some medium entries are named "Logo" instead of "Icon" and point to
     * "-logo" files. Code that builds field names by pattern would miss them.
     */
    public static String shopifyMediumLogo ="/com/selsavio/images/icons/shopify-medium-logo.png";

    public static String neweggSmallIcon ="/com/selsavio/images/icons/newegg-small-icon.png";
    public static String neweggMediumLogo ="/com/selsavio/images/icons/newegg-medium-logo.png";

    public static String wooCommerceSmallIcon ="/com/selsavio/images/icons/woocommerce-small-icon.png";
    public static String wooCommerceMediumLogo ="/com/selsavio/images/icons/woocommerce-medium-logo.png";

    public static String zencartSmallIcon ="/com/selsavio/images/icons/zencart-small-icon.png";
    public static String zencartMediumIcon ="/com/selsavio/images/icons/zencart-medium-icon.png";

    public static String spsSmallIcon ="/com/selsavio/images/icons/sps-small-icon.png";
    public static String spsMediumIcon ="/com/selsavio/images/icons/sps-medium-icon.png";

    public static String readyCloudSmallIcon ="/com/selsavio/images/icons/ReadyCloud-arrows.png";
    public static String readyCloudMediumIcon ="/com/selsavio/images/icons/ReadyCloudLogo-A01.png";

    /**
     * Both fields in this last pair point to the same JPEG file, while every earlier entry is a
     * PNG. The small and medium slots therefore show one image.
     */
    public static String pitneyBowesSmallIcon ="/com/selsavio/images/icons/pitney-bowes-icon.jpg";
    public static String pitneyBowesMediumIcon ="/com/selsavio/images/icons/pitney-bowes-icon.jpg";

}
