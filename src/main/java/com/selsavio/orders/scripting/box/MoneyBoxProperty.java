/*
 * Declares the money-valued box properties: declared value, ship cost, COD amount and insured
 * value. Getters return the DBMoney held on the box or its options directly. Setters store a
 * DBMoney, and two of them also accept a String and parse it with DBMoney.of, so scripts may pass
 * either text or a money value. all() returns the four in a new set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.orders.scripting.PredicateEditorMoneyProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MoneyBoxProperty extends PredicateEditorMoneyProperty {

    @NotNull
    public static ScriptingProperty DECLARED_VALUE  = new MoneyBoxProperty(
            /* name: */ "DECLARED_VALUE",
            /* desc: */ "Declared Value",
            /* setter: */ new OrderBoxSetter<Object>() { public void setValue(@NotNull OrderBox box, @Nullable Object value) {
                if (value instanceof String)
                    box.setDeclaredValue(DBMoney.of((String) value));
                else
                    box.setDeclaredValue((DBMoney)value);
            }},
            /* getter: */ new OrderBoxGetter<DBMoney>() { @Nullable public DBMoney getValue(@NotNull OrderBox box) {
                return box.getDeclaredValue();
            }});

    @NotNull
    public static ScriptingProperty SHIP_COST = new MoneyBoxProperty(
            /* name: */ "SHIP_COST",
            /* desc: */ "Ship Cost",
            /* setter: */ new OrderBoxSetter<DBMoney>() { public void setValue(@NotNull OrderBox box, @Nullable DBMoney shipCost) {
                box.setActualShipCost(shipCost);
            }},
            /* getter: */ new OrderBoxGetter<DBMoney>() { public DBMoney getValue(@NotNull OrderBox box) {
                return box.getActualShipCost();
            }});

    @NotNull
    public static ScriptingProperty COD_AMOUNT = new MoneyBoxProperty(
            /* name: */ "COD_AMOUNT",
            /* desc: */ "COD Amount",
            /* setter: */ new OrderBoxSetter<DBMoney>() { public void setValue(@NotNull OrderBox box, @Nullable DBMoney codAmount) {
                // The COD amount is kept on the box options rather than on the box, both for
                // writing and for reading.
                box.getOptions().setCodAmount(codAmount);
            }},
            /* getter: */ new OrderBoxGetter<DBMoney>() { public DBMoney getValue(@NotNull OrderBox box) {
                return box.getOptions().getCodAmount();
            }});

    @NotNull
    public static ScriptingProperty INSURED_VALUE  = new MoneyBoxProperty(
            /* name: */ "INSURED_VALUE",
            /* desc: */ "Insured Value",
            /* setter: */ new OrderBoxSetter<Object>() { public void setValue(@NotNull OrderBox box, @Nullable Object value) {
                if (value instanceof String)
                    box.setInsuredValue(DBMoney.of((String) value));
                else
                    box.setInsuredValue((DBMoney)value);
            }},
            /* getter: */ new OrderBoxGetter<DBMoney>() { @Nullable public DBMoney getValue(@NotNull OrderBox box) {
                return box.getInsuredValue();
            }});

    <R, T> MoneyBoxProperty(@NotNull String name, @NotNull String description,
                            @NotNull OrderBoxSetter<R> propertySetter,
                            @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    /**
     * Builds a new set on each call containing all four money properties.
     */
    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                DECLARED_VALUE,
                SHIP_COST,
                INSURED_VALUE,
                COD_AMOUNT
        );
    }

}
