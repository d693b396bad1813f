/*
 * Validates an order address against the Pitney Bowes service: the address is converted, sent for
 * verification with the min-validation flag, and the returned form kept as the cleansed address.
 * Service failures become errors in the returned result instead of exceptions; each listed service
 * error is mapped to an adapted message, and bad responses are logged and reported by their
 * message. The service object is cached and rebuilt when its sandbox mode no longer matches the
 * requested environment.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.pitneybowes.BadResponseException;
import com.selsavio.cordage.pitneybowes.PitneyBowesError;
import com.selsavio.cordage.pitneybowes.PitneyBowesErrorsMap;
import com.selsavio.cordage.pitneybowes.PitneyBowesException;
import com.selsavio.cordage.pitneybowes.PitneyBowesService;
import com.selsavio.cordage.pitneybowes.model.Address;
import com.selsavio.cordage.pitneybowes.model.AddressFactory;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.orders.OrderAddress;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PitneyBowesAddressValidator extends OrderAddressValidator<PitneyBowesShipModule> {
  private static final Logger log = Logger.getLogger(PitneyBowesAddressValidator.class);

  @Nullable
  private PitneyBowesService pbService;
  @Nullable
  private OrderAddress cleansedAddress;
  private boolean minAddressValidation;

  public PitneyBowesAddressValidator(@NotNull final PitneyBowesShipModule module,
                                   @NotNull final Order order,
                                   final boolean bypassUpdate,
                                   final boolean minAddressValidation) {
    super(module, order, bypassUpdate);
    this.minAddressValidation = minAddressValidation;
  }

  @NotNull
  public PitneyBowesService getService() {
    return getService(module.isTestEnvironment());
  }

  @NotNull
  public PitneyBowesService getService(boolean isTestEnvironment) {
    PitneyBowesService service = pbService;
    // Rebuilds when there is no service yet or the module has switched between test and live since
    // the last call; the second check inside the lock stops racing threads from each building one.
    if (service == null || service.isSandboxAccount() != isTestEnvironment) {
      // The lock is the PitneyBowesShipper class object, shared with any other code synchronising
      // on it.
      synchronized (PitneyBowesShipper.class) {
        service = pbService;
        if (service == null || service.isSandboxAccount() != isTestEnvironment) {
          pbService = service = new PitneyBowesService(isTestEnvironment);
        }
      }
    }
    return service;
  }

  @Override
  @NotNull
  public OrderAddressValidationResult validate(@NotNull OrderAddress orderAddress) {
    final OrderAddressValidationResult res = new OrderAddressValidationResult();

    Address address = AddressFactory.createShipmentAddress(orderAddress);
    try {
      address = getService().verifyAddress(address, minAddressValidation);
      // Set only on success, so after a failure it still holds the previous result, or null.
      cleansedAddress = AddressFactory.createOrderAddress(address);
    } catch (PitneyBowesException e) {
      for (PitneyBowesError error : e.getErrors()) {
        res.addError(new OrderAddressVerifyError(PitneyBowesErrorsMap.getAdaptedErrorMsg(error)));
      }
    } catch (BadResponseException e) {
      log.error("Failed to validate order address", e);
      res.addError(new OrderAddressVerifyError(e.getMessage()));
    }
    return res;
  }

  @Nullable
  public OrderAddress getCleansedAddress() {
    return cleansedAddress;
  }
}
