/*
 * Defines a fixed set of shipping service constants, each pairing a display name with a service
 * identifier and an international flag. The static match method finds a constant from an incoming
 * string by name, identifier or alias, walking the all array and returning the first hit. The
 * other arrays group the constants, and the is…Type methods test membership in those groups.
 * Static fields initialize in textual order, so any new group array must be declared after every
 * constant it lists, or it will hold nulls.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.orders.ShipType;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The types of shipment that Endicia supports, with matching from a string.
 */
public class EndiciaShipType extends ShipType {

    /**
     * The alias lets match accept "Express" as well as the name and identifier; match checks
     * EXPRESS_MAIL before EXPRESS_MAIL_INTL in all.
     */
    public static EndiciaShipType EXPRESS_MAIL = new EndiciaShipType("Priority Mail Express", "PriorityExpress", false).setIdentifierAlias("Express");
    public static EndiciaShipType FIRST_CLASS_MAIL = new EndiciaShipType("First Class Mail", "First", false);
    public static EndiciaShipType LIBRARY_MAIL = new EndiciaShipType("Library Mail", "LibraryMail", false);
    public static EndiciaShipType MEDIA_MAIL = new EndiciaShipType("Media Mail", "MediaMail", false);
    public static EndiciaShipType PARCEL_SELECT = new EndiciaShipType("Parcel Select", "ParcelSelect", false);
    public static EndiciaShipType PRIORITY_MAIL = new EndiciaShipType("Priority Mail", "Priority", false);
    public static EndiciaShipType CRITICAL_MAIL = new EndiciaShipType("Critical Mail", "CriticalMail", false);
    /**
     * Shares the identifier "Priority" with PRIORITY_MAIL, which comes earlier in all, so
     * match("Priority") returns PRIORITY_MAIL; only the name "Flat Rate Select" resolves to this
     * constant.
     */
    public static EndiciaShipType FLAT_RATE_SELECT = new EndiciaShipType("Flat Rate Select", "Priority", false);

    // International Shipping options.

    public static EndiciaShipType EXPRESS_MAIL_INTL = new EndiciaShipType("Priority Mail Express International", "PriorityMailExpressInternational", true);
    public static EndiciaShipType PRIORITY_MAIL_INTL = new EndiciaShipType("Priority Mail International", "PriorityMailInternational", true);
    public static EndiciaShipType FIRST_CLASS_PACKAGE_INTL_SERVICE = new EndiciaShipType("First Class Mail International", "FirstClassPackageInternationalService", true);
    public static EndiciaShipType GLOBAL_EXPRESS_INTL_SERVICE = new EndiciaShipType("Global Express Guaranteed", "GXG", true);


    // Consolidator International Shipping options.

    public static EndiciaShipType PRIORITY_AIRMAIL_INTL_SERVICE = new EndiciaShipType("International Priority Airmail", "IPA", true);
    public static EndiciaShipType SURFACE_AIR_LIFT_INTL_SERVICE = new EndiciaShipType("International Surface Air Lift", "ISAL", true);
    public static EndiciaShipType CONSOLIDATOR_INTL_SERVICE = new EndiciaShipType("Consolidator International", "CONSINTL", true);
    public static EndiciaShipType CONSOLIDATOR_EPACKET = new EndiciaShipType("ePacket", "CommercialePacket", true);
    /**
     * Its name "Priority" equals PRIORITY_MAIL's identifier, and its identifier "IPA" equals that
     * of PRIORITY_AIRMAIL_INTL_SERVICE; both entries come earlier in all, so match returns them
     * for these strings.
     */
    public static EndiciaShipType APC_PRIORITY_AIRMAIL_INTL_SERVICE = new EndiciaShipType("Priority", "IPA", true);
    /**
     * Shares the identifier "CONSINTL" with CONSOLIDATOR_INTL_SERVICE, which match finds first;
     * the name "Priority w/ DelCon" is unique to this constant.
     */
    public static EndiciaShipType APC_PRIORITY_WDEL_CON_INTL_SERVICE = new EndiciaShipType("Priority w/ DelCon", "CONSINTL", true);
    // This list is used to match the incoming shipType code String to a shipping type
    public static EndiciaShipType[] all = new EndiciaShipType[]{
            CRITICAL_MAIL, FIRST_CLASS_MAIL, LIBRARY_MAIL, MEDIA_MAIL,
            PARCEL_SELECT, PRIORITY_MAIL, EXPRESS_MAIL, FIRST_CLASS_PACKAGE_INTL_SERVICE,
            GLOBAL_EXPRESS_INTL_SERVICE, PRIORITY_MAIL_INTL, EXPRESS_MAIL_INTL,
            PRIORITY_AIRMAIL_INTL_SERVICE, SURFACE_AIR_LIFT_INTL_SERVICE,
            CONSOLIDATOR_INTL_SERVICE, CONSOLIDATOR_EPACKET,
            FLAT_RATE_SELECT, APC_PRIORITY_AIRMAIL_INTL_SERVICE, APC_PRIORITY_WDEL_CON_INTL_SERVICE
    };

    public static EndiciaShipType[] domesticTypes = new EndiciaShipType[]{
            CRITICAL_MAIL, FIRST_CLASS_MAIL, LIBRARY_MAIL, MEDIA_MAIL,
            PARCEL_SELECT, PRIORITY_MAIL, EXPRESS_MAIL
    };

    public static EndiciaShipType[] internationalTypes = new EndiciaShipType[]{FIRST_CLASS_PACKAGE_INTL_SERVICE, GLOBAL_EXPRESS_INTL_SERVICE,
            PRIORITY_MAIL_INTL, EXPRESS_MAIL_INTL};
    /**
     * Together with apcTypes, this array decides isConsolidatorNoPostageType.
     */
    public static EndiciaShipType[] consolidatorTypes = new EndiciaShipType[]{PRIORITY_AIRMAIL_INTL_SERVICE, SURFACE_AIR_LIFT_INTL_SERVICE,
            CONSOLIDATOR_INTL_SERVICE, CONSOLIDATOR_EPACKET};

    // APC Priority Shipping options.
    public static EndiciaShipType[] apcTypes = new EndiciaShipType[]{APC_PRIORITY_AIRMAIL_INTL_SERVICE,
            APC_PRIORITY_WDEL_CON_INTL_SERVICE};
    /**
     * Service code that match compares against, ignoring case.
     */
    public final String identifier;
    public final boolean international;
    /**
     * Empty by default; match skips an empty alias, so only EXPRESS_MAIL answers to an alias.
     */
    @NotNull
    public String identifierAlias = "";

    /**
     * Private, so the static constants are the only instances.
     */
    private EndiciaShipType(@NotNull String name, @NotNull String identifier, boolean international) {
        super(name);
        this.identifier = identifier;
        this.international = international;
    }

    /**
     * Returns this so the call can be chained inside a static field initializer; it changes a
     * shared constant, so calling it later affects every user of that constant.
     */
    public EndiciaShipType setIdentifierAlias(String identifierAlias) {
        this.identifierAlias = identifierAlias;
        return this;
    }

    /**
     * Compares the string case-insensitively with each constant's name string, identifier and
     * non-empty alias, in the order of all, and returns the first match or null. A null input
     * matches nothing, because equalsIgnoreCase(null) is false. Example: "priority" matches
     * PRIORITY_MAIL's identifier before any later entry is checked.
     */
    @Nullable
    public static EndiciaShipType match(String type) {
        for (EndiciaShipType st : all) {
            if (st.getName().toString().equalsIgnoreCase(type) ||
                    st.identifier.equalsIgnoreCase(type) ||
                    (!st.identifierAlias.isEmpty() && st.identifierAlias.equalsIgnoreCase(type))) {
                return st;
            }
        }
        return null;
    }

    /**
     * True for members of consolidatorTypes or apcTypes.
     */
    public boolean isConsolidatorNoPostageType() {
        return Arrays.asList(consolidatorTypes).contains(this) ||
                Arrays.asList(apcTypes).contains(this);
    }

    public boolean isNonPresortedSortType() {
        return Arrays.asList(NON_PRESORTED_TYPES).contains(this);
    }

    public boolean isSinglePieceSortType() {
        return Arrays.asList(SINGLE_PIECE_TYPES).contains(this);
    }

    /**
     * Backs isNonPresortedSortType; it is declared after the methods, but it still initializes
     * after the constants it lists.
     */
    public static EndiciaShipType[] NON_PRESORTED_TYPES = new EndiciaShipType[]{FIRST_CLASS_MAIL, PARCEL_SELECT, PRIORITY_MAIL, EXPRESS_MAIL};
    /**
     * Backs isSinglePieceSortType.
     */
    public static EndiciaShipType[] SINGLE_PIECE_TYPES = new EndiciaShipType[]{LIBRARY_MAIL, MEDIA_MAIL};
    // These are the endicia ship types that support tracking. Media mail is excluded.
    public static EndiciaShipType[] typesWithTrackingSupport = new EndiciaShipType[]{CRITICAL_MAIL, FIRST_CLASS_MAIL, LIBRARY_MAIL, PARCEL_SELECT,
            PRIORITY_MAIL, EXPRESS_MAIL, FIRST_CLASS_PACKAGE_INTL_SERVICE, GLOBAL_EXPRESS_INTL_SERVICE, PRIORITY_MAIL_INTL, EXPRESS_MAIL_INTL,
            PRIORITY_AIRMAIL_INTL_SERVICE, SURFACE_AIR_LIFT_INTL_SERVICE, CONSOLIDATOR_INTL_SERVICE, CONSOLIDATOR_EPACKET, FLAT_RATE_SELECT};
}
