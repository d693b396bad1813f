package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.RatesProvider;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
  Calculation of rates that are displayed for users.
  Displayed rates can differ from the rates obtained from the provider: the effective insurance cost
  is added to the added services and totals of each non-predefined rate.
*/
public class DisplayRatesCalculator {
    @Nullable
    public RatesInfo getRates(@NotNull RatesProvider provider) {
        RatesInfo original = provider.getRates();

        // Predefined rates are returned as they are, without insurance added.
        if (original.isPredefined()) return original;

        RatesInfo result = new RatesInfo(original.getDescription(), original.getErrors());
        result.setWeightInfo(original.getWeightInfo());
        ArrayList<Rate> rates = new ArrayList<Rate>();
        for (Rate originalRate : original.getRates()) {
            // The rate is copied so that the provider's own rates stay unchanged.
            Rate resultingRate = originalRate.copy();

            // The provider must be an OrderBox or an Order. Any other provider fails this cast.
            DBMoney insuranceCost = provider instanceof OrderBox ? CoreOrderBoxService.getEffectiveInsuranceCost((OrderBox)provider) : CoreOrderService.getEffectiveInsuranceCost((Order)provider);
            resultingRate.setAddedServices(resultingRate.getAddedServices().sumOrNonEmpty(insuranceCost));
            // The total is taken from the original rate, so insurance is added exactly once.
            resultingRate.setTotal(originalRate.getTotal().sumOrNonEmpty(insuranceCost));
            // A zero discounted total stays zero instead of becoming the insurance cost alone.
            if (originalRate.getTotalWithDiscount().isNonZero())
                resultingRate.setTotalWithDiscount(originalRate.getTotalWithDiscount().sumOrNonEmpty(insuranceCost));

            rates.add(resultingRate);
        }
        result.setRates(rates);
        return result;
    }
}
