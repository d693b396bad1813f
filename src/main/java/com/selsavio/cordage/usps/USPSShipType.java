package com.selsavio.cordage.usps;

import com.selsavio.cordage.orders.ShipType;

/**
 * The USPS Web Tools services; a ship type's name is the request's ServiceType.
 */
public class USPSShipType {
    public static final ShipType PRIORITY = new ShipType("Priority", "Priority Mail", new String[]{"Priority Mail"}, true);
    public static final ShipType FIRST_CLASS = new ShipType("First Class", "First-Class Mail", new String[]{"First Class Mail"}, true);
    public static final ShipType PARCEL_POST = new ShipType("Parcel Post");
    public static final ShipType MEDIA_MAIL = new ShipType("Media Mail");
    public static final ShipType LIBRARY_MAIL = new ShipType("Library Mail");
    /** Shipped with an Express Mail label instead of a confirmation label */
    public static final ShipType EXPRESS = new ShipType("Express Mail", "Express Mail", new String[]{"Express"}, true);

    public static final ShipType[] all = {PRIORITY, FIRST_CLASS, PARCEL_POST, MEDIA_MAIL, LIBRARY_MAIL, EXPRESS};
}
