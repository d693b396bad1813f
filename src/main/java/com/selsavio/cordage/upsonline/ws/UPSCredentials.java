/*
 * Immutable username, password and access key triple, compared by value.
 */
package com.selsavio.cordage.upsonline.ws;

import org.jetbrains.annotations.Nullable;

public class UPSCredentials
{
  public final String username;
  public final String password;
  public final String accesskey;

  public UPSCredentials( String username, String password, String accesskey )
  {
    this.username = username;
    this.password = password;
    this.accesskey = accesskey;
  }

  @Override
  public boolean equals( @Nullable Object o )
  {
    if ( this == o )
      return true;
    if ( o == null || getClass() != o.getClass() )
      return false;

    UPSCredentials that = ( UPSCredentials )o;

    // All three fields must match; a null field in this object would throw NullPointerException
    // here.
    return accesskey.equals( that.accesskey ) && password.equals( that.password ) && username.equals( that.username );

  }

  @Override
  public int hashCode()
  {
    // Hashing only the username stays consistent with equals, since equal credentials always share
    // a username.
    return username.hashCode();
  }
}
