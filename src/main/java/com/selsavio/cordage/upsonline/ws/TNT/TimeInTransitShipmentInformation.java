/*
 * Holds one UPS service's arrival estimate as plain strings, filled from a parsed time-in-transit
 * reply, and renders it as a short ship-time text. The service description is kept as a DBString
 * so it can be matched against ship type names.
 */
package com.selsavio.cordage.upsonline.ws.TNT;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class TimeInTransitShipmentInformation
{
  private DBString upsShipTypeName;
  private String numberOfBusinessTransitDays;
  private String date;
  private String time;
  private String dayOfWeek;

  /**
   * A day count of "1" gives "1 Day" and "3" gives "3 Days". A non-empty time is appended after a
   * comma only when a day count exists. Without a day count the result wraps null, even if a time
   * is present.
   */
  public @NotNull DBString whatisTheShipTime()
  {
    String ret = null;
    if ( numberOfBusinessTransitDays != null && !numberOfBusinessTransitDays.isEmpty() )
    {
      if ( numberOfBusinessTransitDays.equals( "1" ) )
      {
        ret = "1 Day";
      }
      else
      {
        ret = numberOfBusinessTransitDays + " Days";
      }
    }
    if ( ret != null && !ret.isEmpty() && time != null && !time.isEmpty() )
    {
      ret += ", " + time;
    }
    return DBString.of( ret );
  }

  public DBString getShipType()
  {
    return upsShipTypeName;
  }

  /**
   * Wraps the UPS service description, which is later compared against ship type names when
   * merging ship times into rates.
   */
  public void setShipType( String value )
  {
    this.upsShipTypeName = DBString.of( value );
  }

  public String getNumberOfBusinessTransitDays()
  {
    return numberOfBusinessTransitDays;
  }

  public void setNumberOfBusinessTransitDays( String value )
  {
    this.numberOfBusinessTransitDays = value;
  }

  public String getDate()
  {
    return date;
  }

  public void setDate( String value )
  {
    this.date = value;
  }

  public String getTime()
  {
    return time;
  }

  public void setTime( String value )
  {
    this.time = value;
  }

  public String getDayOfWeek()
  {
    return dayOfWeek;
  }

  public void setDayOfWeek( String value )
  {
    this.dayOfWeek = value;
  }
}
