/*
 * Models a shipping method as a name, a display name with the ® and ℠ marks removed, aliases and a
 * known flag. It can also hold an optional OrderChange. Every equals overload ends in the String
 * overload, which trims the argument and compares it to the trimmed name and then to each alias,
 * ignoring case. Static helpers build types from plain names and look a name up in a type array,
 * falling back to an unknown type. They also list display strings and return new arrays with types
 * appended.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShipType {
  private DBString name;
  @NotNull
  private DBString displayName = DBString.of();
  /**
   * Matched against the trimmed argument without being trimmed themselves; the two-argument
   * constructors set this to an empty array.
   */
  private String[] aliases;
  private boolean isKnown = true;
  private OrderChange orderChange = null;

  public ShipType(DBString name, @NotNull DBString displayName, String[] aliases,boolean isKnown) {
    this.name = name;
    // Only a set display name is cleaned, so "Ground®" is stored as "Ground"; an unset one is kept
    // as given.
    if(displayName.isSet()) {
      this.displayName = (DBString.of(displayName.toString().replaceAll("®|℠", "")));
    } else {
      this.displayName = displayName;
    }
    this.isKnown = isKnown;
    this.aliases = aliases;
  }

  public ShipType(DBString name, @NotNull DBString displayName, boolean isKnown ) {
    this(name, displayName, new String[0], isKnown);
  }

  public ShipType(String name, String displayName, boolean isKnown ) {
    this(DBString.of(name), DBString.of(displayName), isKnown);
  }

  public ShipType(String name, String displayName, String[] aliases, boolean isKnown ) {
    this(DBString.of(name), DBString.of(displayName), aliases, isKnown);
  }

  /**
   * Uses the one string as both name and display name, with no aliases, marked known.
   */
  public ShipType(String name) {
    this(name, name, true);
  }

  public DBString getName() {
    return this.name;
  }

  @NotNull
  public DBString getDisplayName() {
    return this.displayName;
  }

  @Deprecated
  @NotNull
  public static ShipType[] stringsToShipTypes(@NotNull String[] shipTypeNames) {
    ShipType[] types = new ShipType[shipTypeNames.length];

    for(int i = 0; i < shipTypeNames.length; ++i) {
      types[i] = new ShipType(shipTypeNames[i]);
    }

    return types;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    // Each listed type is reduced to its toString, so a ShipType argument is compared by its name
    // text.
    if(another == null)  {
      return false;
    } else if (another instanceof ShipType || another instanceof DBString || another instanceof String) {
      return this.equals(another.toString());
    } else {
      return super.equals(another);
    }
  }

  /**
   * A constant hash keeps hashing consistent with equals, which treats any trimmed,
   * case-insensitive name or alias match as equal.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public boolean equals(@Nullable ShipType another) {
    // A null other name gives false when this name is set. When this name is null, the String
    // overload returns false.
    return another != null && (another.getName() != null || this.name == null) ? this.equals(another.getName().toString()) : false;
  }

  public boolean equals(@NotNull DBString name) {
    return this.equals(name.toString());
  }

  /**
   * Returns false when either name is null. For example, " ground " matches a type named "Ground",
   * and it also matches a type whose aliases contain "GROUND".
   */
  public boolean equals(@Nullable String name) {
    if(name !=null && this.name != null) {
      name = name.trim();
      if(this.getName().toString("").trim().equalsIgnoreCase(name)) {
        return true;
      } else {
       for (String alias: aliases) {
         if(name.equalsIgnoreCase(alias)) {
           return true;
         }
       }
       return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns this so the call can be chained onto construction.
   */
  public ShipType setOrderChange(OrderChange change) {
    this.orderChange = change;
    return this;
  }

  public OrderChange getOrderChange() {
    return this.orderChange;
  }

  public boolean hasOrderChange() {
    return this.getOrderChange() != null;
  }

  public boolean isUnknown() {
    return !this.isKnown();
  }

  public boolean isKnown() {
    return this.isKnown;
  }

  public boolean isFedExGround() {
    return false;
  }

  @NotNull
  public static String[] toDisplayStrings(@NotNull ShipType[] shipTypes) {
    ArrayList<String> shipTypeNames = new ArrayList<String>();
    for(ShipType shipType: shipTypes) {
      shipTypeNames.add(shipType.getDisplayName().toString());
    }
    return shipTypeNames.toArray(new String[0]);
  }

  @NotNull
  public static ShipType unknownWithName(@NotNull DBString name) {
    return new ShipType(name, name, false);
  }

  @NotNull
  public static ShipType getShipType(@NotNull DBString name, @NotNull ShipType[] shipTypes) {
    return (ShipType) CoreUtil.matchOrDefault(shipTypes, name.toString(""), unknownWithName(name));
  }

  @Override
  @Nullable
  public String toString() {
    return this.name.toString();
  }

  @NotNull
  public static ShipType[] join(@NotNull ShipType[] types, @NotNull ShipType tail) {
    ArrayList<ShipType> result= new ArrayList<ShipType>(Arrays.asList(types));
    result.add(tail);
    return result.toArray(new ShipType[0]);
  }

  @NotNull
  public static ShipType[] join(@NotNull ShipType[] types, @NotNull ShipType[] tail) {
    ArrayList<ShipType> result= new ArrayList<ShipType>(Arrays.asList(types));
    ArrayList<ShipType> tailList = new ArrayList<ShipType>(Arrays.asList(tail));
    result.addAll(tailList);
    return result.toArray(new ShipType[0]);
  }

  @NotNull
  public static ShipType[] joinAll(@NotNull ShipType[] types, @NotNull ShipType ... tail) {
    ArrayList<ShipType> result= new ArrayList<ShipType>(Arrays.asList(types));
    for(ShipType st: tail) {
      result.add(st);
    }
    return result.toArray(new ShipType[0]);
  }

}
