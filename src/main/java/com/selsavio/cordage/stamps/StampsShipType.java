/*
 * Describes postal service types, each with a display name, a service code and an international
 * flag. Every instance adds itself to a static registry when it is constructed. getByCode looks up
 * a type by code in that registry, and getType looks one up by name through ShipType.getShipType.
 * The public arrays are fixed subsets for callers: all types, domestic, international and
 * tracking-capable.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StampsShipType extends ShipType {

    /**
     * Registry of every StampsShipType constructed, in construction order. It must be declared
     * above the constants, because static initializers run in source order; if it came later, the
     * constructors' add calls would hit a null list.
     */
    private static final List<StampsShipType> allDefinedTypes = new ArrayList<>();

    public static final StampsShipType SERVICE_TYPE_FIRST_CLASS = new StampsShipType("First Class Mail", "US-FC");
    public static final StampsShipType SERVICE_TYPE_INTL_FIRST_CLASS = new StampsShipType("First Class Package International", "US-FCI",
            new String[]{"First Class Mail International"}, true);
    public static final StampsShipType SERVICE_TYPE_MEDIA_MAIL = new StampsShipType("Media Mail", "US-MM");
    public static final StampsShipType SERVICE_TYPE_PARCEL_SELECT = new StampsShipType("Parcel Select", "US-PS", new String[]{"Parcel Post"}, false);
    public static final StampsShipType SERVICE_TYPE_EXPRESS_MAIL = new StampsShipType("Priority Mail Express", "US-XM");
    public static final StampsShipType SERVICE_TYPE_INTL_EXPRESS_MAIL = new StampsShipType("Priority Mail Express International", "US-EMI", true);
    public static final StampsShipType SERVICE_TYPE_EXPRESS_MAIL_PREV1 = new StampsShipType("Priority Express Mail", "US-XM");
    public static final StampsShipType SERVICE_TYPE_INTL_EXPRESS_MAIL_PREV1 = new StampsShipType("Priority Express Mail International", "US-EMI", true);
    public static final StampsShipType SERVICE_TYPE_EXPRESS_MAIL_PREV = new StampsShipType("Express Mail", "US-XM");
    public static final StampsShipType SERVICE_TYPE_INTL_EXPRESS_MAIL_PREV = new StampsShipType("Express Mail International", "US-EMI", true);
    public static final StampsShipType SERVICE_TYPE_PRIORITY_MAIL = new StampsShipType("Priority Mail", "US-PM");
    public static final StampsShipType SERVICE_TYPE_CUBIC = new StampsShipType("Flat Rate Select", "US-PM");
    public static final StampsShipType SERVICE_TYPE_INTL_PRIORITY_MAIL = new StampsShipType("Priority Mail International", "US-PMI", true);

    /**
     * Leaves out the alternate-name constants and SERVICE_TYPE_CUBIC, so each code appears once
     * here.
     */
    public static final StampsShipType[] all = new StampsShipType[]{
            SERVICE_TYPE_FIRST_CLASS,
            SERVICE_TYPE_INTL_FIRST_CLASS,
            SERVICE_TYPE_MEDIA_MAIL,
            SERVICE_TYPE_PARCEL_SELECT,
            SERVICE_TYPE_PRIORITY_MAIL,
            SERVICE_TYPE_EXPRESS_MAIL,
            SERVICE_TYPE_INTL_PRIORITY_MAIL,
            SERVICE_TYPE_INTL_EXPRESS_MAIL
    };
    public static final StampsShipType[] domestic = new StampsShipType[] {
            SERVICE_TYPE_FIRST_CLASS,
            SERVICE_TYPE_MEDIA_MAIL,
            SERVICE_TYPE_PARCEL_SELECT,
            SERVICE_TYPE_PRIORITY_MAIL,
            SERVICE_TYPE_EXPRESS_MAIL
    };
    public static final StampsShipType[] international = new StampsShipType[] {
            SERVICE_TYPE_INTL_FIRST_CLASS,
            SERVICE_TYPE_INTL_PRIORITY_MAIL,
            SERVICE_TYPE_INTL_EXPRESS_MAIL
    };

    /**
     * Media Mail and First Class Package International are the only types in all that are left out
     * of this list.
     */
    public static final StampsShipType[] typesWithTrackingSupport = new StampsShipType[]{
            SERVICE_TYPE_FIRST_CLASS,
            SERVICE_TYPE_PRIORITY_MAIL,
            SERVICE_TYPE_INTL_PRIORITY_MAIL,
            SERVICE_TYPE_EXPRESS_MAIL,
            SERVICE_TYPE_INTL_EXPRESS_MAIL,
            SERVICE_TYPE_PARCEL_SELECT
    };

    private final String code;
    private final boolean isInternational;

    public StampsShipType(String name, String code) {
        this(name, code, false);
    }

    public StampsShipType(String name, String code, boolean isInternational) {
        this(name, code, new String[]{}, isInternational );
    }

    /**
     * Self-registration means any instance built later, even outside this class, also becomes
     * visible to getByCode and getType.
     */
    public StampsShipType(String name, String code, String[] aliases, boolean isInternational) {
        super(name, name, aliases, true);
        this.code = code;
        this.isInternational = isInternational;
        allDefinedTypes.add(this);
    }

    public String getCode() {
        return code;
    }

    public boolean isInternational() {
        return isInternational;
    }

    /**
     * Scans the registry in order and returns the first code match. For example, "US-PM" yields
     * SERVICE_TYPE_PRIORITY_MAIL and never SERVICE_TYPE_CUBIC. An unmatched code, including null,
     * throws IllegalArgumentException instead of returning null.
     */
    @NotNull
    public static StampsShipType getByCode( String code ) {
        for( StampsShipType each : allDefinedTypes ) {
            if( each.getCode().equals(code) ) {
                return each;
            }
        }
        throw new IllegalArgumentException( code + " is unknown service code. Please specify correct code" );
    }


    /**
     * Copies the registry into an array and matches against it with ShipType.getShipType. An
     * unknown result becomes null. The cast assumes a known result is one of the registered
     * entries passed in.
     */
    @Nullable
    public static StampsShipType getType(@NotNull DBString shipType) {
        ShipType r = getShipType(shipType, allDefinedTypes.toArray( new ShipType[allDefinedTypes.size()] ));
        if( r.isUnknown() ) {
            return null;
        } else {
            return (StampsShipType)r;
        }
    }
}
