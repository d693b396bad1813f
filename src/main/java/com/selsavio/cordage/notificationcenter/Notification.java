/*
 * Holds one notification's name, optional sender object and optional user-info map in final
 * fields. The holder is built once and then only read. It compares by value, so observers and
 * tests can match notifications by name, sender and map.
 */
package com.selsavio.cordage.notificationcenter;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification { // start Notification
  
  protected final @Nullable Object object;
  protected final @NotNull String name;
  protected final @Nullable ImmutableMap<String, ?> userInfo;
  
  /**
   * Do not use this constructor directly.
   * @deprecated
   */
  @Deprecated 
  public Notification() {
    this.object = null;
    this.name = "";
    this.userInfo = null;
  }
  
  public Notification(@NotNull String aName, @Nullable Object anObject, @Nullable ImmutableMap<String, ?> aUserInfo) {
    this.name = aName;
    this.object = anObject;
    this.userInfo = aUserInfo;
  }
  
  /**
   * Copies the three references from the source, so both instances share the same sender object
   * and map.
   */
  public Notification(@NotNull Notification aNotification) {
    this.name = aNotification.name;
    this.object = aNotification.object;
    this.userInfo = aNotification.userInfo;
  }
  
  public @NotNull String getName() {
    return name;
  }
  
  public @Nullable Object getObject() {
    return object;
  }
  
  public @Nullable ImmutableMap<String,?> getUserInfo() {
    return userInfo;
  }
  
  @Override
  public String toString() {
    return String.format("Notification(%s, %s, %s)", name, object, userInfo);
  }
  
  /**
   * Returns true for every instance of this class.
   */
  public boolean isLocal() {
    return true;
  }
  
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    // The getClass check means an instance of a subclass never equals a plain Notification with
    // the same fields.
    if (o == null || getClass() != o.getClass()) return false;
    
    Notification that = (Notification) o;
    
    // The sender uses deepEquals, so array senders match by contents; name and map use null-safe
    // equality.
    return Objects.equal(name, that.name) &&
           java.util.Objects.deepEquals(object, that.object) &&
           Objects.equal(userInfo, that.userInfo);
  }
  
  @Override
  public int hashCode() {
    // Example: with a null sender and a null map, result goes 0, then name.hashCode(), then 31 *
    // name.hashCode().
    int result = object != null ? object.hashCode() : 0;
    result = 31 * result + name.hashCode();
    result = 31 * result + (userInfo != null ? userInfo.hashCode() : 0);
    return result;
  }
  
} // end Notification
