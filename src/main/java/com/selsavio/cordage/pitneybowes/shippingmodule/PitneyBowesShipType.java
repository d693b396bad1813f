/*
 * Defines a fixed set of USPS shipping services, each pairing a ShipType display name with a
 * ServiceCode and a domestic/international flag. The constructor is private, so the static
 * constants are the only instances. The arrays group them for listing, and match turns
 * user-supplied text into one of the entries in all. Special-service lookup is delegated to
 * PitneyBowesShipSpecialServiceType, with the instance itself passed as the key.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.pitneybowes.types.ServiceCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents USPS International or Domestic shipment information.
 */
public class PitneyBowesShipType extends ShipType {
  public static PitneyBowesShipType FIRST_CLASS_MAIL = new PitneyBowesShipType("First Class Mail", ServiceCode.FCM, false);
  public static PitneyBowesShipType STANDARD_POST = new PitneyBowesShipType("Standard Post", ServiceCode.STDPOST, false);

  public static PitneyBowesShipType EXPRESS_MAIL = new PitneyBowesShipType("Priority Mail Express", ServiceCode.EM, false);
  public static PitneyBowesShipType PARCEL_SELECT = new PitneyBowesShipType("Parcel Select", ServiceCode.PRCLSEL, false);
  public static PitneyBowesShipType PRIORITY_MAIL = new PitneyBowesShipType("Priority Mail", ServiceCode.PM, false);
  public static PitneyBowesShipType LIBRARY_MAIL = new PitneyBowesShipType("Library Mail", ServiceCode.LIB,false);
  public static PitneyBowesShipType MEDIA_MAIL = new PitneyBowesShipType("Media Mail", ServiceCode.MEDIA,  false);

  public static PitneyBowesShipType EXPRESS_MAIL_INTL = new PitneyBowesShipType("Priority Mail Express International", ServiceCode.EMI, true);
  public static PitneyBowesShipType PRIORITY_MAIL_INTL = new PitneyBowesShipType("Priority Mail International", ServiceCode.PMI, true);
  public static PitneyBowesShipType FIRST_CLASS_MAIL_INTL_SERVICE = new PitneyBowesShipType("First Class Mail International", ServiceCode.FCMI, true);
  public static PitneyBowesShipType FIRST_CLASS_PACKAGE_INTL_SERVICE = new PitneyBowesShipType("First Class International Package", ServiceCode.FCPIS,  true);

  /**
   * Order matters here: match scans this array front to back and returns the first hit, so text
   * shared by two entries resolves to the earlier one.
   */
  public static PitneyBowesShipType[] all = {
          // Domestic Types
          STANDARD_POST,
          FIRST_CLASS_MAIL,
          PARCEL_SELECT,
          PRIORITY_MAIL,
          LIBRARY_MAIL,
          MEDIA_MAIL,
          EXPRESS_MAIL,
          
          // International Types
          FIRST_CLASS_PACKAGE_INTL_SERVICE,
          PRIORITY_MAIL_INTL,
          EXPRESS_MAIL_INTL,
  };
  
  public static PitneyBowesShipType[] domesticTypes = {
	  	  FIRST_CLASS_MAIL,
          PARCEL_SELECT,
          PRIORITY_MAIL,
          LIBRARY_MAIL,
          MEDIA_MAIL,
          EXPRESS_MAIL
  };
  
  public static PitneyBowesShipType[] internationalTypes = {
          // International Types
          FIRST_CLASS_PACKAGE_INTL_SERVICE,
          PRIORITY_MAIL_INTL,
          EXPRESS_MAIL_INTL,
  };

  @NotNull public final ServiceCode identifier;

  /**
   * Starts empty and can be set after construction; match skips it while empty, so an empty query
   * never matches through an unset alias.
   */
  @NotNull public String identifierAlias = "";
  public final boolean international;

  /**
   * Private, so instances come only from the static constants above, and each identifier is fixed
   * once built.
   */
  private PitneyBowesShipType(@NotNull String name, @NotNull ServiceCode identifier, boolean international) {
    super(name);
    this.identifier = identifier;
    this.international = international;
  }

  @Nullable
  public static PitneyBowesShipType match(@NotNull String type) {
    // Each candidate is compared case-insensitively against its display name, then its ServiceCode
    // constant name, then its alias; for example "pm" and "priority mail" both yield
    // PRIORITY_MAIL.
    for (PitneyBowesShipType st : PitneyBowesShipType.all) { // handle regular name/id's
        if (
           st.getName().toString().equalsIgnoreCase(type)
        || st.identifier.name().equalsIgnoreCase(type)
        || (!st.identifierAlias.isEmpty() && st.identifierAlias.equalsIgnoreCase(type))) {
        return st;
      }
    }
    // Null means the text matched no entry of all, so callers must handle that case.
    return null;
  }

  @NotNull
  public ImmutableList<PitneyBowesShipSpecialServiceType> getSupportedSpecialServiceTypes(boolean restrictedDelivery) {
    // Passes this instance and the restricted-delivery flag through unchanged, so the list
    // contents are decided entirely by that static method.
    return PitneyBowesShipSpecialServiceType.getSupportedSpecialServiceTypes(this, restrictedDelivery);
  }
}
