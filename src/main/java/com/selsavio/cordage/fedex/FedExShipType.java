/*
 * Defines the FedEx ship services the program offers as a fixed set of ShipType instances. Each
 * instance pairs a stored name, a display name carrying the registered-trademark sign, a
 * ServiceType from the ship web-service bindings, and the package types allowed with it. Static
 * arrays group the instances into all, domestic and international lists, and two helpers build
 * reduced lists by copying one array and dropping one entry. byServiceTypeName maps a service-type
 * string back to an instance by scanning allTypes, and falls back to ShipType.unknownWithName when
 * nothing matches.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.ship.v15.ServiceType;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class FedExShipType extends ShipType {
    /**
     * byServiceTypeName returns the first match in allTypes, so if two listed constants shared a
     * ServiceType, lookup would never return the later one.
     */
    @NotNull
    public static FedExShipType FEDEX_GROUND = new FedExShipType("FedEx Ground", "FedEx Ground\u00ae", ServiceType.FEDEX_GROUND, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType GROUND_HOME_DELIVERY = new FedExShipType("FedEx Home Delivery", "FedEx Home Delivery\u00ae", ServiceType.GROUND_HOME_DELIVERY, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType FIRST_OVERNIGHT = new FedExShipType("First Overnight", "FedEx First Overnight\u00ae", ServiceType.FIRST_OVERNIGHT, FedExPackageType.STANDARD);
    public static FedExShipType PRIORITY_OVERNIGHT = new FedExShipType("Priority Overnight", "FedEx Priority Overnight\u00ae", ServiceType.PRIORITY_OVERNIGHT, FedExPackageType.STANDARD);
    public static FedExShipType STANDARD_OVERNIGHT = new FedExShipType("Standard Overnight", "FedEx Standard Overnight\u00ae", ServiceType.STANDARD_OVERNIGHT, FedExPackageType.STANDARD);
    public static FedExShipType FEDEX_2_DAY = new FedExShipType("FedEx 2 Day", "FedEx 2Day\u00ae", ServiceType.FEDEX_2_DAY, FedExPackageType.STANDARD);
    public static FedExShipType FEDEX_2_DAY_AM = new FedExShipType("FedEx 2 Day AM", "FedEx 2Day\u00ae  A.M.", ServiceType.FEDEX_2_DAY_AM, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType FEDEX_EXPRESS_SAVER = new FedExShipType("FedEx Express Saver", "FedEx Express Saver\u00ae", ServiceType.FEDEX_EXPRESS_SAVER, FedExPackageType.STANDARD);
    public static FedExShipType FEDEX_1_DAY_FREIGHT = new FedExShipType("FedEx 1 Day Freight", "FedEx 1Day\u00ae Freight", ServiceType.FEDEX_1_DAY_FREIGHT, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType FEDEX_2_DAY_FREIGHT = new FedExShipType("FedEx 2 Day Freight", "FedEx 2Day\u00ae Freight", ServiceType.FEDEX_2_DAY_FREIGHT, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType FEDEX_3_DAY_FREIGHT = new FedExShipType("FedEx 3 Day Freight", "FedEx 3Day\u00ae Freight", ServiceType.FEDEX_3_DAY_FREIGHT, FedExPackageType.YOUR_PACKAGING_ONLY);
    public static FedExShipType INTERNATIONAL_FIRST = new FedExShipType("International First", "FedEx International First\u00ae", ServiceType.INTERNATIONAL_FIRST, FedExPackageType.STANDARD);
    public static FedExShipType INTERNATIONAL_PRIORITY = new FedExShipType("International Priority", "FedEx International Priority\u00ae", ServiceType.INTERNATIONAL_PRIORITY, FedExPackageType.INTERNATIONAL_PRIORITY);
    public static FedExShipType INTERNATIONAL_ECONOMY = new FedExShipType("International Economy", "FedEx International Economy\u00ae", ServiceType.INTERNATIONAL_ECONOMY, FedExPackageType.STANDARD);
    public static FedExShipType INTERNATIONAL_PRIORITY_FREIGHT = new FedExShipType("International Priority Freight", "FedEx International Priority\u00ae Freight", ServiceType.INTERNATIONAL_PRIORITY_FREIGHT, FedExPackageType.STANDARD);
    public static FedExShipType INTERNATIONAL_ECONOMY_FREIGHT = new FedExShipType("International Economy Freight", "FedEx International Economy\u00ae Freight", ServiceType.INTERNATIONAL_ECONOMY_FREIGHT, FedExPackageType.STANDARD);

    /**
     * This is the lookup list for byServiceTypeName. The three domestic freight constants declared
     * above are not in it, so their service-type strings resolve to an unknown ship type, not to
     * those constants.
     */
    public static FedExShipType[] allTypes = {
            FEDEX_GROUND,
            GROUND_HOME_DELIVERY,
            FIRST_OVERNIGHT,
            PRIORITY_OVERNIGHT,
            STANDARD_OVERNIGHT,
            FEDEX_2_DAY,
            FEDEX_2_DAY_AM,
            FEDEX_EXPRESS_SAVER,
            INTERNATIONAL_FIRST,
            INTERNATIONAL_PRIORITY,
            INTERNATIONAL_ECONOMY,
            INTERNATIONAL_PRIORITY_FREIGHT,
            INTERNATIONAL_ECONOMY_FREIGHT
    };

    public static FedExShipType[] domesticTypes = {
            FEDEX_GROUND,
            GROUND_HOME_DELIVERY,
            FIRST_OVERNIGHT,
            PRIORITY_OVERNIGHT,
            STANDARD_OVERNIGHT,
            FEDEX_2_DAY,
            FEDEX_2_DAY_AM,
            FEDEX_EXPRESS_SAVER};

    /**
     * FEDEX_GROUND is the one entry shared with domesticTypes, and internationalToPuertoRicoTypes
     * depends on finding it here so it can remove it.
     */
    public static FedExShipType[] internationalTypes = {
            FEDEX_GROUND,
            INTERNATIONAL_FIRST,
            INTERNATIONAL_PRIORITY,
            INTERNATIONAL_ECONOMY,
            INTERNATIONAL_PRIORITY_FREIGHT,
            INTERNATIONAL_ECONOMY_FREIGHT
    };

    @NotNull
    public static ShipType[] internationalToPuertoRicoTypes() {
        // Arrays.asList returns a fixed-size list whose remove throws
        // UnsupportedOperationException, so the entries are first copied into an ArrayList; the
        // static array is left unchanged.
        ArrayList<FedExShipType> shipTypes = new ArrayList<>(Arrays.asList(internationalTypes));
        // remove(Object) drops the first element equal to FEDEX_GROUND, leaving the five
        // international services.
        shipTypes.remove(FEDEX_GROUND);
        return shipTypes.toArray(new ShipType[0]);
    }

    @NotNull
    public static ShipType[] domesticTypesForCanada() {
        // Same copy-then-remove pattern: the eight domestic entries minus GROUND_HOME_DELIVERY
        // leave seven.
        ArrayList<FedExShipType> shipTypes = new ArrayList<>(Arrays.asList(domesticTypes));
        shipTypes.remove(GROUND_HOME_DELIVERY);
        return shipTypes.toArray(new ShipType[0]);
    }

    private ServiceType serviceType;
    private FedExPackageType[] packageTypes;

    public FedExShipType(String name, String displayName, ServiceType serviceType, FedExPackageType[] packageTypes) {
        super(DBString.of(name), DBString.of(displayName), true);
        this.serviceType = serviceType;
        // The array is stored as given, not copied, so constants built with the same
        // FedExPackageType array share one instance of it.
        this.packageTypes = packageTypes;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public boolean isFedExGround() {
        // Both ground services count as ground: FEDEX_GROUND and GROUND_HOME_DELIVERY return true,
        // and every other constant returns false.
        return this.equals(FEDEX_GROUND) || this.equals(GROUND_HOME_DELIVERY);
    }

    /**
     * Scans allTypes in order and compares each ServiceType value with the given string using
     * case-sensitive String.equals. When nothing matches, it returns the result of unknownWithName
     * rather than null.
     */
    public static ShipType byServiceTypeName(String serviceTypeName) {
        for (FedExShipType t: allTypes) {
            if (t.serviceType.getValue().equals(serviceTypeName)) {
                return t;
            }
        }
        return unknownWithName(DBString.of(serviceTypeName));
    }

    /**
     * Returns the stored array itself, so a change a caller makes to it reaches every constant
     * built from the same FedExPackageType array.
     */
    public FedExPackageType[] getPackageTypes() {
        return packageTypes;
    }
}
