/*
 * Wraps a shipping carrier's REST API with Unirest calls and Gson mapping. Most request methods
 * first call authenticate() from the base class, send the token from getAuthTokenValue() as the
 * Authorization header, and target an endpoint URL that the base class supplies. A status other
 * than the expected one (200, or 201 for creating shipments and manifests) is written to the trace
 * logger and thrown as a PitneyBowesException carrying the status and body. On success the JSON
 * body is mapped with Gson into a model or response class. Rating, shipment creation, cancellation
 * and manifest requests carry an x-pb-transactionid header, and wherever this class sets a carrier
 * itself it is USPS.
 */
package com.selsavio.cordage.pitneybowes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.selsavio.cordage.pitneybowes.model.Address;
import com.selsavio.cordage.pitneybowes.model.Country;
import com.selsavio.cordage.pitneybowes.model.Shipment;
import com.selsavio.cordage.pitneybowes.response.AccountBalanceResponse;
import com.selsavio.cordage.pitneybowes.response.CancelShipmentResponse;
import com.selsavio.cordage.pitneybowes.response.CreateManifestResponse;
import com.selsavio.cordage.pitneybowes.response.RateShipmentResponse;
import com.selsavio.cordage.pitneybowes.response.TrackingResponse;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesRatePlans;
import com.selsavio.cordage.pitneybowes.types.CancelInitiator;
import com.selsavio.cordage.pitneybowes.types.CarrierType;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PitneyBowesService extends PitneyBowesServiceBase {

    /**
     * Receives exceptions from transport and JSON parsing, with their stack traces.
     */
    private static final Logger log = Logger.getLogger(PitneyBowesService.class);
    /**
     * A separate logger, looked up by name, that receives the full failed request (endpoint, sent
     * body or identifier) together with the response status and body, so rejected calls can be
     * replayed.
     */
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * The flag is only passed through to the base class; nothing in this class reads it.
     */
    public PitneyBowesService(boolean isTestEnvironment) {
        super(isTestEnvironment);
    }

    // First 25 hex characters of a random UUID, without dashes
    @NotNull
    public String getNewTransactionId() {
        // A UUID string is 36 characters, 4 of them dashes, so 32 hex digits remain and
        // substring(0, 25) cannot run past the end.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 25);
    }

    @NotNull
    public Address verifyAddress(@NotNull Address address, boolean minimumAddressValidation) throws PitneyBowesException, BadResponseException {
        authenticate();
        Gson gson = new Gson();
        String jsonAddress = gson.toJson(address);
        try {
            HttpResponse<JsonNode> response = Unirest.post(getAddressValidationEndPoint())
                    .header("Content-Type", "application/json")
                    .header("Authorization", getAuthTokenValue())
                    .queryString("minimalAddressValidation", minimumAddressValidation)
                    .body(jsonAddress)
                    .asJson();
            // Any status other than 200, including other 2xx codes, is treated as failure.
            if (response.getStatus() != 200) {
                trace.error(String.format("Address validation failed.\nPOST %s\n%s\nResponse code %d with message:\n%s",
                        getAddressValidationEndPoint(),
                        jsonAddress,
                        response.getStatus(),
                        response.getBody()));
                // The status and raw body go into the exception so callers can see the carrier's
                // error payload; this throw is separate from the catch below.
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            return gson.fromJson(response.getBody().getObject().toString(), Address.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public Address verifyAddress(@NotNull Address address) throws BadResponseException, PitneyBowesException {
        // Convenience form that always asks for minimal validation (true).
        return verifyAddress(address, true);
    }

    @NotNull
    public RateShipmentResponse rateShipment(@NotNull Shipment shipment, boolean includeDeliveryCommitment) throws BadResponseException, PitneyBowesException {
        authenticate();
        Gson gson = new Gson();
        String jsonData = gson.toJson(shipment);
        try {
            HttpResponse<JsonNode> response = Unirest.post(getRatesEndPoint())
                    .header("Content-Type", "application/json")
                    .header("Authorization", getAuthTokenValue())
                    .header("x-pb-transactionid", getNewTransactionId())
                    .queryString("includeDeliveryCommitment", includeDeliveryCommitment)
                    .body(jsonData)
                    .asJson();
            if (response.getStatus() != 200) {
                trace.error(String.format("Rate shipment failed.\nPOST %s\n%s\nResponse code %d with message:\n%s",
                        getRatesEndPoint(),
                        jsonData,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            // The body is read as a JSON object; a top-level array would not map into
            // RateShipmentResponse.
            return gson.fromJson(response.getBody().getObject().toString(), RateShipmentResponse.class);
        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public Shipment createShipmentByMerchantId(@NotNull String merchantId, @NotNull Shipment shipment) throws BadResponseException, PitneyBowesException {
        return createShipmentByMerchantId(merchantId, shipment, getNewTransactionId());
    }

    @NotNull
    public Shipment createShipmentByMerchantId(@NotNull String merchantId, @NotNull Shipment shipment, @NotNull String transactionId) throws BadResponseException, PitneyBowesException {
        // This mutates the caller's Shipment, so the merchant id remains set on that object after
        // the call, whether or not the request succeeds.
        shipment.setMerchantId(merchantId);

        Gson gson = new Gson();
        String jsonData = gson.toJson(shipment);
        try {
            HttpResponse<JsonNode> response = Unirest.post(getShipmentsEndPoint())
                    .header("Content-Type", "application/json")
                    .header("Authorization", getAuthTokenValue())
                    .header("x-pb-transactionid", transactionId)
                    .header("x-pb-shipper-rate-plan", PitneyBowesRatePlans.PP_SRP_NEWBLUE.name())
                    .body(jsonData)
                    .asJson();

            // Creation succeeds only on 201 Created; a 200 here would be reported as an error.
            if (response.getStatus() != 201) {
                trace.error(String.format("Create shipment failed.\nPOST %s\n%s\nResponse code %d with message:\n%s",
                        getShipmentsEndPoint(),
                        jsonData,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }

            // The returned Shipment is a new object parsed from the response, separate from the
            // one passed in.
            return gson.fromJson(response.getBody().getObject().toString(), Shipment.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public Shipment getShipment(@NotNull String shipmentId) throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            HttpResponse<JsonNode> response = Unirest.get(getSingleShipmentEndPoint())
                    .header("Authorization", getAuthTokenValue())
                    .routeParam("shipmentId", shipmentId)
                    .asJson();
            if (response.getStatus() != 200) {
                // The trace entry logs only the shipment id, since a GET has no request body.
                trace.error(String.format("Get shipment failed.\nGET %s\n%s\nResponse code %d with message:\n%s",
                        getSingleShipmentEndPoint(),
                        shipmentId,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            return new Gson().fromJson(response.getBody().getObject().toString(), Shipment.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public Shipment getShipmentByOriginalTransactionId(@NotNull String originalTransactionId) throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            HttpResponse<JsonNode> response = Unirest.get(getShipmentsEndPoint())
                    .header("Authorization", getAuthTokenValue())
                    .queryString("originalTransactionId", originalTransactionId)
                    .asJson();

            if (response.getStatus() != 200) {
                trace.error(String.format("Get shipment by original transaction id failed.\nGET %s\n%s\nResponse code %d with message:\n%s",
                        getShipmentsEndPoint(),
                        originalTransactionId,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }

            // The response is mapped as one object into a single Shipment.
            return new Gson().fromJson(response.getBody().getObject().toString(), Shipment.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    public void cancelShipment(@NotNull String shipmentId) throws BadResponseException, PitneyBowesException {
        // Cancels with no initiator and discards the CancelShipmentResponse; callers that need the
        // carrier's answer use the two-argument form.
        cancelShipment(shipmentId, null);
    }

    @NotNull
    public CancelShipmentResponse cancelShipment(@NotNull String shipmentId, @Nullable CancelInitiator cancelInitiator) throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            // Carrier is always USPS; putOpt leaves cancelInitiator out of the body entirely when
            // it is null instead of writing a null value.
            JSONObject data = new JSONObject()
                    .put("carrier", CarrierType.USPS)
                    .putOpt("cancelInitiator", cancelInitiator);

            // A DELETE with a JSON body; the shipment id goes into the URL placeholder and the
            // carrier details go into the body.
            HttpResponse<JsonNode> response = Unirest.delete(getSingleShipmentEndPoint())
                    .header("Content-Type", "application/json")
                    .header("Authorization", getAuthTokenValue())
                    .header("x-pb-transactionid", getNewTransactionId())
                    .routeParam("shipmentId", shipmentId)
                    .body(data.toString())
                    .asJson();

            if (response.getStatus() != 200) {
                // Only the shipment id is traced, not the JSON body that was sent.
                trace.error(String.format("Cancel shipment failed.\nDELETE %s\n%s\nResponse code %d with message:\n%s",
                        getSingleShipmentEndPoint(),
                        shipmentId,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            return new Gson().fromJson(response.getBody().getObject().toString(), CancelShipmentResponse.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public TrackingResponse getTracking(@NotNull String trackingNumber) throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            // Both tracking query parameters are fixed: the carrier is USPS and the number is
            // identified as a TrackingNumber.
            HttpResponse<JsonNode> response = Unirest.get(getTrackingEndPoint())
                    .header("Authorization", getAuthTokenValue())
                    .routeParam("trackingNumber", trackingNumber)
                    .queryString("carrier", CarrierType.USPS)
                    .queryString("packageIdentifierType", "TrackingNumber")
                    .asJson();
            if (response.getStatus() != 200) {
                trace.error(String.format("Get tracking failed.\nGET %s\n%s\nResponse code %d with message:\n%s",
                        getTrackingEndPoint(),
                        trackingNumber,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            // A plain Gson would not know how to build DBDate and DBTimeOfDay fields, so their
            // text deserializers are registered for this response only; the other methods use an
            // unconfigured Gson.
            return new GsonBuilder()
                    .registerTypeAdapter(DBDate.class, DBDate.jsonDeserializerFromIsoDateText)
                    .registerTypeAdapter(DBTimeOfDay.class, DBTimeOfDay.jsonDeserializerFromText)
                    .create()
                    .fromJson(response.getBody().getObject().toString(), TrackingResponse.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public CreateManifestResponse createManifest(@NotNull Address fromAddress, @NotNull List<String> trackingNumbers, @Nullable DBDate submissionDate) throws BadResponseException, PitneyBowesException {
        authenticate();

        Gson gson = new Gson();
        // Because the JSONObject is built outside the try block, a failure while building it is
        // not wrapped into PitneyBowesException by the catch below.
        JSONObject jsonData = new JSONObject()
                .put("carrier", CarrierType.USPS)
                .put("fromAddress", new JSONObject(new JSONTokener(gson.toJson(fromAddress))))
                .put("parcelTrackingNumbers", trackingNumbers)
                .putOpt("submissionDate", submissionDate);

        try {
            HttpResponse<JsonNode> response = Unirest.post(getManifestsEndPoint())
                    .header("Content-Type", "application/json")
                    .header("Authorization", getAuthTokenValue())
                    .header("x-pb-transactionid", getNewTransactionId())
                    .body(jsonData.toString())
                    .asJson();
            // As with shipment creation, only 201 Created counts as success.
            if (response.getStatus() != 201) {
                trace.error(String.format("Create manifest failed.\nPOST %s\n%s\nResponse code %d with message:\n%s",
                        getManifestsEndPoint(),
                        jsonData,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            return gson.fromJson(response.getBody().getObject().toString(), CreateManifestResponse.class);
        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public Country[] getSupportedCountries() throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            HttpResponse<JsonNode> response = Unirest.get(getSupportedCountriesEndPoint())
                    .header("Authorization", getAuthTokenValue())
                    .queryString("carrier", CarrierType.USPS)
                    .queryString("originCountryCode", "US")
                    .asJson();

            if (response.getStatus() != 200) {
                trace.error(String.format("Get supported countries failed.\nGET %s\nResponse code %d with message:\n%s",
                        getSupportedCountriesEndPoint(),
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }

            // This endpoint returns a top-level JSON array, so the body is read with getArray()
            // and mapped to Country[] rather than to a single object.
            return new Gson().fromJson(response.getBody().getArray().toString(), Country[].class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    public AccountBalanceResponse getAccountBalance(@NotNull String accountNumber) throws BadResponseException, PitneyBowesException {
        authenticate();
        try {
            HttpResponse<JsonNode> response = Unirest.get(getAccountBalanceEndPoint())
                    .header("Authorization", getAuthTokenValue())
                    .routeParam("accountNumber", accountNumber)
                    .asJson();

            // Any status other than 200 is traced with the account number and thrown with the
            // carrier's status and body.
            if (response.getStatus() != 200) {
                trace.error(String.format("Get account balance failed.\nGET %s\n%s\nResponse code %d with message:\n%s",
                        getAccountBalanceEndPoint(),
                        accountNumber,
                        response.getStatus(),
                        response.getBody()));
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }

            return new Gson().fromJson(response.getBody().getObject().toString(), AccountBalanceResponse.class);

        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }
}
