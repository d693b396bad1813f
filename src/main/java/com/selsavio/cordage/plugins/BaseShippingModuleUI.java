/*
 * Checks an order against issue rules and reports the blocking ones, while leaving most display
 * hooks with empty bodies. getIssues splits the rules from ShippingModuleRules by target type. It
 * runs order rules once, box rules on each visible box, and item rules on each item of each box,
 * then merges duplicates. verifyAndMakeWarnings keeps only ERROR issues. If any remain, it posts
 * them to the message console as HTML lines built by generateErrors and then throws. The
 * showTrackingWindow overload without a provider throws, and the overload with one does nothing.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BaseShippingModuleUI implements ShippingModuleUIProvider {

	@NotNull
	protected ShippingModuleRules shippingModuleRules;

	public BaseShippingModuleUI(@NotNull ShippingModuleRules shippingModuleRules) {
		this.shippingModuleRules = shippingModuleRules;
	}

	@Override
	public void reprintCloseShipDayReports() {
	}

	@Override
	public void validateShipment() {
	}

	@Override
	public void showSettingsView(ShippingModule module) {
	}

	@Override
	public void reportShippingActivity(Order o) {
	}

	@Override
	public void reportShippingDone(Long trueid) {
	}

	@Override
	public void showBuyPostageDialog() {
	}

	@Override
	public void openBuyPostageDialog() {
	}

	@Override
	public void showTrackingWindow(String trackingNumbers[], Long orders[]) {
		throw new UnsupportedOperationException("Plugin does not provide a tracking window.");
	}

	@Override
	public void showTrackingWindow(String[] trackingNumbers, Long[] orders,
	                               TrackingInformationProvider trackingInformationProvider) {
	}

	/**
	 * Builds one line per distinct message, in the order of issues. A repeated message only raises
	 * a counter. For example, messages A, A, B give "A", "B" and a trailer "... and 1 more." that
	 * links to the order's issues page by its true id.
	 */
	@NotNull
	protected static List<String> generateErrors(@NotNull List<OrderIssue> issues, @NotNull Order o) {
		List<String> errors = new ArrayList<>();
		Set<String> errorMessages = new HashSet<>();

		int sameErrorsCount = 0;

		for (OrderIssue issue : issues) {
			String message = issue.getMessage();

			// Repeats are detected by message text alone, so the same message for different
			// subjects or fields is shown once.
			if (errorMessages.contains(message)) {
				sameErrorsCount++;

				continue;
			}

			StringBuilder sb = new StringBuilder(message);
			// The edit link is added only when the order is editable and the issue names a field,
			// and the subject is passed as both link arguments.
			if (o.isEditable() && (issue.field != null)) {
				sb.append(" <a href=\"");
				sb.append(InspectorLink.create(issue.field, issue.subject, issue.subject).getPath());
				sb.append("\">Edit ");
				sb.append(issue.field.getDisplayName());
				sb.append("</a>.");
			}

			errors.add(sb.toString());
			errorMessages.add(message);
		}

		if (sameErrorsCount > 0) {
			errors.add(
					String.format("... and %d more. <a href=\"http://readyshipper/core/orders/%d/issues\">Review issues</a>",
					              sameErrorsCount, o.getTrueIdLong()));
		}

		return errors;
	}

	@Override
	public boolean verifyAndMakeWarnings(@NotNull Order o) throws ShippingModuleGeneralImpossibilityException {
		// getIssues has already merged issues by message and subject, so errorIssues can still
		// hold one message for several subjects, which generateErrors then collapses.
		List<OrderIssue> issues = getIssues(o);
		List<OrderIssue> errorIssues = new ArrayList<>();
		for (OrderIssue issue : issues) {
			if (OrderIssue.Severity.ERROR.equals(issue.severity)) {
				errorIssues.add(issue);
			}
		}

		// Issues of any other severity never block shipping, so the method returns true whenever
		// no ERROR is found.
		if (!errorIssues.isEmpty()) {
			MessageConsoleProvider.getInstance()
					.getMessageConsole()
					.addShipErrorsMessages(o, generateErrors(errorIssues, o));

			// The messages are posted before the throw so the console shows why the shipment was
			// refused.
			throw new ShippingModuleGeneralImpossibilityException();
		} else {
			return true;
		}
	}

	/**
	 * This method is final, so subclasses can change its result only through getOrderIssueRules or
	 * getShippingModuleRules.
	 */
	@Override
	@NotNull
	public final List<OrderIssue> getIssues(@NotNull Order o) {

		ArrayList<OrderIssue> issues = new ArrayList<>();

		List<OrderIssueRule> allRules = getOrderIssueRules();
		applyRules(getOrderIssueRulesWithType(allRules, Order.class), o, issues);

		List<OrderIssueRule<OrderBox>> boxRules = getOrderIssueRulesWithType(allRules, OrderBox.class);
		List<OrderIssueRule<OrderItem>> itemRules = getOrderIssueRulesWithType(allRules, OrderItem.class);

		for (OrderBox b : o.getVisibleBoxes()) {
			applyRules(boxRules, b, issues);

			// The item loop is skipped when no item rules exist, which avoids walking every box's
			// items for nothing.
			if (!itemRules.isEmpty()) {
				for (OrderItem item : b.getItemsBag()) {
					applyRules(itemRules, item, issues);
				}
			}
		}

		issues = excludeDuplicateIssues(issues);

		return issues;
	}

	/**
	 * Keeps the first issue of each message-and-subject pair in its original position. If a later
	 * duplicate has a higher severity ordinal, the kept issue's severity is raised to it. The kept
	 * issue objects themselves are changed.
	 */
	@NotNull
	public static ArrayList<OrderIssue> excludeDuplicateIssues(@NotNull ArrayList<OrderIssue> issues) {
		ArrayList<OrderIssue> result = new ArrayList<>();

		for (OrderIssue i : issues) {
			boolean exists = false;

			for (OrderIssue r : result) {
				if (r.getMessage().equals(i.getMessage()) && r.subject.equals(i.subject)) {
					if (r.severity.ordinal() < i.severity.ordinal()) {
						r.severity = i.severity;
					}

					exists = true;

					break;
				}
			}

			if (!exists) {
				result.add(i);
			}
		}

		return result;
	}

	/**
	 * Each rule fills a fresh list, so in(object) is called only on that rule's new issues before
	 * they join the shared list.
	 */
	private static <T> void applyRules(
			@NotNull Collection<OrderIssueRule<T>> rules,
			T object, @NotNull ArrayList<OrderIssue> issues) {
		for (OrderIssueRule<T> rule : rules) {
			List<OrderIssue> ruleIssues = new ArrayList<>();
			rule.collectIssues(object, ruleIssues);

			for (OrderIssue i : ruleIssues) {
				i.in(object);
			}

			issues.addAll(ruleIssues);
		}
	}

	@NotNull
	private <T> List<OrderIssueRule<T>> getOrderIssueRulesWithType(@NotNull List<OrderIssueRule> rules, Class<T> type) {
		List<OrderIssueRule<T>> found = new ArrayList<>();

		for (OrderIssueRule rule : rules) {
			// The match uses == on the class, so a rule targeting a subclass or superclass of the
			// type is not picked.
			if (rule.getTargetType() == type) {
				//noinspection unchecked
				found.add(rule); // unchecked assignment
			}
		}

		return found;
	}

	@Override
	public List<OrderIssueRule> getOrderIssueRules() {
		return getShippingModuleRules().getRules();
	}

	@NotNull
	protected ShippingModuleRules getShippingModuleRules() {
		return shippingModuleRules;
	}

}
