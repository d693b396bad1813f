/*
 * Wraps one tracking entry of an XML tracking response. It exposes the entry's id, plus either its
 * summary event fields or its error description. It can turn a summary into a tracking event
 * template.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.tracking.Address;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import org.jetbrains.annotations.NotNull;

public class TrackInfo {

  private XMLResponseSubDocument xml;

  private XMLResponseSubDocument trackSummary;
  private XMLResponseSubDocument error;

  public TrackInfo(@NotNull XMLResponseSubDocument xml) {
    this.xml = xml;

    XMLResponseSubDocument[] search;
    search = xml.getSubList("TrackSummary");
    // A summary is kept only when exactly one TrackSummary child exists; zero or several leave it
    // null.
    if (search.length == 1) trackSummary = search[0];

    // Error is searched only when no summary was kept, so the two are never both set; it too needs
    // exactly one Error child.
    if (trackSummary == null) {
      search = xml.getSubList("Error");
      if (search.length == 1) error = search[0];
    }
  }

  public boolean isError() {
    return error != null;
  }

  // Values that are the same between error and success

  public String getId() {
    // Uses the first value of the ID attribute, present in both error and success entries.
    return xml.getAttributeList("@ID")[0].toString();
  }

  // Success-specific values

  public String getTime() {
    return trackSummary.getOne("EventTime").toString();  // It is hopefully safe to assume 1:1
  }

  public String getDate() {
    return trackSummary.getOne("EventDate").toString();
  }

  public String getEvent() {
    return trackSummary.getOne("Event").toString();
  }

  public DBString getCity() {
    return trackSummary.getOne("EventCity");
  }

  public DBString getStateAbbreviation() {
    return trackSummary.getOne("EventState");
  }

  public DBString getZip() {
    return trackSummary.getOne("EventZIPCode");
  }

  public DBString getCountry() {
    return trackSummary.getOne("EventCountry");
  }

  // Built trackingEventTemplate

  public TrackingEvent toTrackingEventTemplate() {
    // Builds the event from summary fields only, so it reads the summary and must not be used on
    // an error entry.
    TrackingEvent t = new TrackingEvent();
    t.setStatus(getEvent());
    final Address address = new Address();
    address.setCity(getCity());
    address.setCountry(getCountry());
    address.setState(getStateAbbreviation());
    address.setPostCode(getZip());
    // The address is stored in its string form, built from city, country, state and postal code.
    t.setAddress(address.toString());
    t.setDate(getFullDate());
    return t;
  }

  // Error-specific values

  public DBString getErrorDescription() {
    return error.getOne("Description");
  }

  private String getFullDate() {
    // Date first, then a single space, then the time.
    return getDate() + " " + getTime();
  }
}
