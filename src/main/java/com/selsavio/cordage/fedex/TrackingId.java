/*
 * Stores a FedEx tracking ID as four custom properties on an order box, with keys built from a
 * caller-supplied prefix. Values can be copied in from ship v15 or openship v7 tracking IDs and
 * turned back into either type. When no type is stored, the outgoing IDs fall back to the order's
 * tracking-ID type string and the box's effective tracking number.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.ship.v15.TrackingIdType;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps up a tracking ID, stored as custom properties of an order box.
 */
public class TrackingId {
	
	/**
	 * Every accessor reads and writes its value on this box.
	 */
	private OrderBox box;

	private CustomPropertyAccessor typeProperty;
	private CustomPropertyAccessor formIdProperty;
	private CustomPropertyAccessor uspsAppIdProperty;
	private CustomPropertyAccessor trackingNumberProperty;

	/**
	 * Each key is the prefix plus a fixed suffix; for example the prefix "P" gives the keys PTYPE,
	 * PFORMID, PUSPSAPPID and PTRACKNUM.
	 */
	public TrackingId(OrderBox box, String prefix) {
		this.box = box;
		typeProperty = new CustomPropertyAccessor(prefix + "TYPE");
		formIdProperty = new CustomPropertyAccessor(prefix + "FORMID");
		uspsAppIdProperty = new CustomPropertyAccessor(prefix + "USPSAPPID");
		trackingNumberProperty = new CustomPropertyAccessor(prefix + "TRACKNUM");
	}
	
	public void setTrackingIdType(String trackingIdType) {
		typeProperty.setValue(box, trackingIdType);
	}

	@Nullable
	public String getTrackingIdType() {
		return typeProperty.getValue(box);
	}

	public void setFormId(String formId) {
		formIdProperty.setValue(box, formId);
	}

	public String getFormId() {
		return formIdProperty.getValue(box);
	}

	public void setUspsApplicationId(String uspsAppId) {
		uspsAppIdProperty.setValue(box, uspsAppId);
	}

	public String getUspsApplicationId() {
		return uspsAppIdProperty.getValue(box);
	}

	public void setTrackingNumber(String trackingNumber) {
		trackingNumberProperty.setValue(box, trackingNumber);
	}
	
	public String getTrackingNumber() {
		return trackingNumberProperty.getValue(box);
	}
	
	/**
	 * Copies all four parts; the source's tracking-ID type must be non-null, since its value is
	 * read directly.
	 */
	public void setFrom(com.fedex.ws.ship.v15.TrackingId trackingId) {
		this.setTrackingIdType(trackingId.getTrackingIdType().getValue());
		this.setFormId(trackingId.getFormId());
		this.setUspsApplicationId(trackingId.getUspsApplicationId());
		this.setTrackingNumber(trackingId.getTrackingNumber());
	}
	
	public void setFrom(com.fedex.ws.openship.v7.TrackingId trackingId) {
		this.setTrackingIdType(trackingId.getTrackingIdType().getValue());
		this.setFormId(trackingId.getFormId());
		this.setUspsApplicationId(trackingId.getUspsApplicationId());
		this.setTrackingNumber(trackingId.getTrackingNumber());		
	}
	
	public String getRealTrackingNumber() {
		// For the FEDEX type the stored number is used as is; any other type, including none,
		// joins form ID, USPS application ID and tracking number in that order with an empty
		// separator.
		if ("FEDEX".equalsIgnoreCase(getTrackingIdType())) {
			return getTrackingNumber();
		} else {
			DBString formId = DBString.of(getFormId());
			DBString uspsAppId = DBString.of(getUspsApplicationId());
			DBString trackingNumber = DBString.of(getTrackingNumber());
			return formId.join(uspsAppId, "").join(trackingNumber, "").toString(null);
		}
	}

	/**
	 * Sets all four properties to null, after which getTrackingIdType returns null and the
	 * conversions use the fallback branch.
	 */
	public void cleanup() {
		setTrackingIdType(null);
		setFormId(null);
		setUspsApplicationId(null);
		setTrackingNumber(null);
	}

    public com.fedex.ws.ship.v15.TrackingId toTrackingId() {
        // A stored type means the four stored parts are sent back; it is read with fromValue,
        // which matches the getValue text saved by setFrom.
        if (getTrackingIdType() != null) {
            com.fedex.ws.ship.v15.TrackingId tid = new com.fedex.ws.ship.v15.TrackingId();
            tid.setTrackingIdType(getTrackingIdType() != null ?
                    TrackingIdType.fromValue(getTrackingIdType()) : null);
            tid.setFormId(getFormId());
            tid.setUspsApplicationId(getUspsApplicationId());
            tid.setTrackingNumber(getTrackingNumber());

            return tid;
        } else {
            com.fedex.ws.ship.v15.TrackingId tid = new com.fedex.ws.ship.v15.TrackingId();
            // In the fallback, the type comes from the order's setting through fromString, and
            // only the box's effective tracking number is set, with no form ID or USPS ID.
            tid.setTrackingIdType(TrackingIdType.fromString(new FedExOrder(box.getOrder()).getTrackingIdTypeString()));
            tid.setTrackingNumber(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString(null));

            return tid;
        }
    }

    public com.fedex.ws.openship.v7.TrackingId toOpenShipTrackingId() {
        // Same two branches as toTrackingId, but building the openship v7 types.
        if (getTrackingIdType() != null) {
            com.fedex.ws.openship.v7.TrackingId tid = new com.fedex.ws.openship.v7.TrackingId();
            tid.setTrackingIdType(getTrackingIdType() != null ?
                    com.fedex.ws.openship.v7.TrackingIdType.fromValue(getTrackingIdType()) : null);
            tid.setFormId(getFormId());
            tid.setUspsApplicationId(getUspsApplicationId());
            tid.setTrackingNumber(getTrackingNumber());

            return tid;
        } else {
            com.fedex.ws.openship.v7.TrackingId tid = new com.fedex.ws.openship.v7.TrackingId();
            tid.setTrackingIdType(com.fedex.ws.openship.v7.TrackingIdType.fromString(new FedExOrder(box.getOrder()).getTrackingIdTypeString()));
            tid.setTrackingNumber(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString(null));

            return tid;
        }
    }
}
