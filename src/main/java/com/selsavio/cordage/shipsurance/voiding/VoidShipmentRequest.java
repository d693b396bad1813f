/*
 * Builds the form fields for voiding a recorded shipment, posts them to the void service page
 * under the environment's base URL and wraps the reply in a Response. Credentials and the source
 * id come from the Environment held by Request, so setEnvironment must be called before send, or
 * getEnvironment throws. The void reason is shipment cancelled until one of the setters replaces
 * it.
 */
package com.selsavio.cordage.shipsurance.voiding;

import com.selsavio.cordage.shipsurance.ws.Request;
import com.selsavio.cordage.shipsurance.ws.Response;
import com.selsavio.cordage.util.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class VoidShipmentRequest extends Request {
  private static final Logger trace = Logger.getLogger("trace");

	private static final String SERVICE_PAGE = "dsi_voidRecordShipment.aspx";

  /**
   * Each reason carries the numeric code sent as extRSVoidReasonId: SHIPMENT_CANCELLED sends "1"
   * and DATA_ENTRY_ERROR sends "2".
   */
  public static enum VoidReason {
    SHIPMENT_CANCELLED("1"),
    DATA_ENTRY_ERROR("2");

    private String code;
    private VoidReason(String code) {
      this.code = code;
    }
    public String getCode() {
      return code;
    }
    /**
     * Parses the string code, so DATA_ENTRY_ERROR yields 2.
     */
    public int getCodeInt() {
      return Integer.parseInt(getCode());
    }
  }

  private String recordedShipmentId;
  private VoidReason voidReason = VoidReason.SHIPMENT_CANCELLED;

  public String getRecordedShipmentId() {
    return recordedShipmentId;
  }

  public @NotNull
  VoidShipmentRequest setRecordedShipmentId(String recordedShipmentId) {
    this.recordedShipmentId = recordedShipmentId;
    return this;
  }

  public void setVoidReason(VoidReason voidReason) {
    this.voidReason = voidReason;
  }

  public VoidReason getVoidReason() {
    return voidReason;
  }

  public void setShipmentCancelledReason() {
    setVoidReason(VoidReason.SHIPMENT_CANCELLED);
  }

  public void setDataEntryErrorReason() {
    setVoidReason(VoidReason.DATA_ENTRY_ERROR);
  }

	/**
	 * Any unset value, such as a recorded shipment id never given, is stored as a null entry, and
	 * a null void reason throws NullPointerException at the last put.
	 */
	private Map<String, String> keyValuePairs() {
		HashMap <String, String> ret = new HashMap<String, String>();
		ret.put("extPersonSourceId", getEnvironment().getExtPersonSourceId());
		ret.put("extPolicyId", getExtPolicyId());
		ret.put("personEmail", getPersonEmail());
		ret.put("sourceUsername", getEnvironment().getSourceUsername());
		ret.put("sourcePassword", getEnvironment().getSourcePassword());
		ret.put("recordedShipmentId", getRecordedShipmentId());
		ret.put("extRSVoidReasonId", getVoidReason().getCode());

		return ret;
	}

	public Response send() throws IOException {
	  HttpRequest httpRequest = new HttpRequest();

	  Response response = new Response();
		// The page name is appended with no separator, so the base URL must end in a slash.
		response.parse(httpRequest.post(getEnvironment().getBaseUrl() + SERVICE_PAGE, keyValuePairs()));
    trace.info("got void recorded shipment response: " + response.getResponseString());
	  return response;
	}
}
