/*
 * Builds the validation rules that run against orders shipped through UPS Online: the inherited
 * shipping rules minus the generic weight rule, followed by UPS-specific checks. Each nested rule
 * targets an Order, an OrderBox or an OrderItem. It pairs a shouldApply predicate with
 * collectIssuesFor, which appends error, warning or info OrderIssue entries to a list the caller
 * supplies, usually pointing at the field to correct. Many rules wrap the order or box in a new
 * UPSOrder or UPSOrderBox to read UPS-specific fields, and several read the active UPS account
 * from UPSOnlineShipModule. The rules hold no mutable fields; their limits and messages are static
 * final constants.
 */
package com.selsavio.cordage.upsonline;

import com.google.common.collect.ImmutableSet;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.FieldDescriptions;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All rule types are static nested classes, so each can be created without an enclosing instance,
 * and they share the logger below. rules() is the only member overridden from ShippingModuleRules.
 */
public class UPSOnlineShipModuleRules extends ShippingModuleRules {
	/**
	 * Shared by all nested rules; only NaftaRequiredRule writes to it, when a currency conversion
	 * fails.
	 */
	@NotNull
    private static final Logger log = Logger.getLogger(UPSOnlineShipModuleRules.class);
    
    /**
     * Returns a freshly built list on each call, so a caller that edits the result does not change
     * what later calls return. Inherited rules come first, then the UPS rules in the order of the
     * add calls below.
     */
    @Override
    @NotNull
    public List<OrderIssueRule> rules() {
        final List<OrderIssueRule> rules = new ArrayList<>();
        // Starts from the inherited rule set so the generic checks still run, except the weight
        // rule removed next.
        rules.addAll( super.rules() );
        // the generic weight rule is replaced by the UPS specific weight rules below
        rules.remove( WEIGHT_RULE );
        // Weight checks are taken over by UPSOnlineWeightRule for ordinary UPS boxes and by
        // MailInnovationsPackageWeightRule for Mail Innovations package types, both added further
        // down.
        rules.add( new AtLeasOneBoxRule());
        rules.add( new TaxIdRule() );
        rules.add( new InternationalOrderHasItemRule() );
        rules.add( new InternationalOrderHasAllItemsWithUnitPriceRule() );
        rules.add( new OrderDeclaredValueRule() );
        rules.add( new NaftaOrderRule() );
        rules.add( new NaftaRequiredRule() );
        rules.add( new SEDOrderRule() );
        rules.add( new SEDFormRequiredRule() );
        rules.add( new CommercialInvoiceRule() );
        rules.add( new InternationalAddressRule() );
        rules.add( new ThirdPartyBillingRule() );
        rules.add( new DomesticThirdPartyBillingRule() );
        rules.add( new BillingAddressRule() );
        rules.add( new UsCoFormRule() );
        rules.add( new UPSContentTypeRule() );
        rules.add( new UPSOnlinePackageSizeRule() );
        rules.add( new DeclaredValueRule() );
        rules.add( new UPSOnlineWeightRule() );
        rules.add( new UPSOnlineCODRule() );
        rules.add( new InternationalBoxDescriptionRule() );
        rules.add(new PartNumberLengthRule());
        rules.add(new InternationalOrderItemRule());
        rules.add(new CN22OrderItemRule());
        rules.add(new OrderBoxDescriptionAndValue());
        rules.add(new UPSC22FormOtherDescriptionRule() );
        rules.add(new UPSSurePostEndorsementRule());
        rules.add(new MailInnovationsCostCenterRule());
        rules.add(new MailInnovationsPackageWeightRule());
        rules.add(new MailInnovationsEndorsementRule());
        rules.add(new MailInnovationsEmailNotificationRule());
        rules.add(new MailInnovationsDeliveryConfirmationRule());
        rules.add(new MailInnovationsPackageTypeRule());
        rules.add(new MailInnovationsReferenceNumberRule());
        rules.add(new MailInnovationsUPSInsuranceIgnoredRule());
        rules.add(new MailInnovationsCODIgnoredRule());
        return rules;
    }
    
	/**
	 * Reports an error when getVisibleBoxes() returns an empty array. No shouldApply override is
	 * given, so it runs under whatever the inherited default is.
	 */
	static class AtLeasOneBoxRule extends OrderIssueRule<Order> {
		
		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			if (order.getVisibleBoxes().length == 0) 
				issues.add(OrderIssue.with().error().message("Order has no boxes."));
		}

	}
	
	/**
	 * Requires a ship-from tax ID whenever the SED flag is set and true. It does not check that
	 * the order is international, unlike SEDOrderRule.
	 */
	public static class TaxIdRule extends OrderIssueRule<Order> {
		
	    @Override
	    protected boolean shouldApply(@NotNull Order order) {
	        // Both isSet and isTrue must hold, so an unset flag skips the rule.
	        return order.isApplySedForm().isSet() && order.isApplySedForm().isTrue();
	    }
		
		@Override
		protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
			// A null tax ID and an empty one are both reported as missing, pointing at the UPS
			// ship-from tax ID field.
			DBString taxId = new UPSOrder(order).getShipFromTaxID();
			if( taxId == null || taxId.isEmpty())
				issues.add(OrderIssue.with().error().message("Ship From Tax Id should be set when SED is applied.")
						.at(UPSOrder.shipFromTaxIDFieldDescription));
		}
	}
	
	/**
	 * Uses a warning rather than an error, so an international order with an empty items bag is
	 * flagged but not blocked by this rule.
	 */
	public static class InternationalOrderHasItemRule extends OrderIssueRule<Order> {
	    
		@Override
	    protected boolean shouldApply(@NotNull Order order) {
	        return CoreOrderService.isInternational(order);
	    }
		
	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
	        if (order.getItemsBag().isEmpty())
	            issues.add(OrderIssue.with().warning().message("International order should contain at least one item."));
	    }
	}
	
	/**
	 * Evaluated once per item. The international test walks from the item to its box to its order,
	 * so every item checked must belong to a box with an order.
	 */
	public static class InternationalOrderHasAllItemsWithUnitPriceRule extends OrderIssueRule<OrderItem> {
	    
		@Override
	    protected boolean shouldApply(@NotNull OrderItem item) {
	        return CoreOrderService.isInternational(item.getBox().getOrder());
	    }
		
	    @Override
	    protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
	        // Only an unset effective unit price is reported; a set price of zero passes here.
	        if (!item.getEffectiveUnitPrice().isSet())
	            issues.add(OrderIssue.with().error().message("International order requires line item unit prices.")
	            		.at(OrderItemFieldDescriptions.getUnitPriceFieldDescription()));
	    }
	}
	
	/**
	 * Applies to international orders where either the commercial invoice flag or the NAFTA form
	 * flag is true.
	 */
	public static class OrderDeclaredValueRule extends OrderIssueRule<Order> {
		
		@Override
	    protected boolean shouldApply(@NotNull Order order) {
	        return CoreOrderService.isInternational(order) && (order.isApplyCommercialInvoiceForm().isTrue() || order.isApplyNaftaForm().isTrue());
		}
		
	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
	        // The value is calculated for the whole order, while the issue points at the box-level
	        // declared value field.
	        final DBMoney declaredValue = CoreOrderService.getCalculatedDeclaredValue(order);
			// A total of 0 or below produces the error; for example 0.00 fails and 0.01 passes.
			if (declaredValue.getAmount().asBigDecimal(0).compareTo(zero) <= 0) {
	            issues.add(OrderIssue.with().error().message("Declared Value should be defined when CI or NAFTA form is set.")
	            		.at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
	        }
	    }
	}

	/**
	 * Validates the NAFTA blanket period and producer data once the NAFTA form is applied to an
	 * international order.
	 */
	public static class NaftaOrderRule extends OrderIssueRule<Order> {
		
		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isInternational(order) && order.isApplyNaftaForm().isTrue();
		}
		
		@Override
		protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
			UPSOrder upsOrder = new UPSOrder(order);
			DBLong naftaBlanketPeriodBeginDate = upsOrder.getNaftaBlanketPeriodBeginDate();
			DBLong naftaBlanketPeriodEndDate = upsOrder.getNaftaBlanketPeriodEndDate();
			// Null and unset are treated alike. Begin and end dates are checked independently, so
			// both errors can be reported together.
			if (naftaBlanketPeriodBeginDate == null || !naftaBlanketPeriodBeginDate.isSet())
				issues.add(OrderIssue.with().error().message("Missing NAFTA blanket period Begin date.")
						.at(UPSOrder.getNaftaBlanketPeriodBeginDateFieldDescription()));

			if (naftaBlanketPeriodEndDate == null || !naftaBlanketPeriodEndDate.isSet())
				issues.add(OrderIssue.with().error().message("Missing NAFTA blanket period End date.")
						.at(UPSOrder.getNaftaBlanketPeriodEndDateFieldDescription()));

			// A producer option counts as present only when it is non-null and has a non-empty
			// code.
			UPSOrder.ProducerOption nEffectiveProducerOption = upsOrder.getProducerOption();
			boolean hasProducerOption = nEffectiveProducerOption != null && nEffectiveProducerOption.getCode() != null && !nEffectiveProducerOption.getCode().isEmpty();
			boolean hasProducerDetails = upsOrder.getProducer() != null && !upsOrder.getProducer().isEmpty();
			// One equality test covers both invalid cases: neither given (false == false) and both
			// given (true == true). For example, an option code with no producer details gives
			// false versus true, so no error is raised and the else branch is not entered.
			if (hasProducerDetails == hasProducerOption) {
				issues.add(OrderIssue.with().error().message("Either Producer contact data or Producer Option should be set but not both."));
			} else if(hasProducerDetails) {
				OrderAddress producerAddress = upsOrder.getProducer().getAddress();
				if(!(producerAddress.getCompany().isNotEmpty() && producerAddress.getAddress1().isNotEmpty() && producerAddress.getCity().isNotEmpty() && producerAddress.getCountryString().isNotEmpty() && producerAddress.getZip().isNotEmpty()))
					issues.add(OrderIssue.with().error().message("Producer contact data must be filled completely."));
			}
		}
	}
	
	/**
	 * Asks for the NAFTA certificate when an international order travels between two NAFTA
	 * countries, the form is not yet applied, and the declared value reaches the threshold for the
	 * destination.
	 */
	public static class NaftaRequiredRule extends OrderIssueRule<Order> {
				
	    @Override
	    protected boolean shouldApply(@NotNull Order order) {
	    	// The flag checks run before the country lookups. The rule returns false once the form
	    	// is already applied, because it only reports the form's absence.
	    	if (!CoreOrderService.isInternational(order))
	    		return false;
	    	if (order.isApplyNaftaForm().isSet() && order.isApplyNaftaForm().isTrue())
	    		return false;
	        final Country toCountry = OrderAddressService.getCountry(order.getShippingAddress());
	        final Country fromCountry = OrderAddressService.getCountry(order.getEffectiveFromAddress());
			return toCountry.isNaftaCountry() && fromCountry.isNaftaCountry();
		}
	    
		/**
		 * Thresholds keyed by destination country, built from an array that alternates key and
		 * value. Canada's threshold is in CAD and the others are in USD, and the declared value is
		 * converted to that currency before comparing.
		 */
		private static final Map<Country, DBMoney> minValuePerCountry = CoreUtil.map(new Object[]{
				ISOCountry.guess("Puerto Rico"), DBMoney.of(DBDecimal.of(2500), "USD"),
				ISOCountry.guess("United States"), DBMoney.of(DBDecimal.of(2500), "USD"), 
				ISOCountry.guess("Canada"), DBMoney.of(DBDecimal.of(2500), "CAD"), 
				ISOCountry.guess("Mexico"), DBMoney.of(DBDecimal.of(1000), "USD")}, Country.class, DBMoney.class);
		
	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
	        final DBMoney declaredValue = CoreOrderService.getCalculatedDeclaredValue(order);
	        // An unset or non-positive declared value ends the check with no issue.
	        if (!declaredValue.isSet() || declaredValue.getAmount().asBigDecimal(0).compareTo(zero) <= 0)
	        	return;
	        final Country shipToCountry = OrderAddressService.getCountry(order.getShippingAddress());
	        // Looked up by ship-to country only; the origin country does not affect the threshold.
	        final DBMoney minNaftaValue = minValuePerCountry.get(shipToCountry);
			// Example: a declared value of 3000 USD shipped to the United States meets the 2500
			// USD threshold and raises the error, while 900 USD to Mexico stays under 1000 USD and
			// raises nothing.
			if (isAboveNaftaMinValue(declaredValue, minNaftaValue)) {
	            issues.add(OrderIssue.with().error().message("NAFTA Certificate of Origin should be applied.")
	            		.at(OrderFieldDescriptions.getNaftaFieldDescription()));
	        }
	    }

		/**
		 * Converts the declared value into the threshold's currency and returns true when it is
		 * equal or greater, so exactly 2500 USD counts. If rates are unavailable, the failure is
		 * logged and false is returned, so no NAFTA issue is raised for that order.
		 */
		private boolean isAboveNaftaMinValue(@NotNull DBMoney declaredValue, @NotNull DBMoney minNaftaValue) {
			boolean isAboveNaftaMinValue = false;
			try {
				DBMoney convertedDeclaredValue = declaredValue.convertedTo(minNaftaValue.getCurrency());
				isAboveNaftaMinValue = convertedDeclaredValue.compareTo(minNaftaValue) >= 0;
			} catch (DBMoney.RatesUnavailableException e) {
				log.error("Currency conversion failed for " + declaredValue.getCurrency() + " to " + minNaftaValue.getCurrency(), e);
			}
			return isAboveNaftaMinValue;
		}
		
	}

	/**
	 * Runs every SED sub-check for an international order whose SED flag is set and true. The
	 * checks are independent, so several issues can come back from one call.
	 */
	public static class SEDOrderRule extends OrderIssueRule<Order> {
		
		@Override
	    protected boolean shouldApply(@NotNull Order order) {
	        return CoreOrderService.isInternational(order) && order.isApplySedForm().isSet() && order.isApplySedForm().isTrue();
		}
		
		@Override
		protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
			// One UPSOrder wrapper is shared by all the sub-checks below.
			final UPSOrder upsOrder = new UPSOrder(order);
			checkFillingOption(issues, upsOrder);
			checkUPSFillingOption(issues, upsOrder);
			checkInBondCode(issues, upsOrder);
			checkPointOfOrigin(issues, upsOrder);
			checkModeOfTransport(issues, upsOrder);
			checkPartiesToTransaction(issues, upsOrder);
			checkLicense(issues, upsOrder);
			checkScheduleBCommodities(issues, upsOrder);
		}

		/**
		 * Enforces the license rules: a license number or an exception code when UPS files; never
		 * both; a date with a number; and an ECCN when the chosen exception code demands one.
		 */
		private static void checkLicense(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			final Order order = upsOrder.getOrder();
			final UPSOrder.LicenseExceptionCode licenseExceptionCode = upsOrder.getSEDLicenseExceptionCode();
			final DBString licenseNumber = order.getSEDLicenseNumber();
			// An exception code counts only when the enum value is non-null and its code is
			// non-empty, the same test used for the other coded SED fields.
			boolean hasExceptionCode = licenseExceptionCode != null && licenseExceptionCode.getCode() != null && !licenseExceptionCode.getCode().isEmpty();
			boolean hasLicenseNumber = licenseNumber != null && !licenseNumber.isEmpty();
			// Only the UPS-filing option makes a license number or exception code mandatory; under
			// any other filing option both may be absent.
			if(UPSOrder.SEDFilingOption.UPS_FILLING_SED.equals(upsOrder.getSEDFilingOption()) && !hasLicenseNumber && !hasExceptionCode)
				issues.add(OrderIssue.with().error().message("Either SED License Number or License Exception Code should be set.")
            		.at(OrderFieldDescriptions.getSEDLicenseNumberFieldDescription()));
			// Giving both is an error under every filing option.
			if(hasLicenseNumber && hasExceptionCode)
				issues.add(OrderIssue.with().error().message("Only one of SED License Number or License Exception Code should be set, not both.")
						.at(OrderFieldDescriptions.getSEDLicenseNumberFieldDescription()));
			final DBLong licenseDate = order.getSEDLicenseDate();
			// The date is required only when a license number is present.
			if(hasLicenseNumber && (licenseDate == null || !licenseDate.isSet()))
				issues.add(OrderIssue.with().error().message("Missing License date.")
						.at(OrderFieldDescriptions.getSEDLicenseDateFieldDescription()));
			// Whether an ECCN is needed is decided by the exception code itself; the message
			// includes that code's description.
			if(hasExceptionCode && licenseExceptionCode.isRequireECCNNumber() && upsOrder.getSEDECCNNumber().isEmpty())
				issues.add(OrderIssue.with().error().message(String.format("%s License exception code requires ECCN be specified.", licenseExceptionCode.description))
						.at(UPSOrder.sedECCNNumberFieldDescription));
		}

		private static void checkPartiesToTransaction(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			final UPSOrder.PartiesToTransaction partiesToTransaction = upsOrder.getSEDPartiesToTransaction();
			// A null value, a null code and an empty code all count as a missing Parties to
			// Transaction.
			if (partiesToTransaction == null || partiesToTransaction.getCode() == null || partiesToTransaction.getCode().isEmpty()) {
				issues.add(OrderIssue.with().error().message("Missing SED Parties to Transaction.")
						.at(UPSOrder.sedPartiesToTransactionFieldDescription));
			}
		}

		private static void checkModeOfTransport(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			DBString modeOfTransport = upsOrder.getSEDModeOfTransport();
			// Null and empty both count as a missing mode of transport.
			if (modeOfTransport == null || modeOfTransport.isEmpty())
				issues.add(OrderIssue.with().error().message("Missing SED Mode of Transport.")
						.at(UPSOrder.sedModeOfTransportFieldDescription));
		}

		private static void checkPointOfOrigin(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			DBString sedPointOfOrigin = upsOrder.getSEDPointOfOrigin();
			// Null and empty both count as a missing point of origin.
			if (sedPointOfOrigin == null || sedPointOfOrigin.isEmpty())
	            issues.add(OrderIssue.with().error().message("Missing SED Point of Origin.")
	                             .at(UPSOrder.sedPointOfOriginFieldDescription));
		}

		private static void checkInBondCode(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			UPSOrder.InBondCode inBondCode = upsOrder.getInBondCode();
			// A missing code gives one error. Otherwise, any code other than NOT_IN_BOND also
			// needs an SED entry number. Because of the else, a missing code never produces the
			// entry-number error as well.
			if (inBondCode == null || inBondCode.getCode() == null || inBondCode.getCode().isEmpty())
	            issues.add(OrderIssue.with().error().message("Missing In Bond Code.")
	                             .at(UPSOrder.inBondCodeFieldDescription));
	        else if( !UPSOrder.InBondCode.NOT_IN_BOND.equals(inBondCode) && (upsOrder.getSEDEntryNumber() == null || upsOrder.getSEDEntryNumber().isEmpty()) )
				issues.add(OrderIssue.with().error().message("SED Entry number is required when bond value is other than \"Not in Bond\".")
						.at(UPSOrder.sedEntryNumberFieldDescription));
		}

		private static void checkFillingOption(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			UPSOrder.SEDFilingOption sedFilingOption = upsOrder.getSEDFilingOption();
			// The same null, null-code and empty-code test as the other coded SED fields.
			if (sedFilingOption == null || sedFilingOption.getCode() == null || sedFilingOption.getCode().isEmpty())
	            issues.add(OrderIssue.with().error().message("Missing SED Filling Option.")
	                             .at(UPSOrder.sedFilingOptionFieldDescription));
	    }

		private static void checkScheduleBCommodities(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			List<OrderItem> scheduleBCommodities = upsOrder.getScheduleBCommodities();
			Bag<OrderItem> items = upsOrder.getOrder().getItemsBag();
			// Compares only the two sizes, so it warns when counts differ but cannot say which
			// item lacks a Schedule B code, and it issues a warning, not an error.
			if(scheduleBCommodities.size() != items.size())
				issues.add(OrderIssue.with().warning().message("Ensure all items have Schedule B commodity code set."));
	}

		private static void checkUPSFillingOption(@NotNull List<OrderIssue> issues, @NotNull UPSOrder upsOrder) {
			// When UPS files the SED for the shipper, both the ECCN and the entry number must be
			// non-empty. These are checked separately, so two errors can appear.
			if (UPSOrder.SEDFilingOption.UPS_FILLING_SED.equals(upsOrder.getSEDFilingOption())) {
				if (upsOrder.getSEDECCNNumber().isEmpty())
					issues.add(OrderIssue.with().error().message("ECCN should be set if UPS is filling SED on Shipper's behalf.")
							.at(UPSOrder.sedECCNNumberFieldDescription));
				if (upsOrder.getSEDEntryNumber().isEmpty())
					issues.add(OrderIssue.with().error().message("EIN should be set if UPS is filling SED on Shipper's behalf.")
							.at(UPSOrder.sedEntryNumberFieldDescription));
			}
		}
	
	}
	
	/**
	 * Applies to international orders that are not marked documents-only.
	 */
	public static class CommercialInvoiceRule extends OrderIssueRule<Order> {

	    @Override
	    protected boolean shouldApply(@NotNull Order order) {
	        return CoreOrderService.isInternational(order) && order.getDocumentsOnly().isFalse();
	    }

	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
	        // An unset commercial invoice flag is treated the same as false.
	        if (!order.isApplyCommercialInvoiceForm().isSet() || order.isApplyCommercialInvoiceForm().isFalse())
	            issues.add(OrderIssue.with().error().message("Commercial Invoice should be applied for shipment with commercial value.")
	                    .at(UPSOrder.commercialInvoiceFieldDescription));
	    }
	}
	
	/**
	 * Produces only an info-level reminder when an international order has Schedule B commodities
	 * and the SED form is not applied. The dollar figure in the message is not checked by any code
	 * here.
	 */
	public static class SEDFormRequiredRule extends OrderIssueRule<Order> {
		
	    @Override
	    protected boolean shouldApply(@NotNull Order order) {
	    	return CoreOrderService.isInternational(order) && new UPSOrder(order).hasSchedulebCommodities();
	    }
	    
	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			if (!order.isApplySedForm().isSet() || order.isApplySedForm().isFalse()) {
				issues.add(OrderIssue.with().info()
						.message("Ensure no commodity is valued at more than $2500 or require a license. Otherwise SED Form should be applied.")
						.at(OrderFieldDescriptions.getSedFieldDescription()));
			}
	    }
	}

	/**
	 * Checks only the contact name and the first street line; both issues point at the shipping
	 * address field as a whole.
	 */
	public static class InternationalAddressRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isInternational(order);
		}

		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			final OrderAddress shippingAddress = order.getShippingAddress();
			if (shippingAddress.getName().isEmpty()) {
				issues.add(OrderIssue.with().error().message("Shipping address is missing contact name.")
								.at(OrderFieldDescriptions.shippingAddressFieldDescription));
			}
			if (shippingAddress.getAddress1().isEmpty()) {
				issues.add(OrderIssue.with().error().message("Shipping address is missing street address.")
								.at(OrderFieldDescriptions.shippingAddressFieldDescription));
			}
		}
	}

	/**
	 * shouldApply checks that the order's module is a UPSOnlineShipModule before casting. The
	 * unguarded cast in collectIssuesFor therefore depends on shouldApply having returned true
	 * first.
	 */
	public static class ThirdPartyBillingRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isInternational(order)
					&& CoreOrderService.getShippingModule(order) instanceof UPSOnlineShipModule
					&& ( (UPSOnlineShipModule) CoreOrderService.getShippingModule( order )).getActiveUPSAccount().isThirdPartyBilling();
		}

		@Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			final UPSAccount upsAccount = ((UPSOnlineShipModule) CoreOrderService.getShippingModule( order )).getActiveUPSAccount();
			// Account number, country code and zip code are checked independently. Null and empty
			// count as missing, and each gap is reported as a UPS Online settings problem with no
			// field location.
			if( upsAccount.getThirdPartyAccountNum() == null || upsAccount.getThirdPartyAccountNum().isEmpty())
				issues.add(OrderIssue.with().error().message("Missing Third Party account number in UPS Online Settings."));
			
			if (upsAccount.getThirdPartyCountryCode() == null || upsAccount.getThirdPartyCountryCode().isEmpty())
	            issues.add(OrderIssue.with().error().message("Missing Third Party country in UPS Online Settings."));
			
			if( upsAccount.getThirdPartyZipCode() == null || upsAccount.getThirdPartyZipCode().isEmpty())
				issues.add(OrderIssue.with().error().message("Missing Third Party zip code in UPS Online Settings."));
		}
	}
	

	/**
	 * Applies to domestic orders whose ship-to country is outside the EU, when the active UPS
	 * account bills a third party. The same module check-then-cast ordering as
	 * ThirdPartyBillingRule applies.
	 */
	public static class DomesticThirdPartyBillingRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isDomestic(order)
					&& !ISOCountry.isEUCountry(OrderAddressService.getCountry(order.getShippingAddress()).getEnglish())
					&& CoreOrderService.getShippingModule(order) instanceof UPSOnlineShipModule
					&& ( (UPSOnlineShipModule) CoreOrderService.getShippingModule( order )).getActiveUPSAccount().isThirdPartyBilling();
		}

		@Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			final UPSAccount upsAccount = ((UPSOnlineShipModule) CoreOrderService.getShippingModule( order )).getActiveUPSAccount();
			final String settingsTPCountry = upsAccount.getThirdPartyCountryCode();
			// With no third-party country configured, this rule reports nothing;
			// ThirdPartyBillingRule reports a missing country only for international orders.
			if( settingsTPCountry != null && !settingsTPCountry.isEmpty() ) {
				Country shipToCountry = OrderAddressService.getCountry(order.getShippingAddress());
				if (!shipToCountry.equals(settingsTPCountry))
					issues.add(OrderIssue.with().error().message("Third Party country in UPS Online settings should be the same as domestic order to/from country."));
			}
		}
	}
	

	public static class BillingAddressRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			// Applies to international orders when either the commercial invoice flag or the NAFTA
			// flag is set and true.
			return CoreOrderService.isInternational(order)
					&& (order.isApplyCommercialInvoiceForm().isSet() && order.isApplyCommercialInvoiceForm().isTrue()
							|| order.isApplyNaftaForm().isSet() && order.isApplyNaftaForm().isTrue() );
		}

		@Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			order.getEffectiveBillingAddress();
			// Takes the child fields of the billing address description and keeps those that
			// selectInvalid reports as invalid for this order.
			final FieldDescriptions invalidFieldDescriptions = new FieldDescriptions(OrderFieldDescriptions.billingAddressFieldDescription.getChildren())
					.selectInvalid(order);
			
			if (!invalidFieldDescriptions.isEmpty()) {
				// Joins field names as "A, B and C". Example with three invalid fields Name, City
				// and Zip: i=0 appends ", ", i=1 equals length-2 and appends " and ", i=2 appends
				// nothing, giving "Billing address is missing Name, City and Zip.". A single field
				// gets no separator.
				StringBuilder message = new StringBuilder( "Billing address is missing ");
				final FieldDescription[] fields = invalidFieldDescriptions.toArray();
				for (int i = 0; i < fields.length; i++) {
					message.append(fields[i].getDisplayName());
					if( i < fields.length - 2)
						message.append(", ");
					else if( i == fields.length - 2)
						message.append(" and ");
				}
				message.append(".");
				// One issue lists every missing part instead of one issue per field.
				issues.add(OrderIssue.with().error().message(message.toString()).at(OrderFieldDescriptions.billingAddressFieldDescription));
			}
			
		}
	}

	/**
	 * Warns when UPSOrder suggests a US Certificate of Origin for an international order but the
	 * flag is unset or false.
	 */
	public static class UsCoFormRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isInternational(order) && new UPSOrder(order).isUSCoFormSuggested();
		}

		@Override
	    protected void collectIssuesFor(Order order, @NotNull List<OrderIssue> issues) {
			final UPSOrder upsOrder = new UPSOrder(order);
	        if (!upsOrder.isApplyUsCoForm().isSet() || upsOrder.isApplyUsCoForm().isFalse())
	            issues.add(OrderIssue.with().warning().message("US Certificate of Origin may be required."));
		}
	}

	public static class UPSContentTypeRule extends OrderIssueRule<Order> {
		
		@Override
	    protected boolean shouldApply(@NotNull Order order) {
	        return CoreOrderService.isInternational(order);
		}
		
	    @Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
	        // The issue points at UPSOrder.reasonForExportFieldDescription, not at a separate
	        // content type field.
	        if (CoreOrderService.getEffectiveContentType(order).isEmpty()) {
	            issues.add(OrderIssue.with().error().message("International orders require a Content Type.")
	            		.at(UPSOrder.reasonForExportFieldDescription));
	        }
	    }
	}
	
	/**
	 * Supplies the UPS limits to the inherited size check: 108 inches maximum length and 165
	 * inches maximum girth. The comparison itself happens in MinMaxPackageSizeRule.
	 */
	public static class UPSOnlinePackageSizeRule extends MinMaxPackageSizeRule {
		
		public static final DBLength MAX_LENGTH_INCHES = DBLength.of( DBDecimal.of( 108 ), DBLength.Unit.IN);

		public static final DBLength MAX_GIRTH_INCHES = DBLength.of(DBDecimal.of(165), DBLength.Unit.IN);
		
		@Override
		@NotNull
		protected DBLength getMaxLength() {
			return MAX_LENGTH_INCHES;
		}

		@Override
		@NotNull
		protected DBLength getMaxGirth() {
			return MAX_GIRTH_INCHES;
		}
	}
	
	/**
	 * Checks each box and warns when its effective declared value exceeds 50000 USD. This is a
	 * warning only, so shipping is not blocked by this rule.
	 */
	public static class DeclaredValueRule extends OrderIssueRule<OrderBox> {
	    public static final String DEFAULT_CURRENCY = "USD";
		public static final DBMoney MAX_DECLARED_VALUE = DBMoney.of(DBDecimal.of(50000), DEFAULT_CURRENCY );

	    @Override
	    protected void collectIssuesFor(@NotNull OrderBox b, @NotNull List<OrderIssue> issues) {
	        final DBMoney declaredValue = CoreOrderBoxService.getEffectiveDeclaredValue( b );
	        // A null or empty currency is treated as USD, and values in other currencies are never
	        // compared. Example: 60000 with an empty currency warns; 60000 EUR does not; exactly
	        // 50000 USD passes because the test is strict.
	        if (declaredValue != null && 
	        		(declaredValue.getCurrency() == null 
	        			|| declaredValue.getCurrency().isEmpty() || DEFAULT_CURRENCY.equals( declaredValue.getCurrency() ))
	            	&& declaredValue.compareTo(MAX_DECLARED_VALUE) > 0 )
	            issues.add(OrderIssue.with().warning()
	                    .message(String.format("Maximum allowed Declared Value is %s %s.", MAX_DECLARED_VALUE.toMonetaryString(), DEFAULT_CURRENCY))
	                    .at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
	    }
	}

	
	/**
	 * Gives ordinary UPS boxes a 150 lb maximum and no minimum. It is skipped for Mail Innovations
	 * orders, whose limits come from MailInnovationsPackageWeightRule.
	 */
	public static class UPSOnlineWeightRule extends MinMaxWeightRule {

		public static final DBWeight MAX_WEIGHT_LBS = DBWeight.of(DBDecimal.of(150), DBWeight.Unit.LBS);

	    @NotNull
	    @Override
	    protected DBWeight getMaxWeight(@NotNull OrderBox box) {
	        return MAX_WEIGHT_LBS;
	    }
	    
	    @Override
		@Nullable
	    protected DBWeight getMinWeight(@NotNull OrderBox box) {
	        // Null gives ordinary UPS boxes no lower weight limit.
	        return null;
	    }

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return !new UPSOrder( box.getOrder() ).isMailInnovations();
		}

		@Override
		protected boolean isWeightRequired(@NotNull OrderBox box) {
			// Weight is optional only when the box's effective package type string equals the UPS
			// letter name; every other type requires a weight.
			return !UPSPackageType.UPS_LETTER.name.equals(CoreOrderBoxService.getEffectivePackageType(box).toString());
		}

	}

	public static class UPSOnlineCODRule extends OrderIssueRule<OrderBox> {
		
		@Override
	    protected boolean shouldApply(@NotNull OrderBox box) {
	        // Applies only to international orders whose box has COD selected.
	        return CoreOrderService.isInternational(box.getOrder()) && box.getShipOptions().isCod();
		}
		
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
	    	Country shipToCountry = OrderAddressService.getCountry(box.getOrder().getShippingAddress());
	    	// Puerto Rico is the only international destination where COD passes this check.
	    	if (!shipToCountry.isPuertoRico())
	            issues.add(OrderIssue.with().error().message("COD is not applicable for international orders.")
	                    .at(OrderBoxFieldDescriptions.getCodFieldDescription()));
	    }
	}
	
	/**
	 * Part numbers of up to 10 characters pass and 11 or more give an error; a null part number
	 * passes.
	 */
	public static class PartNumberLengthRule extends OrderIssueRule<OrderItem> {
		public static final int MAX_LENGTH = 10;

		@Override
		protected boolean shouldApply(@NotNull OrderItem item) {
			return CoreOrderService.isInternational(item.getBox().getOrder());
		}

		@Override
	    protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
	        final DBString partNumber = item.getPartNumber();
	            if (partNumber != null && partNumber.length() > MAX_LENGTH)
	            issues.add(OrderIssue.with().error()
	            				.message(String.format("Part Number should be at most %d characters long.", MAX_LENGTH))
	                            .at(OrderItemFieldDescriptions.getPartNumberFieldDescription()));
	    }
	}

	/**
	 * For each item of an international order, requires a positive unit weight and a country of
	 * origin.
	 */
	public static class InternationalOrderItemRule extends OrderIssueRule<OrderItem> {

		@Override
		protected boolean shouldApply(@NotNull OrderItem item) {
			return CoreOrderService.isInternational(item.getBox().getOrder());
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
			final DBWeight itemWeight = item.getEffectiveUnitWeight();
			// An unset weight and a zero or negative weight give different messages. The else
			// keeps them exclusive, so at most one weight error is raised per item.
			if (!itemWeight.isSet()) {
				issues.add(OrderIssue.with().error().message("Missing item weight.").at(OrderItemFieldDescriptions.getUnitWeightFieldDescription()));
			} else if (itemWeight.asDBDecimal().asBigDecimal(0).compareTo(zero) <= 0) {
				issues.add(OrderIssue.with().error().message("Unit item weight should be positive.").at(OrderItemFieldDescriptions.getUnitWeightFieldDescription()));
			}
			final DBString originCountryCode = item.getOriginCountryCode();
			// Null and empty both count as a missing origin country.
			if (originCountryCode == null || originCountryCode.isEmpty()) {
				issues.add(OrderIssue.with().error().message("Missing item Country of Origin.")
						.at(OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription()));
			}
		}
	}

	/**
	 * Applies whenever the order has a CN22 form type, whether or not it is international. Each
	 * item then needs an effective description and unit price.
	 */
	static class CN22OrderItemRule extends OrderIssueRule<OrderItem> {
		
		@Override
	    protected boolean shouldApply(@NotNull OrderItem item) {
	        return new UPSOrder(item.getBox().getOrder()).getCN22FormType() != null;
		}
		
		@Override
	    protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
			final DBString itemDescription = item.getEffectiveDescription();
			if (!itemDescription.isSet()) {
				issues.add(OrderIssue.with().error().message("Missing item Description.").at(OrderItemFieldDescriptions.getDescriptionFieldDescription()));
			}
			final DBMoney itemPrice = item.getEffectiveUnitPrice();
			if (!itemPrice.isSet()) {
				issues.add(OrderIssue.with().error().message("Missing item Unit Price.").at(OrderItemFieldDescriptions.getUnitPriceFieldDescription()));
			}
		}
		

	}
	
	/**
	 * For UPS SurePost boxes that contain no items, the box itself must carry a general
	 * description and a declared value.
	 */
	static class OrderBoxDescriptionAndValue extends OrderIssueRule<OrderBox> {
		
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			final Order order = box.getOrder();
			// A box with no order is skipped before the ship type is looked up.
			if ( order == null ) {
				return false;
			}
			final ShipType shipType = CoreOrderService.getModulesShipType(order);
			return shipType instanceof UPSShipType
						&& box.getItems().length == 0
						&& ((UPSShipType) shipType).isUPSSurePost();
		}

		@Override
	    protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// An unset description and a set but empty one are both reported as missing.
			if (!CoreOrderBoxService.getEffectiveGeneralDescription(box).isSet()
					|| CoreOrderBoxService.getEffectiveGeneralDescription(box).isEmpty() ) {
				issues.add( OrderIssue.with().error().message("Missing box Description.")
						.at( OrderBoxFieldDescriptions.getGeneralDescriptionField() ) );
			}
			if( !CoreOrderBoxService.getEffectiveDeclaredValue(box).isSet()) {
				issues.add(OrderIssue.with().error().message("Missing box Declared Value.")
						.at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
			}
		}
	}
	
	/**
	 * For SurePost orders whose CN22 form type is OTHER, requires the free-text description of the
	 * other content.
	 */
	static class UPSC22FormOtherDescriptionRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			final ShipType shipType = CoreOrderService.getModulesShipType(order);
			final UPSOrder upsOrder = new UPSOrder( order );
			return shipType != null && shipType instanceof UPSShipType && ((UPSShipType) shipType).isUPSSurePost()
					&& upsOrder.getCN22FormType() != null && upsOrder.getCN22FormType() == UPSOrder.CN22FormType.OTHER;
		}

		@Override
	    protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues ) {
			final UPSOrder upsOrder = new UPSOrder( order );
			// Unset and empty are both treated as missing.
			if( ! upsOrder.getCN22FormOtherContentDescription().isSet() || upsOrder.getCN22FormOtherContentDescription().isEmpty())
				issues.add(OrderIssue.with().error().message("CN22 Form Other Description is missing.")
						.at(UPSOrder.getCN22FormTypeOtherDescriptionFieldDescription()));
		}
	}
	
	/**
	 * For SurePost orders weighing under 1 lb, accepts only the Return Service or Address Service
	 * USPS endorsement.
	 */
	static class UPSSurePostEndorsementRule extends OrderIssueRule<Order> {

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			final ShipType shipType = CoreOrderService.getModulesShipType(order);
			final Comparable orderWeight = CoreOrderService.getEffectiveWeight(order);
			// The test is strictly below, so an order weighing exactly 1 lb is not checked.
			final boolean belowOneLBS = orderWeight.compareTo(DBWeight.of("1 lbs")) < 0;
			return shipType instanceof UPSShipType && ((UPSShipType) shipType).isUPSSurePost() && belowOneLBS;
		}

		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			final UPSOrder upsOrder = new UPSOrder(order);
			final ShippingModule module = CoreOrderService.getShippingModule( order );
			// If the order's module is not a UPSOnlineShipModule, the value stays null and no
			// issue is raised.
			USPSEndorsementService value = null;
			if( module instanceof UPSOnlineShipModule){
				value = upsOrder.getEffectiveUSPSEndorsementService( (UPSOnlineShipModule) module);
			}
			// A null endorsement passes, so only an explicitly chosen service other than the two
			// allowed ones is reported.
			if(value != null && value != USPSEndorsementService.RETURN_SERVICE && value != USPSEndorsementService.ADDRESS_SERVICE){
				issues.add(OrderIssue.with().error()
						.message("USPS Endorsement value for UPS SurePost below 1 LBS should be Return Service or Address Service.")
									.at(UPSOrder.getUSPSEndorsementServiceFieldDescription()));
			}
		}
	}

	
	
	/**
	 * Checks the cost center that the active account, taken from the UPSOnlineShipModule
	 * singleton, derives for a Mail Innovations order.
	 */
	static class MailInnovationsCostCenterRule extends OrderIssueRule<Order>{
		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return new UPSOrder(order).isMailInnovations();
		}
		
		@Override
		protected void collectIssuesFor(Order order, List<OrderIssue> issues) {
			final UPSAccount upsAccount = UPSOnlineShipModule.instance().getActiveUPSAccount();
			String costCenter = upsAccount.getCostCenterForOrder(order);
			if(isValidCostCenter(costCenter))
				return;
			issues.add(createIssue(upsAccount));
		}

		private boolean isValidCostCenter(@NotNull String costCenter) {
			// Requires 1 to 30 characters, all letters or digits per StringUtils.isAlphanumeric.
			// For example "CC42" passes, "CC-42" fails on the hyphen, and a 31-character code
			// fails on length. The argument must be non-null.
			return costCenter.length() >= 1 && costCenter.length() <= 30 && StringUtils.isAlphanumeric(costCenter);
		}

		@NotNull
		private OrderIssue createIssue(@NotNull UPSAccount upsAccount) {
			final OrderIssue issue = OrderIssue.with().error();
			String message = "Cost Center for Mail Innovations order must be 1-30 alphanumeric characters.";
			// When the account imports the cost center from a numeric custom field, the message
			// names that field's label and the issue points at that field. Otherwise the issue has
			// no field location.
			if (upsAccount.getImportCostCenter()) {
				String numericCustomFieldName = upsAccount.getCostCenterImportFieldName();
				int numericCustomFieldIndex = 0;
				// Scans custom field slots 0 to 4 for the configured name; if none matches, slot 0
				// is used.
				for (int i = 0; i < 5; i++) {
					if (Order.getNumericCustomFieldName(i).equals(numericCustomFieldName)) {
						numericCustomFieldIndex = i;
						break;
					}
				}
				message += String.format(" The account is configured to import it from '%s'.", Order.getNumericCustomFieldLabel(numericCustomFieldIndex));
				FieldDescription importFieldDescription = OrderFieldDescriptions.getNumericCustomFieldDescription(numericCustomFieldIndex);
				issue.message(message).at(importFieldDescription);
			} else {
				issue.message(message);
			}
			return issue;
		}
	}
	
	/**
	 * Warns that a selected endorsement will be replaced by NO_SERVICE when shipping for the five
	 * Mail Innovations package types in the set.
	 */
	public static class MailInnovationsEndorsementRule extends OrderIssueRule<OrderBox>{
		static final Set<String> MI_PACKAGE_TYPES_WITHOUT_ENDORSEMENT = ImmutableSet.of(UPSPackageType.MI_STANDARD_FLATS.name, UPSPackageType.MI_BPM_FLATS.name,UPSPackageType.MI_BPM.name, UPSPackageType.MI_FLATS.name, UPSPackageType.MI_PARCELS.name );
		
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			if(mustSendNoServiceInstead(box)){
				final String uspsEndorsementFieldName = UPSOrder.getUSPSEndorsementServiceFieldDescription().getDisplayName();
				final String message = String.format("The selected %s is not valid for the selected package type, '%s' will be sent instead when shipping.", 
						uspsEndorsementFieldName, USPSEndorsementService.NO_SERVICE );
				final OrderIssue issue = OrderIssue.with().warning().in(box).message(message)
						.at(UPSOrder.getUSPSEndorsementServiceFieldDescription());
				issues.add( issue );
			}
		}

		/**
		 * Public and static, so it can be called without a rule instance. It is true only when the
		 * package type is in the set and the effective endorsement is anything other than
		 * NO_SERVICE, including null.
		 */
		public static boolean mustSendNoServiceInstead(@NotNull OrderBox box) {
			return packageWithoutEndorsement(box) && endorsementSelected(box);
		}

		private static boolean packageWithoutEndorsement(@NotNull OrderBox box) {
			return MI_PACKAGE_TYPES_WITHOUT_ENDORSEMENT.contains(CoreOrderBoxService.getEffectivePackageType(box).toString());
		}

		private static boolean endorsementSelected(@NotNull OrderBox box) {
			UPSOrder upsOrder = new UPSOrder(box.getOrder());
			// The endorsement is resolved against the UPSOnlineShipModule singleton, not the
			// order's own module.
			USPSEndorsementService endorsementService = upsOrder.getEffectiveUSPSEndorsementService( UPSOnlineShipModule.instance() );
			return ! USPSEndorsementService.NO_SERVICE.equals(endorsementService);
		}
		
	}

	/**
	 * Limits come from the box's UPSPackageType, in that type's weightUnit, and either limit is
	 * null when the type defines none. It applies only when the package type resolves to a Mail
	 * Innovations type, and weight is always required.
	 */
	static class MailInnovationsPackageWeightRule extends MinMaxWeightRule {
		
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			UPSPackageType upsPackageType = getPackageType(box);
			return upsPackageType != null && upsPackageType.isMailInnovations();
		}
		
		@Override
		@Nullable
		protected DBWeight getMaxWeight(@NotNull OrderBox box) {
			UPSPackageType packageType = getPackageType(box);
			if( packageType.maxWeight == null )
				return null;
			// Example: a type with maxWeight 1 and weightUnit LBS yields DBWeight.of(1.0, LBS).
			return DBWeight.of(packageType.maxWeight.doubleValue(), packageType.weightUnit);
		}

		@Override
		@Nullable
		protected DBWeight getMinWeight(@NotNull OrderBox box) {
			UPSPackageType packageType = getPackageType(box);
			if( packageType.minWeight == null )
				return null;
			return DBWeight.of(packageType.minWeight.doubleValue(), packageType.weightUnit);
		}

		@Nullable
		private UPSPackageType getPackageType(@NotNull OrderBox box) {
			DBString effectivePackageType = CoreOrderBoxService.getEffectivePackageType(box);
			// An empty package type yields null, which makes shouldApply return false.
			if (effectivePackageType.isEmpty())
				return null;
			return UPSPackageType.getByName(effectivePackageType.toString());
		}

		@Override
		protected boolean isWeightRequired(OrderBox box) {
			return true;
		}

	}
	
	static class MailInnovationsEmailNotificationRule extends OrderIssueRule<OrderBox>{
		/**
		 * Quantum View Notify is rejected for these three Mail Innovations package types.
		 */
		static final Set<String> MI_PACKAGE_TYPES_WITHOUT_NOTIFICATION = ImmutableSet.of(UPSPackageType.MI_BPM.name, UPSPackageType.MI_FLATS.name, UPSPackageType.MI_PARCELS.name );
		
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// Both conditions must hold: the package type is in the set and the order has
			// notifications. The error points at the notification emails field.
			if( packageWithoutNotification(box) && hasNotifications(box)) {
				final String message = String.format("%s is not supported for this package type.", "Quantum View Notify" );
				final OrderIssue issue = OrderIssue.with().error().message(message)
					.at( UPSFieldDescriptions.getQuantumViewNotificationEmailsFieldDescription());
				issues.add(issue);
			}
		}

		private boolean packageWithoutNotification(@NotNull OrderBox box) {
			return MI_PACKAGE_TYPES_WITHOUT_NOTIFICATION.contains(CoreOrderBoxService.getEffectivePackageType(box).toString());
		}
		
		private boolean hasNotifications(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).hasNotifications();
		}
	}
	
	
	static class MailInnovationsDeliveryConfirmationRule extends OrderIssueRule<OrderBox>{
		/**
		 * Delivery confirmation is rejected for these five Mail Innovations package types.
		 */
		static final Set<String> MI_PACKAGE_TYPES_WITHOUT_DELIVERY_CONFIRMATION = ImmutableSet.of(UPSPackageType.MI_STANDARD_FLATS.name, UPSPackageType.MI_BPM_FLATS.name, UPSPackageType.MI_BPM.name, UPSPackageType.MI_FLATS.name, UPSPackageType.MI_PARCELS.name );
		
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// Both conditions must hold: the package type is in the set and the box has delivery
			// confirmation through UPSOrderBox.
			if( packageWithoutConfirmation(box) && hasConfirmation(box)) {
				final String message = String.format("%s is not supported for this package type.", "Delivery Confirmation" );
				final OrderIssue issue = OrderIssue.with().error().message(message)
					.at( OrderBoxFieldDescriptions.getOrderBoxDeliveryConfirmationFieldDescription() );
				issues.add(issue);
			}
		}

		private boolean hasConfirmation(@NotNull OrderBox box) {
			return new UPSOrderBox(box).hasDeliveryConfirmation();
		}

		private boolean packageWithoutConfirmation(@NotNull OrderBox box) {
			return MI_PACKAGE_TYPES_WITHOUT_DELIVERY_CONFIRMATION.contains(CoreOrderBoxService.getEffectivePackageType(box).toString());
		}
	}
	
	
	static class MailInnovationsPackageTypeRule extends OrderIssueRule<OrderBox>{

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			final DBString effectivePackageType = CoreOrderBoxService.getEffectivePackageType(box);
			// The empty test runs first, so getByName is never called with an empty name. Any
			// non-Mail-Innovations type gives the same "Invalid package type." error.
			if( effectivePackageType.isEmpty() 
					||  ! UPSPackageType.getByName( effectivePackageType.toString() ).isMailInnovations()) {
				final OrderIssue issue = OrderIssue.with().error().in(box).message("Invalid package type.")
						.at( UPSFieldDescriptions.getUpsPackageTypeField() );
				issues.add( issue );
			}
		}
		
	}
	
	static class MailInnovationsReferenceNumberRule extends OrderIssueRule<Order>{
		public static final String MESSAGE = "Reference Number will be ignored due to Mail Innovation ship via.";

		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return new UPSOrder(order).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			// Checks reference slots 0 and 1 and adds one warning per non-empty slot, each
			// pointing at its own reference field.
			for( int i = 0; i < 2 ; i++){
				if( order.getReference( i ).isNotEmpty()){
					final OrderIssue issue = OrderIssue.with().warning().message( MESSAGE )
							.at( OrderFieldDescriptions.getReferenceFieldDescription( i ));
					issues.add(issue);
				}
			}
		}
		
	}
	
	static class MailInnovationsUPSInsuranceIgnoredRule extends OrderIssueRule<OrderBox>{
		public static final String MESSAGE = "UPS Insurance will be ignored due to Mail Innovations ship via.";

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// The warning carries neither a box nor a field location.
			if( new UPSOrderBox(box).hasUPSInsurance()){
				issues.add(OrderIssue.with().warning().message( MESSAGE ));
			}
		}
		
	}
	
	static class MailInnovationsCODIgnoredRule extends OrderIssueRule<OrderBox>{
		public static final String MESSAGE = "COD will be ignored due to Mail Innovations ship via.";

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return new UPSOrder(box.getOrder()).isMailInnovations();
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			final OrderBoxShipOptions options = box.getShipOptions();
			// A box with no ship options is skipped.
			if(options == null )
				return;
			// The warning is tied to the box through in(box) and points at the box's COD field.
			if( options.isCod())
				issues.add(OrderIssue.with().warning().in(box).at(OrderBoxFieldDescriptions.getCodFieldDescription()).message(MESSAGE));
		}
	}

}
