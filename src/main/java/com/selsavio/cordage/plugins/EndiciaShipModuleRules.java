/*
 * Builds the Endicia shipping module's validation rule list by adding address, dimension, weight,
 * size, consolidator and return-receipt checks to the inherited rules. Each nested rule uses
 * shouldApply to pick the order or box it covers. collectIssuesFor then adds errors or warnings,
 * or a MinMax base class compares the box against the limit from getMaxWeight, getMaxLength or
 * getMaxGirth. The private helpers at the bottom decide which service applies by comparing the
 * order's effective ship type with EndiciaShipType names. They decide package shape by mapping the
 * box's effective package type through EndiciaMailpieceShape.match.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.endicia.EndiciaIntegratedFormSupport;
import com.selsavio.cordage.endicia.EndiciaMailpieceShape;
import com.selsavio.cordage.endicia.EndiciaOrderBox;
import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.flaterateselect.FlatRateSelectDimensionsRule;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EndiciaShipModuleRules extends ShippingModuleRules {
	@Override
	public List<OrderIssueRule> rules() {
		List<OrderIssueRule> rules = new ArrayList<OrderIssueRule>();

		// The inherited rules go in first, so the Endicia checks are added to them rather than
		// replacing them.
		rules.addAll(super.rules());

		rules.add(new InternationalBoxDescriptionRule());
		rules.add(new FlatRateSelectDimensionsRule());
		rules.add(new ShippingPostalCodeRule());
		rules.add(new BaseAddressRule());

		// Weight rules are chosen by service, and a box can also match a size rule below; for
		// example, a Priority Mail box gets a weight check here and a 108 in size check from the
		// general size rule.
		rules.add(new EndiciaFirstClassMailNonLetterWeightRule());
		rules.add(new EndiciaFirstClassMailLetterWeightRule());
		rules.add(new EndiciaPriorityMailWeightRule());
		rules.add(new EndiciaGeneralWeightRule());
		rules.add(new EndiciaParcelSelectSizeRule());
		rules.add(new EndiciaGeneralSizeRule());
		rules.add(new EndiciaInternationalConsolidatorRule());
		rules.add(new EndiciaInternationalOrderBoxWeights());
		rules.add(new EndiciaElectronicReceiptRule());

		return rules;
	}

	/**
	 * Reports an error when the consolidator service is chosen for an order that ships to the
	 * United States or starts outside it.
	 */
	public static class EndiciaInternationalConsolidatorRule extends
			OrderIssueRule<Order> {
		@Override
		protected boolean shouldApply(@NotNull Order order) {
			// The effective ship via is compared as text, ignoring case, so only consolidator
			// orders are checked.
			return "International Consolidator".equalsIgnoreCase(CoreOrderService.getEffectiveShipVia(order).toString());
		}

		@Override
		protected void collectIssuesFor(@NotNull Order order,
				List<OrderIssue> issues) {
			OrderAddress destination = order.getShippingAddress();

			InspectorLink shipViaLink = InspectorLink.create(
					OrderFieldDescriptions.getShipViaFieldDescription(),
					order, order);

			// A domestic order bound for a US address adds one error and returns, so the origin
			// check is skipped and at most one error is added.
			if (CoreOrderService.isDomestic(order)
					&& destination != null
					&& OrderAddressService.getCountry(destination).isUS()) {
				InspectorLink shipToLink = InspectorLink.create(
						OrderFieldDescriptions.shippingAddressFieldDescription,
						order, order);
				String message = String
						.format("International Consolidator is only available for international orders. "
								+ "Change <a href='%s'>Ship Via</a> or <a href='%s'>Ship To</a> Address.",
								shipViaLink.getPath(), shipToLink.getPath());
				issues.add(OrderIssue.with().error().message(message));
				return;
			}

			OrderAddress origin = order.getEffectiveFromAddress();

			// A missing origin adds no issue; only a known non-US origin is rejected.
			if (origin != null
					&& !OrderAddressService.getCountry(origin).isUS()) {
				InspectorLink shipFromLink = InspectorLink.create(
						OrderFieldDescriptions.fromAddressFieldDescription,
						order, order);
				String message = String
						.format("International Consolidator is only available for shipments originating in the United States. "
								+ "Change <a href='%s'>Ship Via</a> or <a href='%s'>Ship From</a> Address.",
								shipViaLink.getPath(), shipFromLink.getPath());
				issues.add(OrderIssue.with().error().message(message));
			}
		}
	}

	/**
	 * Warns when a box weighs less than the sum of its international item weights, for boxes that
	 * the order's shipping module accepts for its integrated form.
	 */
	static class EndiciaInternationalOrderBoxWeights extends WeightRule {
		@Override
		protected boolean shouldApply(@NotNull OrderBox orderBox) {
			boolean allowed = false;

			DBWeight weight = CoreOrderBoxService.getEffectiveWeight(orderBox);
			Order order = orderBox.getOrder();

			// Boxes with no order or with no weight set are skipped.
			if (order == null || !weight.isSet()) {
				return false;
			}

			ShippingModule module = CoreOrderService.getShippingModule(order);
			// Only a module implementing EndiciaIntegratedFormSupport can turn the rule on; for
			// any other module, allowed stays false.
			if (CoreOrderService.getShippingModule(order) instanceof EndiciaIntegratedFormSupport) {
				allowed = ((EndiciaIntegratedFormSupport) module)
						.isAllowedForIntegratedForm(orderBox);
			}

			return allowed ;
		}

		@Override
		protected void collectIssuesFor(@NotNull OrderBox orderBox,
				@NotNull List<OrderIssue> issues) {
			Collection<OrderItem> items = CoreOrderBoxService
					.getEffectiveInternationalItems(orderBox);

			// Both weights are compared in ounces.
			BigDecimal weight = CoreOrderBoxService.getEffectiveWeight(
					orderBox).toBigDecimal(DBWeight.Unit.OZ, 1, 0.);

			BigDecimal itemsTotalWeight = EndiciaRequest
					.getItemsTotalWeight(items);
			// Example: a 10 oz box holding items totalling 12 oz gives compareTo -1, so the
			// warning reports 12 oz in the user's preferred unit. An empty item list never warns.
			if (weight.compareTo(itemsTotalWeight) == -1 && !items.isEmpty()) {
				Preferences prefs = Preferences.getInstance();
				DBWeight.Unit weightUnit = prefs.getWeightUnits();
				// The ounce total is wrapped in a DBWeight so it can be shown in the preferred
				// unit.
				DBWeight weightToUse = DBWeight.of(
						DBDecimal.of(itemsTotalWeight), DBWeight.Unit.OZ);
				issues.add(OrderIssue
						.with()
						.warning()
						.message(String.format("Box weight of %s %s will be used.",
										weightToUse.toStringWithDecimals(
												weightUnit, 1, 0.),
										weightUnit.getDisplayName()))
						.at(OrderBoxFieldDescriptions
										.getWeightFieldDescription()));
			}
		}
	}

	public static class EndiciaElectronicReceiptRule extends
			OrderIssueRule<OrderBox> {

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			// Each call builds a new EndiciaOrderBox wrapper, so nothing is carried from
			// shouldApply to collectIssuesFor.
			EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(box);
			return endiciaOrderBox.isElectronicReturnReceipt();
		}

		@Override
		protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
			EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(box);
			// The error is attached to the USPS Mailer ID field, pointing the user at the value to
			// fill in.
			if (!endiciaOrderBox.isElectronicReturnReceiptOptionValid()) {
				String message = "Electronic Return Receipt option requires a valid USPS Mailer ID.";
				issues.add(OrderIssue.with().error()
						.message(message)
						.at(EndiciaOrderBox.getUSPSMailerIDFieldDescription()));
			}
		}
	}

	public static class EndiciaFirstClassMailNonLetterWeightRule extends
			MinMaxWeightRuleAdapter {
		/**
		 * Ceiling of 16 oz for First-Class Mail pieces that are not letters.
		 */
		protected static final @NotNull
		DBWeight MAX_WEIGHT_LBS = DBWeight.of("16 oz");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			// Together with the letter rule below, every First-Class box meets exactly one of the
			// two ceilings, because isLetter is either true or false.
			return isFirstClassMail(order) && !isLetter(box);
		}

		@Override
		protected @NotNull
		DBWeight getMaxWeight(@NotNull OrderBox box) {
			return MAX_WEIGHT_LBS;
		}
	}

	public static class EndiciaFirstClassMailLetterWeightRule extends
			MinMaxWeightRuleAdapter {
		/**
		 * Ceiling of 3.5 oz for First-Class letters.
		 */
		protected static final @NotNull
		DBWeight MAX_WEIGHT_LBS = DBWeight.of("3.5 oz");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			return isFirstClassMail(order) && isLetter(box);
		}

		@Override
		protected @NotNull
		DBWeight getMaxWeight(@NotNull OrderBox box) {
			return MAX_WEIGHT_LBS;
		}
	}

	public static class EndiciaPriorityMailWeightRule extends
			MinMaxWeightRuleAdapter {
		protected static final @NotNull
		DBWeight MAX_ALLOWED_WEIGHT_LBS = DBWeight.of("70 lbs");
		protected static final @NotNull
		DBWeight MAX_15_LBS = DBWeight.of("15 lbs");
		protected static final @NotNull
		DBWeight MAX_20_LBS = DBWeight.of("20 lbs");
		protected static final @NotNull
		DBWeight MAX_25_LBS = DBWeight.of("25 lbs");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			return isPriorityMail(order);
		}

		@Override
		protected @NotNull
		DBWeight getMaxWeight(@NotNull OrderBox box) {
			// Regional rate boxes get tighter ceilings: A is 15 lbs, B is 20 lbs and C is 25 lbs.
			// Any other shape falls through to 70 lbs.
			if (isRegionalRateA(box)) {
				return MAX_15_LBS;
			} else if (isRegionalRateB(box)) {
				return MAX_20_LBS;
			} else if (isRegionalRateC(box)) {
				return MAX_25_LBS;
			} else {
				return MAX_ALLOWED_WEIGHT_LBS;
			}
		}
	}

	public static class EndiciaGeneralWeightRule extends
			MinMaxWeightRuleAdapter {
		protected static final @NotNull
				DBWeight MAX_WEIGHT_LBS = DBWeight.of("70 lbs");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			// These services share the 70 lb ceiling; Priority Mail and First-Class Mail have
			// their own weight rules above.
			return isPriorityMailExpress(order) 
					|| isParcelSelect(order)
					|| isLibraryMail(order) 
					|| isMediaMail(order)
					|| CoreOrderService.isEpacket(order);
		}

		@Override
		protected @NotNull
				DBWeight getMaxWeight(@NotNull OrderBox box) {
			return MAX_WEIGHT_LBS;
		}
	}

	public static class EndiciaParcelSelectSizeRule extends
			MinMaxPackageSizeRule {
		/**
		 * Parcel Select allows 130 in for both length and girth, more than the 108 in of the
		 * general size rule, which does not match Parcel Select.
		 */
		protected static final @NotNull
		DBLength MAX_LENGTH = DBLength.of("130 in");
		protected static final @NotNull
		DBLength MAX_GIRTH = DBLength.of("130 in");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			return isParcelSelect(box.getOrder());
		}

		@Override
		protected @NotNull
		DBLength getMaxLength() {
			return MAX_LENGTH;
		}

		@Override
		protected @NotNull
		DBLength getMaxGirth() {
			return MAX_GIRTH;
		}
	}

	public static class EndiciaGeneralSizeRule extends MinMaxPackageSizeRule {
		protected static final @NotNull
		DBLength MAX_LENGTH = DBLength.of("108 in");
		protected static final @NotNull
		DBLength MAX_GIRTH = DBLength.of("108 in");

		@Override
		protected boolean shouldApply(@NotNull OrderBox box) {
			Order order = box.getOrder();
			if (order == null) {
				return false;
			}

			// Parcel Select and ePacket are not in this list, so this rule does not hold them to
			// 108 in.
			return isFirstClassMail(order) 
					|| isLibraryMail(order)
					|| isMediaMail(order) 
					|| isPriorityMail(order) 
					|| isPriorityMailExpress(order);
		}

		@Override
		protected @NotNull
		DBLength getMaxLength() {
			return MAX_LENGTH;
		}

		@Override
		protected @NotNull
		DBLength getMaxGirth() {
			return MAX_GIRTH;
		}
	}

	/**
	 * Each service helper compares an EndiciaShipType name with the order's effective ship type,
	 * so a null or different ship type gives false.
	 */
	private static boolean isFirstClassMail(@NotNull Order o) {
		return EndiciaShipType.FIRST_CLASS_MAIL.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	private static boolean isLibraryMail(@NotNull Order o) {
		return EndiciaShipType.LIBRARY_MAIL.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	private static boolean isMediaMail(@NotNull Order o) {
		return EndiciaShipType.MEDIA_MAIL.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	private static boolean isPriorityMail(@NotNull Order o) {
		return EndiciaShipType.PRIORITY_MAIL.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	private static boolean isParcelSelect(@NotNull Order o) {
		return EndiciaShipType.PARCEL_SELECT.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	/**
	 * Priority Mail Express is identified by the EXPRESS_MAIL ship type.
	 */
	private static boolean isPriorityMailExpress(@NotNull Order o) {
		return EndiciaShipType.EXPRESS_MAIL.getName().equals(
				CoreOrderService.getEffectiveShipType(o));
	}

	/**
	 * Each shape helper maps the effective package type text to an EndiciaMailpieceShape and
	 * compares it with one constant; any other result, including null, gives false.
	 */
	private static boolean isLetter(@NotNull OrderBox box) {
		return EndiciaMailpieceShape.Letter.equals(EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString()));
	}

	private static boolean isRegionalRateA(@NotNull OrderBox box) {
		return EndiciaMailpieceShape.RegionalRateBoxA.equals(EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString()));
	}

	private static boolean isRegionalRateB(@NotNull OrderBox box) {
		return EndiciaMailpieceShape.RegionalRateBoxB.equals(EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString()));
	}

	private static boolean isRegionalRateC(@NotNull OrderBox box) {
		return EndiciaMailpieceShape.RegionalRateBoxC.equals(EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString()));
	}
}
