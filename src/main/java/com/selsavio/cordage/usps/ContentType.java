/*
 * Lists USPS content categories, each with a display description and an optional matching generic
 * content type. The description serves as the toString text, as the source of a space-free XML
 * value, as the list of database strings, and as the lookup key. Lookup also accepts the generic
 * type's string.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ContentType {
  DOCUMENTS ("Documents", com.selsavio.orders.ContentType.DOCUMENT),
  GIFT ("Gift", com.selsavio.orders.ContentType.GIFT),
  MERCHANDISE ("Merchandise", null),
  RETURNED_GOODS ("Returned Goods", null),
  SAMPLE ("Sample", com.selsavio.orders.ContentType.SAMPLE),
  HUMANITARIAN_DONATION ("Humanitarian Donation", null),
  DANGEROUS_GOODS ("Dangerous Goods", null),
  OTHER ("Other", null);

  @NotNull public final String desc;
  /**
   * Null for categories that have no generic counterpart, which getByDescription can then match
   * only by description.
   */
  @Nullable public final com.selsavio.orders.ContentType genericValue;

  ContentType(@NotNull String desc, @Nullable com.selsavio.orders.ContentType genericValue) {
    this.desc = desc;
    this.genericValue = genericValue;
  }

  @Override
  public @NotNull String toString() {
    return desc;
  }

  public @NotNull String toXMLValue() {
    // Strips every space, so "Returned Goods" becomes "ReturnedGoods" and "Gift" stays unchanged.
    return desc.replaceAll(" ", "");
  }

  public static @NotNull DBString[] toDBStrings() {
    ArrayList<DBString> dbStrings = new ArrayList<DBString>();
    for (ContentType each : values())
      dbStrings.add(DBString.of(each.desc));
    return dbStrings.toArray(new DBString[dbStrings.size()]);
  }

  /**
   * The match ignores case and the first constant in declaration order wins, so "gift" returns
   * GIFT. Unmatched text returns null.
   */
  public static @Nullable ContentType getByDescription(@NotNull String description) {
    for (ContentType each : values()) {
      if (each.desc.equalsIgnoreCase(description)
          || (each.genericValue != null && each.genericValue.getString().equalsIgnoreCase(description)))
        return each;
    }
    return null;
  }
}
