/*
 * Defines eleven trade terms as shared option constants, each with a description and a short code.
 * Each instance registers itself in the static values list as it is constructed. The list can then
 * be searched by the "Description (CODE)" text built from each option.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TermsOfSaleOption extends Option {
  private static final long serialVersionUID = 1L;
  /**
   * Declared before the constants so the list exists when each constant's constructor adds itself;
   * moving it below them would leave it null at that point.
   */
  @NotNull
  public static OptionList values = new OptionList();
  @NotNull
  public static TermsOfSaleOption FREE_CARRIER = new TermsOfSaleOption("Free Carrier", "FCA");
  @NotNull
  public static TermsOfSaleOption FREE_ON_BOARD = new TermsOfSaleOption("Free On Board", "FOB");
  @NotNull
  public static TermsOfSaleOption CARRIAGE_INSURANCE_PAID = new TermsOfSaleOption("Carriage Insurance Paid", "CIP");
  @NotNull
  public static TermsOfSaleOption CARRIAGE_PAID_TO = new TermsOfSaleOption("Carriage Paid To", "CPT");
  @NotNull
  public static TermsOfSaleOption COST_AND_FREIGHT = new TermsOfSaleOption("Cost & Freight", "CFR");
  @NotNull
  public static TermsOfSaleOption COST_INSURANCE_FREIGHT = new TermsOfSaleOption("Cost, Insurance & Freight", "CIF");
  @NotNull
  public static TermsOfSaleOption EX_WORKS = new TermsOfSaleOption("Ex Works", "EXW");
  @NotNull
  public static TermsOfSaleOption DELIVERED_AT_PLACE = new TermsOfSaleOption("Delivered at Place", "DAP");
  @NotNull
  public static TermsOfSaleOption DELIVERED_AT_TERMINAL = new TermsOfSaleOption("Delivered at Terminal", "DAT");
  @NotNull
  public static TermsOfSaleOption DELIVERED_DUTY_UNPAID = new TermsOfSaleOption("Delivered Duty Unpaid", "DDU");
  @NotNull
  public static TermsOfSaleOption DELIVERED_DUTY_PAID = new TermsOfSaleOption("Delivered Duty Paid", "DDP");

  @Nullable
  public static TermsOfSaleOption getByFullName(@NotNull String fullNameToSearch) {
    for (Option v : values.array()) {
      // Builds, for example, "Free On Board (FOB)". The match is exact and case-sensitive, and a
      // non-matching string returns null.
      String fullName = String.format("%s (%s)", v.getDescription(), v.getCode());
      if (fullName.equals(fullNameToSearch)) {
        return (TermsOfSaleOption) v;
      }
    }
    return null;
  }

  /**
   * Package-private. Every instance, including any made later in this package, is added to values,
   * so lookups also search it.
   */
  TermsOfSaleOption(@NotNull String description, @NotNull String code) {
    super(description, code);
    values.add(this);
  }

}
