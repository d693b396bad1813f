/*
 * Defines checks that look at orders, boxes and line items before shipping, each adding OrderIssue
 * entries (error or warning, often tied to a field description) to a list the caller passes in.
 * rules() builds the default set from six shared rule instances and then appends whatever each
 * registered insurance type provider contributes. getRules builds that list once and keeps it. The
 * abstract min/max rules first run their parent's presence-and-sign checks into a private list,
 * and only test limits when that list stays empty, so their limit arithmetic can assume set,
 * positive values.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.insurance.InsuranceTypeProvider;
import com.selsavio.cordage.insurance.InsuranceTypeProviders;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderDataStatus;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base Order Issue rules for shipping modules.
 */
public class ShippingModuleRules {
	/**
	 * Baseline for the "must be positive" tests: a value passes only when compareTo(zero) is
	 * greater than 0, so zero itself is rejected.
	 */
	protected static final BigDecimal zero = new BigDecimal(0);
	/**
	 * The shown rule classes have no instance fields, so one shared instance of each can sit in
	 * every list that rules() returns.
	 */
	public static final ShippingModuleConfiguredRule SHIP_MODULE_CONFIGURED_RULE = new ShippingModuleConfiguredRule();
	public static final ShipTypeRule SHIP_TYPE_RULE = new ShipTypeRule();
	public static final InternationalOrderRule INTERNATIONAL_ORDER_RULE = new InternationalOrderRule();
	public static final WeightRule WEIGHT_RULE = new WeightRule();
	public static final CODRule COD_RULE = new CODRule();
	public static final InternationalBoxRule INTERNATIONAL_BOX_RULE = new InternationalBoxRule();
	public static final ShippingPostalCodeRule SHIPPING_POSTAL_CODE_RULE = new ShippingPostalCodeRule();

	/**
	 * Null until the first getRules call fills it.
	 */
	private List<OrderIssueRule> rules;

	/**
	 * Returns a new list on each call: the six fixed rules in the order added, then the provider
	 * rules.
	 */
	public List<OrderIssueRule> rules() {
		List<OrderIssueRule> rr = new ArrayList<>();
		rr.add(SHIP_MODULE_CONFIGURED_RULE);
		rr.add(SHIP_TYPE_RULE);
		rr.add(INTERNATIONAL_ORDER_RULE);
		rr.add(WEIGHT_RULE);
		rr.add(COD_RULE);
		rr.add(INTERNATIONAL_BOX_RULE);

		addInsuranceProviderRules(rr);

		return rr;
	}

	/**
	 * Walks the providers from the shared registry and appends each provider's rules in turn; a
	 * provider returning an empty list adds nothing.
	 */
	private void addInsuranceProviderRules(@NotNull List<OrderIssueRule> rules) {
		for (InsuranceTypeProvider p : InsuranceTypeProviders.getInstance().all()) {
			rules.addAll(p.getOrderIssueRules());
		}
	}

	/**
	 * Builds the list on the first call and returns the same list afterwards, so providers
	 * registered after that call are not picked up.
	 */
	public List<OrderIssueRule> getRules() {
		if (rules == null)
			rules = rules();
		return rules;
	}


	/**
	 * Reports at most one error: an unknown module is reported against the ship-via field, while a
	 * known but unconfigured module gets a message naming it and no field.
	 */
	public static class ShippingModuleConfiguredRule extends OrderIssueRule<Order> {
		@Override
		public void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			ShippingModule shippingModule = CoreOrderService.getShippingModule(order);
			if (shippingModule.isUnknown())
				issues.add(OrderIssue.with().error().message("Missing Ship Via.").at(OrderFieldDescriptions.getShipViaFieldDescription()));
			else if (!shippingModule.isConfigured())
				issues.add(OrderIssue.with().error().message(String.format("%s account is not configured. Configure it on the Accounts page.", shippingModule.getShipName())));
		}
	}

	/**
	 * The checks run in order (status, then effective ship type set, then module recognizes it)
	 * and stop at the first failure, so an order gets at most one ship-type error.
	 */
	public static class ShipTypeRule extends OrderIssueRule<Order> {
		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			if (!CoreOrderService.getShipTypeStatus(order).equals(OrderDataStatus.NORMAL))
				issues.add(OrderIssue.with().error().message("Invalid Ship Type.").at(OrderFieldDescriptions.getShipTypeFieldDescription()));
			else if (!CoreOrderService.getEffectiveShipType(order).isSet())
				issues.add(OrderIssue.with().error().message("Missing Ship Type").at(OrderFieldDescriptions.getShipTypeFieldDescription()));
			else if (CoreOrderService.getModulesShipType(order).isUnknown())
				issues.add(OrderIssue.with().error().message("Unrecognized Ship Type").at(OrderFieldDescriptions.getShipTypeFieldDescription()));
		}
	}

	public static class InternationalOrderRule extends OrderIssueRule<Order> {
		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			// The error is not tied to a field because it concerns the order's whole box list.
			if (order.getBoxesBag().isEmpty())
				issues.add(OrderIssue.with()
						.error()
						.message("International orders should have at least one box for customs form."));
		}

		/**
		 * Limits this rule to international orders.
		 */
		@Override
		protected boolean shouldApply(@NotNull Order order) {
			return CoreOrderService.isInternational(order);
		}
	}

	/**
	 * An unset weight is reported with a severity chosen by isWeightRequired; a set weight of zero
	 * or less always gets a warning.
	 */
	public static class WeightRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			DBWeight weight = CoreOrderBoxService.getEffectiveWeight(box);
			if (!weight.isSet()) {
				// The severity is chosen after the message is built, and the result of error() or
				// warning() is assigned back to issue before it is added.
				OrderIssue issue = OrderIssue.with()
						.message("Missing box weight.")
						.at(OrderBoxFieldDescriptions.getWeightFieldDescription());
				if (isWeightRequired(box))
					issue = issue.error();
				else
					issue = issue.warning();

				issues.add(issue);
			} else if (weight.asDBDecimal().asBigDecimal(0).compareTo(zero) <= 0)
				issues.add(OrderIssue.with()
						.warning()
						.message("Box weight should be positive.")
						.at(OrderBoxFieldDescriptions.getWeightFieldDescription()));
		}

		/**
		 * Hook for subclasses; returning false here makes a missing weight only a warning.
		 */
		protected boolean isWeightRequired(@NotNull OrderBox box) {
			return false;
		}
	}

	/**
	 * Reports an error when the destination zip is null or empty.
	 */
	public static class ShippingPostalCodeRule extends OrderIssueRule<Order> {
		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			OrderAddress address = order.getShippingAddress();
			// the order may have no shipping address yet
			if (address != null) {
				DBString zip = address.getZip();
				if (zip == null || zip.isEmpty()) {
					issues.add(OrderIssue.with()
							.error()
							.message("Destination address is missing Zip code.")
							.at(OrderFieldDescriptions.shippingAddressFieldDescription));
				}
			}
		}
	}

	/**
	 * Adds carrier weight limits on top of WeightRule's presence and sign checks.
	 */
	public static abstract class MinMaxWeightRule extends WeightRule {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// The parent writes into a scratch list so this method can tell whether the weight
			// failed the basic checks; if it did, those issues are passed on and the limit checks
			// are skipped.
			List<OrderIssue> weightEmptyOrNegativeIssue = new ArrayList<>();
			super.collectIssuesFor(box, weightEmptyOrNegativeIssue);
			if (CollectionUtils.isNotEmpty(weightEmptyOrNegativeIssue)) {
				issues.addAll(weightEmptyOrNegativeIssue);
				return;
			}

			// *** this is essential assumption. weight is non null and positive at the moment

			DBWeight maxWeight = getMaxWeight(box);
			DBWeight minWeight = getMinWeight(box);
			// The unit only affects how the limits are written in the message; the comparison
			// itself is done by DBWeight.compareTo.
			DBWeight.Unit unit = Preferences.getInstance().getWeightUnits();
			if (unit == null)
				unit = DBWeight.Unit.LBS;

			DBWeight boxWeight = CoreOrderBoxService.getEffectiveWeight(box);

			// Both tests are strict, so a weight exactly equal to a limit passes.
			boolean lessThanMin = (minWeight != null && minWeight.compareTo(boxWeight) > 0);
			boolean biggerThanMax = (maxWeight != null && maxWeight.compareTo(boxWeight) < 0);

			String message = null;
			String unitAbbreviation = unit.getAbbreviation();

			// When both limits exist, the combined "between" message is used whichever side
			// failed. For example, with min 1 and max 70, both a 0.5 and a 75 weight produce the
			// same message.
			if (minWeight != null && maxWeight != null && (lessThanMin || biggerThanMax))
				message = String.format("Weight should be greater than %s %s and less than %s %s.",
						minWeight.toStringWithDecimalsForce(unit, 2),
						unitAbbreviation,
						maxWeight.toStringWithDecimalsForce(unit, 2),
						unitAbbreviation);
			else if (lessThanMin)
				message = String.format("Too light, should be at least %s %s.", minWeight.toStringWithDecimalsForce(unit, 2), unitAbbreviation);
			else if (biggerThanMax)
				message = String.format("Too heavy, should be at most %s %s.", maxWeight.toStringWithDecimalsForce(unit, 2), unitAbbreviation);

			// message stays null when the weight is within every bound that exists, and then
			// nothing is added.
			if (message != null) {
				issues.add(OrderIssue.with().error().message(message).at(OrderBoxFieldDescriptions.getWeightFieldDescription()));
			}
		}

		/**
		 * Return null when the carrier has no upper limit.
		 */
		@Nullable
		protected abstract DBWeight getMaxWeight(@NotNull OrderBox box);

		@Nullable
		protected abstract DBWeight getMinWeight(@NotNull OrderBox box);
	}

	/**
	 * For rules with only an upper limit: the minimum is always null, so the low-side check never
	 * fires.
	 */
	public static abstract class MinMaxWeightRuleAdapter extends MinMaxWeightRule {
		@Nullable
		@Override
		protected DBWeight getMinWeight(@NotNull OrderBox box) {
			return null;
		}
	}


	/**
	 * Checks the COD amount on boxes that have COD turned on; both an unset amount and an amount
	 * of zero or less are warnings.
	 */
	public static class CODRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			DBMoney codAmount = box.getShipOptions().getCodAmount();
			if (!codAmount.isSet())
				issues.add(OrderIssue.with()
						.warning()
						.message("Missing COD value.")
						.at(OrderBoxFieldDescriptions.getCodFieldDescription()));
			else if (codAmount.getAmount().asBigDecimal(0).compareTo(zero) <= 0)
				issues.add(OrderIssue.with()
						.warning()
						.message("COD value should be positive.")
						.at(OrderBoxFieldDescriptions.getCodFieldDescription()));
		}

		/**
		 * Limits the rule to boxes whose COD option is true.
		 */
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return box.getShipOptions().getCod().isTrue();
		}
	}

	/**
	 * All three container dimensions must be set and greater than zero; any failure produces one
	 * shared warning rather than one per dimension.
	 */
	public static class PackageSizeRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			DBLength width = CoreOrderBoxService.getEffectiveContainerWidth(box);
			DBLength height = CoreOrderBoxService.getEffectiveContainerHeight(box);
			DBLength length = CoreOrderBoxService.getEffectiveContainerLength(box);

			if (!width.isSet()
					|| !height.isSet()
					|| !length.isSet()
					|| width.asBigDecimal(0).compareTo(zero) <= 0
					|| height.asBigDecimal(0).compareTo(zero) <= 0
					|| length.asBigDecimal(0).compareTo(zero) <= 0) {
				issues.add(OrderIssue.with()
						.warning()
						.message("Invalid package dimensions.")
						.at(OrderBoxFieldDescriptions.packageSizeField));
			}
		}
	}

	/**
	 * Adds maximum length and girth limits on top of PackageSizeRule's checks. Limit issues use
	 * the severity field, which is ERROR unless a caller passes another severity to the
	 * constructor.
	 */
	public static abstract class MinMaxPackageSizeRule extends PackageSizeRule {
		protected OrderIssue.Severity severity = OrderIssue.Severity.ERROR;

		public MinMaxPackageSizeRule() {
		}

		public MinMaxPackageSizeRule(OrderIssue.Severity severity) {
			this.severity = severity;
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			// Same scratch-list pattern as MinMaxWeightRule: if the dimensions fail the basic
			// checks, only those issues are reported.
			List<OrderIssue> sizeEmptyOrNegativeIssue = new ArrayList<>();
			super.collectIssuesFor(box, sizeEmptyOrNegativeIssue);
			if (CollectionUtils.isNotEmpty(sizeEmptyOrNegativeIssue)) {
				issues.addAll(sizeEmptyOrNegativeIssue);
				return;
			}

			// *** this is essential assumption. dimensions are set and positive at the moment
			DBLength.Unit lengthUnit = Preferences.getInstance().getLengthUnits();
			if (lengthUnit == null)
				lengthUnit = DBLength.Unit.IN;

			DBLength length = CoreOrderBoxService.getEffectiveContainerLength(box);
			DBLength maxLength = getMaxLength();
			DBLength maxGirth = getMaxGirth();

			// Strict comparison: a length equal to the maximum passes.
			if (length.compareTo(maxLength) > 0) {
				issues.add(OrderIssue.with().severity(severity).message(String.format("Package length should be at most %s %s",
						maxLength.toStringWithDecimals(lengthUnit, 2, "<undefined>"),
						lengthUnit.getAbbreviation())).at(OrderBoxFieldDescriptions.packageSizeField));
			}

			DBLength width = CoreOrderBoxService.getEffectiveContainerWidth(box);
			DBLength height = CoreOrderBoxService.getEffectiveContainerHeight(box);

			// Girth is length + 2×width + 2×height. For example, 10 × 5 × 4 gives 10 + 10 + 8 =
			// 28, which is then compared to getMaxGirth.
			DBDecimal calculatedSize = DBDecimal.of(0);
			// If the arithmetic throws DBUnsetException, calculatedSize stays 0 and the girth test
			// below does not fire for a positive maxGirth.
			try {
				calculatedSize = length.add(width.multiply(2).add(height.multiply(2)));
			} catch (DBUnsetException e) {
			}
			if (calculatedSize.compareTo(maxGirth) > 0) {
				issues.add(OrderIssue.with().severity(severity).message(String.format("Maximum allowed package girth is %s %s, where Girth = Length + 2xWidth + 2xHeight.",
						maxGirth.toStringWithDecimals(lengthUnit, 2, "<undefined>"),
						lengthUnit.getAbbreviation())).at(OrderBoxFieldDescriptions.packageSizeField));
			}
		}

		/**
		 * Subclasses must return a value here; it is compared directly and is never null-checked.
		 */
		@NotNull
		protected abstract DBLength getMaxLength();

		@NotNull
		protected abstract DBLength getMaxGirth();
	}

	/**
	 * Requires a box's effective declared value to equal the sum of its item prices, compared with
	 * equals.
	 */
	public static class DeclaredValueRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			if (!CoreOrderBoxService.getEffectiveDeclaredValue(box).equals(CoreOrderBoxService.getSumOfItemPrices(box)))
				issues.add(OrderIssue.with()
						.error()
						.message("Declared value must be equal to the total value of the unit prices of the line items.")
						.at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
		}

		/**
		 * Only for international boxes that have items and do not override the international item
		 * list, the case where the items describe the contents.
		 */
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return CoreOrderService.isInternational(box.getOrder())
					&& !box.getItemsBag().isEmpty()
					&& !box.isOverrideInternationalItems();
		}
	}

	/**
	 * Reports an error when the effective declared value is in any currency other than USD (case
	 * ignored), naming the ship-via and the currency found.
	 */
	public static class DeclaredValueOnlyUSD extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			if (!CoreOrderBoxService.getEffectiveDeclaredValue(box).getCurrency().equalsIgnoreCase("USD"))
				issues.add(OrderIssue.with()
						.error()
						.message(String.format("%s only supports USD denominated declared values, but %s is specified.",
								CoreOrderService.getEffectiveShipVia(box.getOrder()).toString(),
								CoreOrderBoxService.getEffectiveDeclaredValue(box).getCurrency()))
						.at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
		}

		/**
		 * A zero declared value skips the check, so its currency never matters.
		 */
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return CoreOrderBoxService.getEffectiveDeclaredValue(box).isNonZero();
		}
	}

	/**
	 * For international boxes whose contents are not described by items: weight and declared value
	 * are checked separately, so a box can get two errors. A missing or non-positive weight is an
	 * error here, where WeightRule gives a warning.
	 */
	public static class InternationalBoxRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(@NotNull OrderBox box, @NotNull List<OrderIssue> issues) {
			DBWeight weight = CoreOrderBoxService.getEffectiveWeight(box);
			if (!weight.isSet())
				issues.add(OrderIssue.with()
						.error()
						.message("Missing box weight for international order.")
						.at(OrderBoxFieldDescriptions.getWeightFieldDescription()));
			else if (weight.asDBDecimal().asBigDecimal(0).compareTo(zero) <= 0) {
				issues.add(OrderIssue.with()
						.error()
						.message("Box weight should be positive.")
						.at(OrderBoxFieldDescriptions.getWeightFieldDescription()));
			}

			if (!CoreOrderBoxService.getEffectiveDeclaredValue(box).isSet()) {
				issues.add(OrderIssue.with()
						.error()
						.message("Missing declared value for international order.")
						.at(OrderBoxFieldDescriptions.getDeclaredValueFieldDescription()));
			}
		}

		/**
		 * The complement of DeclaredValueRule's condition for international boxes: items are
		 * overridden or there are none.
		 */
		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return CoreOrderService.isInternational(box.getOrder())
					&& (box.isOverrideInternationalItems() || box.getItemsBag().isEmpty());
		}
	}

	/**
	 * International boxes need a general description; empty or N/A counts as missing.
	 */
	public static class InternationalBoxDescriptionRule extends OrderIssueRule<OrderBox> {
		@Override
		protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
			if (CoreOrderBoxService.getEffectiveGeneralDescription(box).isEmptyOrNA())
				issues.add(OrderIssue.with()
						.error()
						.message("Missing description for international order.")
						.at(OrderBoxShipOptions.generalDescriptionFieldDescription));
		}

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			return CoreOrderService.isInternational(box.getOrder());
		}
	}

	/**
	 * Each item is checked separately for unit price and unit weight, so one item can produce two
	 * errors.
	 */
	public static class UnitPriceAndWeightRule extends OrderIssueRule<OrderItem> {
		@Override
		protected void collectIssuesFor(@NotNull OrderItem item, @NotNull List<OrderIssue> issues) {
			if (!item.getEffectiveUnitPrice().isSet())
				issues.add(OrderIssue.with()
						.error()
						.message("Missing unit price for customs form.")
						.at(OrderItemFieldDescriptions.getUnitPriceFieldDescription()));
			if (!item.getEffectiveUnitWeight().isSet())
				issues.add(OrderIssue.with()
						.error()
						.message("Missing unit weight for customs form.")
						.at(OrderItemFieldDescriptions.getUnitWeightFieldDescription()));
		}

		/**
		 * Skipped when the item's box overrides its international items, since the customs data
		 * then comes from the box.
		 */
		@Override
		protected boolean shouldApply(@NotNull OrderItem item) {
			return CoreOrderService.isInternational(item.getBox().getOrder())
					&& !item.getBox().isOverrideInternationalItems();
		}
	}

	/**
	 * Check if origin address and shipping address contains required data
	 */
	public static class BaseAddressRule extends OrderIssueRule<Order> {
		/**
		 * A missing origin stops the check, and then a null or empty destination does too, so at
		 * most one of those errors appears. Otherwise each field check runs on origin and then
		 * destination, so issues alternate between the two addresses field by field.
		 */
		@Override
		protected void collectIssuesFor(@NotNull Order order, @NotNull List<OrderIssue> issues) {
			String fromAddressLabel = "Origin";
			String shippingAddressLabel = "Destination";
			OrderAddress shippingAddress = order.getShippingAddress();
			OrderAddress fromAddress = order.getEffectiveFromAddress();
			FieldDescription shippingAddressDescription = OrderFieldDescriptions.shippingAddressFieldDescription;
			FieldDescription fromAddressDescription = OrderFieldDescriptions.fromAddressFieldDescription;

			if (fromAddress.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(fromAddressLabel + " address is missing.")
						.at(fromAddressDescription));
				return;
			}

			if (shippingAddress == null || shippingAddress.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(shippingAddressLabel + " address is missing.")
						.at(shippingAddressDescription));
				return;
			}

			checkNameAndCompany(fromAddress, issues, fromAddressLabel, fromAddressDescription);
			checkNameAndCompany(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);

			checkAddress(fromAddress, issues, fromAddressLabel, fromAddressDescription);
			checkAddress(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);

			checkZipCode(fromAddress, issues, fromAddressLabel, fromAddressDescription);
			checkZipCode(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);

			checkCity(fromAddress, issues, fromAddressLabel, fromAddressDescription);
			checkCity(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);

			checkStateCode(fromAddress, issues, fromAddressLabel, fromAddressDescription);
			checkStateCode(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription);

			checkCountry(fromAddress, issues, fromAddressLabel, fromAddressDescription, CoreOrderService.isDomestic(order));
			checkCountry(shippingAddress, issues, shippingAddressLabel, shippingAddressDescription, CoreOrderService.isDomestic(order));
		}

		/**
		 * Either a name or a company is enough; only both empty is an error.
		 */
		protected static void checkNameAndCompany(@NotNull OrderAddress address,
												  @NotNull List<OrderIssue> issues,
												  @NotNull String addressLabel,
												  @NotNull FieldDescription fd) {
			DBString name = address.getName();
			DBString company = address.getCompany();

			if (name.isEmpty() && company.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(addressLabel + " address is missing First/Last Name and Company Name.")
						.at(fd));
			}
		}

		/**
		 * Checks the five-digit zip value, where ShippingPostalCodeRule checks the full zip.
		 */
		protected static void checkZipCode(@NotNull OrderAddress address, @NotNull List<OrderIssue> issues, @NotNull String addressLabel, @NotNull FieldDescription fd) {
			DBString zip = address.getZip5();
			if (zip.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(addressLabel + " address is missing Postal Code.")
						.at(fd));
			}
		}

		protected static void checkAddress(@NotNull OrderAddress address,
										   @NotNull List<OrderIssue> issues,
										   @NotNull String addressLabel,
										   @NotNull FieldDescription fd) {
			DBString addressLine = address.getAddress1();
			if (addressLine == null || addressLine.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(addressLabel + " address is missing Address Line.")
						.at(fd));
			}
		}

		protected static void checkCity(@NotNull OrderAddress address,
										@NotNull List<OrderIssue> issues,
										@NotNull String addressLabel,
										@NotNull FieldDescription fd) {
			DBString city = address.getCity();
			if (city == null || city.isEmpty()) {
				issues.add(OrderIssue.with()
						.error()
						.message(addressLabel + " address is missing City.")
						.at(fd));
			}
		}

		/**
		 * Tells shipping from origin by comparing the field description. The destination uses its
		 * raw country string; the origin uses the English name of its resolved country.
		 */
		protected static void checkStateCode(@NotNull OrderAddress address,
											 @NotNull List<OrderIssue> issues,
											 @NotNull String addressLabel,
											 @NotNull FieldDescription fd) {
			boolean isShippingAddress = OrderFieldDescriptions.shippingAddressFieldDescription.equals(fd);
			DBString country = isShippingAddress ? address.getCountryString() : DBString.of(OrderAddressService.getCountry(address).getEnglish());
			DBString stateCode = OrderAddressService.getStateAbbreviated(address);

			// A state is required only when the country text is exactly "United States", so other
			// spellings skip the check.
			if ("United States".equals(country.getString())
					&& (stateCode == null || stateCode.isEmpty())) {
				issues.add(OrderIssue.with()
						.error()
						.message(addressLabel + " address is missing State.")
						.at(fd));
			}
		}

		/**
		 * A missing country is only a warning, and a domestic order's destination is not checked
		 * at all.
		 */
		protected static void checkCountry(@NotNull OrderAddress address,
										   @NotNull List<OrderIssue> issues,
										   @NotNull String addressLabel,
										   @NotNull FieldDescription fd,
										   boolean domestic) {
			boolean isShippingAddress = OrderFieldDescriptions.shippingAddressFieldDescription.equals(fd);
			if (isShippingAddress && domestic)
				return;
			DBString country = isShippingAddress ? address.getCountryString() : DBString.of(OrderAddressService.getCountry(address).getEnglish());
			if (country == null || country.isEmpty()) {
				issues.add(OrderIssue.with()
						.warning()
						.message(addressLabel + " address is missing Country.")
						.at(fd));
			}
		}
	}
}
