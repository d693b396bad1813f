/*
 * Validates one order address with the FedEx Address Validation service. validate builds a request
 * from the module's login and the address, sends it, and turns the reply into an
 * OrderAddressValidationResult. A failure while building or sending, or an ERROR or FAILURE reply,
 * becomes errors, and an ADDRESS_NOT_FOUND proposal becomes an address-mismatch error. Otherwise
 * each of street, city, state, ZIP code and residential classification that FedEx proposes
 * differently becomes a correction whose apply writes the proposed value onto a given address.
 * addCorrection pairs each message with its Apply setter, and toAddress maps the order address to
 * FedEx's address type.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.addressvalidation.v2.Address;
import com.fedex.ws.addressvalidation.v2.AddressToValidate;
import com.fedex.ws.addressvalidation.v2.AddressValidationChangeType;
import com.fedex.ws.addressvalidation.v2.AddressValidationReply;
import com.fedex.ws.addressvalidation.v2.AddressValidationRequest;
import com.fedex.ws.addressvalidation.v2.AddressValidationServiceLocator;
import com.fedex.ws.addressvalidation.v2.Notification;
import com.fedex.ws.addressvalidation.v2.NotificationSeverityType;
import com.fedex.ws.addressvalidation.v2.ProposedAddressDetail;
import com.fedex.ws.addressvalidation.v2.ResidentialStatusType;
import com.fedex.ws.addressvalidation.v2.VersionId;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.fedex.Login;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderAddressCorrection;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Validates an order address through the FedEx Address Validation service: FedEx's proposal becomes corrections,
 * an address FedEx can't place an error.
 */
public class AddressValidationService extends OrderAddressValidator<FedExShipModule> {

  public AddressValidationService(FedExShipModule module, Order order, boolean bypassUpdate) {
    super(module, order, bypassUpdate);
  }

  @Override
  public OrderAddressValidationResult validate(OrderAddress address) {
    OrderAddressValidationResult result = new OrderAddressValidationResult();
    AddressValidationReply reply;
    try {
      // Called inside the try, so an unusable account becomes a validation error instead of an
      // exception.
      module.checkAccount();
      Login login = module.getLogin();
      AddressValidationServiceLocator service = new AddressValidationServiceLocator();
      // Only in developer mode are the request and reply XML logged to a file.
      if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
        AxisXmlFileLogHandler.attach(service);
      }
      AddressValidationRequest request = new AddressValidationRequest();
      request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forAddressValidation());
      request.setClientDetail(login.toAddressValidationClientDetail());
      // Version 2.0.0 of the "aval" service, matching the v2 classes used here.
      request.setVersion(new VersionId("aval", 2, 0, 0));
      request.setRequestTimestamp(Calendar.getInstance());
      AddressToValidate toValidate = new AddressToValidate();
      // The order's trueId identifies the address in the request.
      toValidate.setAddressId(String.valueOf(order.getTrueIdLong()));
      toValidate.setCompanyName(address.getCompany().toString(null));
      toValidate.setAddress(toAddress(address));
      request.setAddressesToValidate(new AddressToValidate[]{toValidate});
      // The endpoint URL comes from the login's integration data.
      reply = service.getAddressValidationServicePort(login.integrationData.getURL()).addressValidation(request);
    } catch (Exception e) {
      // Any exception, including one from checkAccount, gives a single error carrying its message
      // and no corrections.
      result.addError(new OrderAddressVerifyError(e.getMessage()));
      return result;
    }

    // Every notification in the reply is added as an error, not just the ones of error severity.
    if (reply.getHighestSeverity() == NotificationSeverityType.ERROR || reply.getHighestSeverity() == NotificationSeverityType.FAILURE) {
      for (Notification n : reply.getNotifications()) {
        result.addError(new OrderAddressVerifyError(n.getMessage()));
      }
      return result;
    }

    // Only the first proposal of the first result is used.
    ProposedAddressDetail proposal = reply.getAddressResults()[0].getProposedAddressDetails()[0];
    if (Arrays.asList(proposal.getChanges()).contains(AddressValidationChangeType.ADDRESS_NOT_FOUND)) {
      result.addError(new OrderAddressVerifyError("FedEx could not place the address").setAddressDontMatchError());
      return result;
    }

    final Address proposed = proposal.getAddress();
    // Only the first street line is compared. When FedEx returns no street line, proposed is null
    // and no correction is made, so the Apply never reads an empty array.
    addCorrection(result, "street", address.getAddress1(), proposed.getStreetLines().length > 0 ? proposed.getStreetLines()[0] : null, new Apply() {
      @Override public void apply(OrderAddress a) { a.setAddress1(DBString.of(proposed.getStreetLines()[0])); }
    });
    addCorrection(result, "city", address.getCity(), proposed.getCity(), new Apply() {
      @Override public void apply(OrderAddress a) { a.setCity(DBString.of(proposed.getCity())); }
    });
    addCorrection(result, "state", OrderAddressService.getStateAbbreviated(address), proposed.getStateOrProvinceCode(), new Apply() {
      @Override public void apply(OrderAddress a) { a.setStateByAbbreviation(DBString.of(proposed.getStateOrProvinceCode())); }
    });
    addCorrection(result, "ZIP code", address.getZip(), proposed.getPostalCode(), new Apply() {
      @Override public void apply(OrderAddress a) { a.setZip(DBString.of(proposed.getPostalCode())); }
    });

    final ResidentialStatusType status = proposal.getResidentialStatus();
    // An UNDETERMINED status makes no correction. Otherwise a correction is made only when the
    // classifications differ; any status other than RESIDENTIAL counts as commercial. For example,
    // a residential address that FedEx reports as BUSINESS gets the correction "Residential" to
    // "Commercial".
    if (status != ResidentialStatusType.UNDETERMINED
        && OrderAddressService.getEffectiveResidential(address).isTrue() != (status == ResidentialStatusType.RESIDENTIAL)) {
      addCorrection(result, "classification", DBString.of(OrderAddressService.getEffectiveResidential(address).isTrue() ? "Residential" : "Commercial"),
          status == ResidentialStatusType.RESIDENTIAL ? "Residential" : "Commercial", new Apply() {
            @Override public void apply(OrderAddress a) { a.setResidential(DBBoolean.of(status == ResidentialStatusType.RESIDENTIAL)); }
          });
    }
    return result;
  }

  private interface Apply {
    void apply(OrderAddress address);
  }

  /**
   * Skips a null proposal or one equal to the current text, with an unset value compared as "".
   * The comparison is exact, so "main st" against "MAIN ST" still gives a correction.
   */
  private static void addCorrection(@NotNull OrderAddressValidationResult result, @NotNull final String field, @NotNull final DBString was,
                                    final String proposed, @NotNull final Apply apply) {
    if (proposed == null || proposed.equals(was.toString(""))) {
      return;
    }
    result.addCorrection(new OrderAddressCorrection() {
      @Override
      public void apply(OrderAddress address) {
        apply.apply(address);
      }

      @Override
      public String getMessage() {
        // Gives messages such as "corrected city from 'Sprngfield' to 'Springfield'".
        return String.format("corrected %s from '%s' to '%s'", field, was.toString(""), proposed);
      }
    });
  }

  @NotNull
  private static Address toAddress(@NotNull OrderAddress orderAddress) {
    Address address = new Address();
    // Only the lines that are set are sent, so an address with neither line sends an empty array.
    List<String> streetLines = new ArrayList<String>();
    if (orderAddress.getAddress1().isSet()) {
      streetLines.add(orderAddress.getAddress1().toString());
    }
    if (orderAddress.getAddressApt().isSet()) {
      streetLines.add(orderAddress.getAddressApt().toString());
    }
    address.setStreetLines(streetLines.toArray(new String[streetLines.size()]));
    address.setCity(orderAddress.getCity().toString(null));
    address.setStateOrProvinceCode(OrderAddressService.getStateAbbreviated(orderAddress).toString(null));
    address.setPostalCode(orderAddress.getZip().toString(null));
    // The country is sent as its ISO identifier.
    address.setCountryCode(OrderAddressService.getCountry(orderAddress).getIsoIdentifier());
    return address;
  }
}
