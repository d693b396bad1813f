/*
 * Lists mailpiece shapes, each pairing a display name with the ParcelType code sent for it.
 * toString gives the display name, getCode the constant name, and match maps stored text back to a
 * shape.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.pitneybowes.types.ParcelType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PitneyBowesMailpieceShape {
  Package("Package", ParcelType.PKG),

  Letter("Letter", ParcelType.LTR),

  LargeEnvelope("Large Envelope", ParcelType.LGENV),

  LargePackage("Large Package", ParcelType.LP),

  FlatRateEnvelope("Flat Rate Envelope", ParcelType.FRE),

  SmallFlatRateBox("Small Flat Rate Box", ParcelType.SFRB),

  LargeFlatRateBox("Large Flat Rate Box", ParcelType.LFRB),

  MilitaryLargeFlatRate("Military Large Flat Rate", ParcelType.MLFRB),

  PaddedFlatRateEnvelope("Padded Flat Rate Envelope", ParcelType.PFRENV),

  LegalFlatRateEnvelope("Legal Flat Rate Envelope", ParcelType.LGLFRENV),

  RegionalBoxA("Regional Box A", ParcelType.RBA),

  RegionalBoxB("Regional Box B", ParcelType.RBB),

  FlatRateBox("Flat Rate Box", ParcelType.FRB),

  VeryLargePackage("Very Large Package", ParcelType.VLP);

  @NotNull
  public final String typeName;
  @NotNull
  public final ParcelType identifier;

  PitneyBowesMailpieceShape(@NotNull String name, @NotNull ParcelType identifier) {
    this.typeName = name;
    this.identifier = identifier;
  }

  @Nullable
  public static PitneyBowesMailpieceShape match(@Nullable String type) {
    if (type == null) {
      return null;
    } else {
      for (PitneyBowesMailpieceShape st : PitneyBowesMailpieceShape.values()) {
        if (st.typeName.equalsIgnoreCase(type)) {
          return st;
        }
      }
    }
    return null;
  }

  @NotNull
  public String getCode() {
    return super.toString(); // the constant name, since toString() returns typeName
  }

  @Override
  @NotNull
  public String toString() {
    return typeName;
  }
}
