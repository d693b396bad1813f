/*
 * Builds the customs line for one order item. fillFrom copies the part number, quantity, effective
 * unit price, origin country, commodity code and unit weight from the item.
 * validateAndGetStringRepresenation then checks three of them and lays them out. The part number
 * is not written into the line; it only names the record in error messages.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderItemService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "X": the customs data of an item: quantity 5, unit value 10 (2 decimals), currency 3, country of origin 2,
 * HS tariff code 10, unit weight in pounds 7 (2 decimals).
 */
public class ItemAttributeRecord extends EpdiRecord {
    /**
     * Fields start as empty values and are replaced by fillFrom, which returns this so it can be
     * chained.
     */
    private DBString partNumber = DBString.of();
    private DBInt quantity = DBInt.of((String) null);
    private DBMoney unitValue = DBMoney.of();
    private DBString originCountry = DBString.of();
    private DBString tariffCode = DBString.of();
    private DBWeight unitWeight = DBWeight.of();

    @NotNull
    public ItemAttributeRecord fillFrom(@NotNull OrderItem item) {
        partNumber = item.getPartNumber();
        quantity = item.getQuantity();
        unitValue = item.getEffectiveUnitPrice();
        originCountry = CoreOrderItemService.getEffectiveOriginCountryCode(item);
        tariffCode = CoreOrderItemService.getEffectiveCommodityCode(item);
        unitWeight = item.getEffectiveUnitWeight();
        return this;
    }

    @Nullable
    @Override
    public String getRecordName() {
        // Gives messages such as "Item ABC-1: Quantity is missing" instead of the name derived
        // from the class.
        return "Item " + partNumber.toString("");
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        // Tariff code and weight are not checked: an empty tariff code becomes ten spaces, and an
        // unset weight becomes "0000.00" through decimalWithPoints.
        mandatory("Quantity", quantity);
        mandatory("Unit Price", unitValue);
        mandatory("Origin Country", originCountry);
        // Quantity 3, price 12.5 USD, origin US and weight 1.234 lb give "00003", "0000012.50",
        // "USD", "US", the padded tariff code and "0001.23". Decimals are rounded half-up and the
        // line is 38 characters before CR LF.
        return "X" +
                numeric(quantity, 5) +
                decimalWithPoints(unitValue.getAmount(), 2, 10) +
                alphaNumeric(DBString.of(unitValue.getCurrency()), 3) +
                alphaNumeric(originCountry, 2) +
                alphaNumeric(tariffCode, 10) +
                decimalWithPoints(unitWeight.asDBDecimal(DBWeight.Unit.LBS), 2, 7) +
                "\r\n";
    }
}
