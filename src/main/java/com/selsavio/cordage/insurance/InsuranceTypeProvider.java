/*
 * Contract for a third-party insurance type. InsuranceTypeProviders calls requestOrderInsurance
 * once an order ships and voidOrderBoxes before it is voided. It makes each call once per provider
 * per order.
 */
package com.selsavio.cordage.insurance;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface InsuranceTypeProvider {

	String getInsuranceType();

	// whether this insurance type can be applied to the given box
	boolean canInsuranceBeUsedFor(OrderBox orderBox);

	/**
	 * Receives the order's getTrueIdLong value, not the order itself.
	 */
	void requestOrderInsurance(long longTrueId);

	/**
	 * InsuranceTypeProviders ignores the returned count.
	 */
	int voidOrderBoxes(Order order);

	DBMoney getInsuredValue(OrderBox orderBox);

	@NotNull
	DBString getInsuranceValueIndicator(OrderBox box);

	@NotNull
	DBMoney getInsuranceCost(OrderBox orderBox);

	List<OrderIssueRule> getOrderIssueRules();
}
