/*
 * Enumerates FedEx packaging codes. Each constant keeps its raw code in packagingTypeName, and a
 * display name that ShipService.getHumanReadable derives from that code when the constant is
 * built. toString returns the display name. Three static arrays group the constants into the
 * subsets a ship type may allow.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.fedex.ws.ShipService;

import org.jetbrains.annotations.NotNull;

/**
 * only for FedEx, package type available
 */
public enum FedExPackageType {
  YOUR_PACKAGING("YOUR_PACKAGING"),
  FEDEX_BOX("FEDEX_BOX"),
  FEDEX_ENVELOPE("FEDEX_ENVELOPE"),
  FEDEX_PAK("FEDEX_PAK"),
  FEDEX_TUBE("FEDEX_TUBE"),
  FEDEX_SMALL_BOX("FEDEX_SMALL_BOX"),
  FEDEX_MEDIUM_BOX("FEDEX_MEDIUM_BOX"),
  FEDEX_LARGE_BOX("FEDEX_LARGE_BOX"),
  FEDEX_EXTRA_LARGE_BOX("FEDEX_EXTRA_LARGE_BOX"),
  FEDEX_10KG_BOX("FEDEX_10KG_BOX"),
  FEDEX_25KG_BOX("FEDEX_25KG_BOX");

  public static final FedExPackageType[] YOUR_PACKAGING_ONLY = new FedExPackageType[]{
    YOUR_PACKAGING
  };

  /**
   * Nine codes: every constant except FEDEX_10KG_BOX and FEDEX_25KG_BOX.
   */
  public static final FedExPackageType[] STANDARD = new FedExPackageType[]{
    YOUR_PACKAGING,
    FEDEX_BOX,
    FEDEX_ENVELOPE,
    FEDEX_PAK,
    FEDEX_TUBE,
    FEDEX_SMALL_BOX,
    FEDEX_MEDIUM_BOX,
    FEDEX_LARGE_BOX,
    FEDEX_EXTRA_LARGE_BOX
  };

  /**
   * All eleven constants; of the three subsets, only this one includes the 10 kg and 25 kg boxes.
   */
  public static final FedExPackageType[] INTERNATIONAL_PRIORITY = new FedExPackageType[]{
    YOUR_PACKAGING,
    FEDEX_BOX,
    FEDEX_ENVELOPE,
    FEDEX_PAK,
    FEDEX_TUBE,
    FEDEX_SMALL_BOX,
    FEDEX_MEDIUM_BOX,
    FEDEX_LARGE_BOX,
    FEDEX_EXTRA_LARGE_BOX,
    FEDEX_10KG_BOX,
    FEDEX_25KG_BOX,
  };


  public String packagingTypeName;
  public String name; // potentially readable

  FedExPackageType(@NotNull final String packagingTypeName) {
    this.packagingTypeName = packagingTypeName;
    name = ShipService.getHumanReadable(packagingTypeName);
  }

  /**
   * Code that needs the value to send must read packagingTypeName, since this returns the readable
   * name rather than the raw code.
   */
  @Override
  public String toString() {
    return name;
  }
}
