/*
 * Checks an order address against the UPS street-level validation service and turns the reply into
 * an OrderAddressValidationResult. Non-US addresses get an empty result. For US addresses, service
 * errors become verify errors, and a residential/commercial mismatch becomes a deferred
 * correction. An inexact match with candidates is stored on the order as a pending address for the
 * user to review. The service client is built once per validator from the module's active UPS
 * account, and the order given to the superclass constructor receives any pending review address.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderAddressCorrection;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.OrderAddressVerifyError;
import com.selsavio.cordage.upsonline.ws.addressvalidation.UPSAddressValidationService;
import com.selsavio.cordage.upsonline.ws.addressvalidation.UPSAddressValidationStreetResponse;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.NotNull;

public class UPSOrderAddressValidator extends OrderAddressValidator<UPSOnlineShipModule>
{

	UPSAddressValidationService service;

	public UPSOrderAddressValidator(@NotNull UPSOnlineShipModule module, Order order, boolean bypassUpdate)
	{
		super(module, order, bypassUpdate);
		// The CIE flag of the account that is active at construction is passed once into this
		// client, so a later change of account does not reach an existing validator.
		service = new UPSAddressValidationService(module.getActiveUPSAccount().isUseCIE());
	}

	@Override
	public OrderAddressValidationResult validate(OrderAddress address)
	{
		OrderAddressValidationResult result = new OrderAddressValidationResult();
		
		// only US addresses are validated
		if(!OrderAddressService.getCountry(address).isUS())
			return result; 

		// call the service
		UPSAddressValidationStreetResponse response = null;
		try
		{
			response = service.validate(address);
		}
		catch (Exception e)
		{
			// A failed call is reported as a single error carrying the exception message; response
			// stays null, so none of the checks below run.
			result.addError(new OrderAddressVerifyError(e.getMessage()));
		}

		if(response != null)
		{
			// collect any errors
			for(UPSError upsError : response.getErrors())
			{
				String message;
				// Transient errors get a fixed retry message instead of the UPS text with its
				// severity.
				if(upsError.isTransient())
				{
					message = "UPS Address Validation service is not available. Please try again later.";
				}
				else
				{
					message = upsError.toStringWithSeverity();
				}
				result.addError(new OrderAddressVerifyError(message));
			}

			// does UPS think it's a different classification than the address?
			if (response.getInputAddressClassification() != null &&
					response.getInputAddressClassification().isKnown())
			{
				final UPSAddressValidationStreetResponse.AddressClassification classification = response
						.getInputAddressClassification();
				// Compares the address's effective residential flag with UPS's classification;
				// e.g. an address marked residential that UPS classes as commercial yields a
				// correction from Residential to the UPS description.
				if((OrderAddressService.getEffectiveResidential(address).isTrue()) != classification.isResidential())
				{
					final String oldClassification = (OrderAddressService.getEffectiveResidential(address).isTrue())
							? "Residential"
							: "Commercial";
					final String newClassification = classification.description.getString();
					// The correction only records the change; the residential flag is set when the
					// caller invokes apply, on whichever address it passes in.
					result.addCorrection(new OrderAddressCorrection()
					{
						@Override
						public void apply(OrderAddress address)
						{
							address.setResidential(DBBoolean.of(classification.isResidential()));
						}

						@Override
						public String getMessage()
						{
							return String.format("corrected address classification from %s to %s", oldClassification,
									newClassification);
						}
					});
				}
			}

			// If we have candidates, ask the user to manually review them.
			if(!response.hasExactMatch() && response.hasCandidates())
			{
				// Only the first candidate is used, even when UPS returns several.
				UPSAddressValidationStreetResponse.AddressKeyFormat firstCandidate = response.getCandidateAddresses().get(0);
				// Candidate data goes onto a clone, so the address being validated is not modified
				// here.
				OrderAddress addressToReview = address.clone();
				// populate the order's addressToReview with the data
				addressToReview.setResidential(DBBoolean.of(firstCandidate.classification != null &&
						firstCandidate.classification.isResidential()));
				addressToReview.setCountryString(firstCandidate.country);
				addressToReview.setStateByAbbreviation(firstCandidate.state);
				addressToReview.setCity(firstCandidate.city);
				addressToReview.setAddress1(firstCandidate.addressLine);
				addressToReview.setZip(firstCandidate.postalCodePrimary.plus(firstCandidate.postalCodeExtended));
				if(OrderAddressService.getEffectiveResidential(addressToReview).isTrue())
				{
					addressToReview.setName(firstCandidate.consigneeName);
				}
				else
				{
					addressToReview.setCompany(firstCandidate.consigneeName);
				}

				// record the address as an addressToReview so the user is prompted to review the changes
				CoreOrderService.setPendingAddressForReview(order, addressToReview, address.getType());
				result.hasAddressToReview = true;
			}
			else if(!response.hasExactMatch() && response.getErrors().isEmpty())
			{
				// no candidate at all: UPS knows no such address
				result.addError(new OrderAddressVerifyError("UPS found no address matching this one."));
			}

		}

		// An exact match with no errors and no classification change returns an empty result.
		return result;
	}

}
