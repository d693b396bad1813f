package com.selsavio.cordage.usps;

import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Groups the TrackInfo entries of a response by tracking number and keeps the order in which each
 * number first appears.
 */
public class TrackResponse {

  private XMLResponseDocument xml;
  private XMLResponseSubDocument trackResponseTag;
  private @NotNull LinkedHashMap<String, PackageTrackingInfo> perTrackingNumberInfo = new LinkedHashMap<String, PackageTrackingInfo>();

  public TrackResponse(XMLResponseDocument xml) {
    this.xml = xml;
    // Expects a TrackResponse element; if it is absent, this throws
    // ArrayIndexOutOfBoundsException.
    trackResponseTag = xml.getSubList("TrackResponse")[0];

    // perTrackingNumberInfo is a map that we will fill by doing something to look like a map-reduce job.
    // Each TrackInfo will make a TrackingEventTemplate, then each TrackingEventTemplate will be attached to a pending PackageTrackingInfo.

    XMLResponseSubDocument[] trackInfoXmls = trackResponseTag.getSubList("TrackInfo");
    Logger.getLogger("trace").info("Events count from response " + trackInfoXmls.length);
    for (int i = 0; i < trackInfoXmls.length; i++) {
      TrackInfo trackInfo = new TrackInfo(trackInfoXmls[i]);
      // Catch the error case, where no trackTemplate data can be parsed. It just becomes a special string.
      PackageTrackingInfo trackingNumberInfo = null;
      // Entries that share an ID reuse one PackageTrackingInfo, so several events collect under
      // one number.
      if (perTrackingNumberInfo.containsKey(trackInfo.getId())) {
        trackingNumberInfo = perTrackingNumberInfo.get(trackInfo.getId());
      } else {
        trackingNumberInfo = new PackageTrackingInfo();
        trackingNumberInfo.setTrackingNumber(DBString.of(trackInfo.getId()));
        perTrackingNumberInfo.put(trackInfo.getId(), trackingNumberInfo);
      }
      if (trackInfo.isError()) {
        // An error entry adds only its description and no tracking event.
        trackingNumberInfo.setSingleParagraphInformation(trackInfo.getErrorDescription());
      } else {
        trackingNumberInfo.addTrackingEventTemplate(trackInfo.toTrackingEventTemplate());
      }
    }
  }

  public XMLResponseDocument getXml() {
    return xml;
  }

  /**
   * Returns the live map, not a copy, so changes made by callers show up here.
   */
  public Map<String, PackageTrackingInfo> getPerTrackingNumberInfo() {
    return perTrackingNumberInfo;
  }
}
