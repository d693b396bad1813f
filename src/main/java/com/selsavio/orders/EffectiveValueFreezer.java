package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.criteria.Criteria;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Performs freezing/defrosting of an effective property value.
    Basic idea is to back up the regular value and replace it with the effective value, that is frozen (calculated only once).
    Freezing only happens when the condition matches.
    On defrosting, the backed-up value (or a fixed restore value, if no backup property is given) is restored
    and the frozen flag is cleared.

    Target object class for freezing is type parameter T, the property value is of type R.
*/
public class EffectiveValueFreezer<R, T> {
    @NotNull
    private final ValueGetter<R, ? super T> valueGetter;    //get regular value of a property that we want to freeze
    @NotNull
    private final ValueSetter<R, ? super T> valueSetter;    //set regular value of a property that we want to freeze
    @NotNull
    private final ValueGetter<R, ? super T> effectiveValueProperty; // get effective property which will be frozen
    @NotNull
    private final ValueGetter<String, ? super T> isFrozenGetter;     //flag that shows if property is frozen currently
    @NotNull
    private final ValueSetter<String, ? super T> isFrozenSetter;     //flag that shows if property is frozen currently
    @Nullable
    private final ValueAccessor<R, ? super T> whereToSaveOriginalValue;
    private Criteria condition; // Condition that is checked for freezing
    private R restoreValue;

    /**
     * The original value is backed up into frozenValueProperty and restored from there on defrost.
     */
    public EffectiveValueFreezer(ValueAccessor<R, ? super T> valueProperty, ValueGetter<R, ? super T> effectiveValueProperty, ValueAccessor<String, ? super T> frozenFlagProperty, ValueAccessor<R, ? super T> frozenValueProperty, Criteria condition) {
        this(valueProperty, valueProperty, effectiveValueProperty, frozenFlagProperty, frozenFlagProperty, frozenValueProperty, null, condition);
    }

    public EffectiveValueFreezer(@NotNull ValueGetter<R, ? super T> valueGetter, @NotNull ValueSetter<R, ? super T> valueSetter, @NotNull ValueGetter<R, ? super T> effectiveValueProperty, @NotNull ValueGetter<String, ? super T> isFrozenGetter, @NotNull ValueSetter<String, ? super T> isFrozenSetter, @Nullable ValueAccessor<R, ? super T> frozenValueProperty, R restoreValue, Criteria condition) {
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.effectiveValueProperty = effectiveValueProperty;
        this.isFrozenGetter = isFrozenGetter;
        this.isFrozenSetter = isFrozenSetter;
        this.whereToSaveOriginalValue = frozenValueProperty;
        this.restoreValue = restoreValue;
        this.condition = condition;
    }

    // Freezer with fixed value to restore
    public EffectiveValueFreezer(ValueAccessor<R, ? super T> valueProperty, ValueGetter<R, ? super T> effectiveValueProperty, ValueAccessor<String, ? super T> frozenFlagProperty, R restoreValue, Criteria condition) {
        // Defrost always writes restoreValue, whatever the value was before freezing.
        this(valueProperty, valueProperty, effectiveValueProperty, frozenFlagProperty, frozenFlagProperty, null, restoreValue, condition);
    }

    /**
     * The condition is checked only here, while defrosting depends solely on the frozen flag. The
     * flag is not checked first, so freezing a frozen target backs up its current, already frozen
     * value.
     */
    public void doFreeze(T target) {
        if (condition.matches(target))
            saveEffectiveValue(target);
    }

    private void cleanupBackup(T target) {
        if (whereToSaveOriginalValue != null)
            whereToSaveOriginalValue.setValue(target, null);

        // A null flag means not frozen.
        isFrozenSetter.setValue(target, null);
    }

    private void saveEffectiveValue(T target) {
        R originalValue = valueGetter.getValue(target);     //original value to back up
        // Both values are read before any write, so the effective value is computed from the
        // unfrozen state.
        R effectiveValue = effectiveValueProperty.getValue(target);     //value of effective property

        backup(target, originalValue);
        // Set property's raw value to the frozen value
        valueSetter.setValue(target, effectiveValue);
    }

    private void backup(T target, R originalValue) {
        if (whereToSaveOriginalValue != null)
            whereToSaveOriginalValue.setValue(target, originalValue);   //save copy of a property value
        // "1" is the only flag value isFrozen recognises.
        isFrozenSetter.setValue(target, "1");
    }

    public void doDefrost(T target) {
        if (isFrozen(target)) {
            // Restore must run before cleanup, because it reads the backup that cleanup clears.
            restore(target);
            cleanupBackup(target);
        }
    }

    private boolean isFrozen(T target) {
        return "1".equals(isFrozenGetter.getValue(target));
    }

    private void restore(T target) {
        R backedUpValue = whereToSaveOriginalValue != null ? whereToSaveOriginalValue.getValue(target) : restoreValue;
        valueSetter.setValue(target, backedUpValue);
    }

    // Freezer for orders
    public static class OrderFreezer<R> implements Order.Freezer {
        private EffectiveValueFreezer<R, Order> freezer;

        public OrderFreezer(EffectiveValueFreezer<R, Order> freezer) {
            this.freezer = freezer;
        }

        public void doFreeze(Order order) {
            freezer.doFreeze(order);
        }

        public void doDefrost(Order order) {
            freezer.doDefrost(order);
        }
    }
    @NotNull
    public Order.Freezer forOrder() {
        return new OrderFreezer(this);
    }

    // Freezer for order boxes
    public static class OrderBoxFreezer<R> implements Order.Freezer {
        private EffectiveValueFreezer<R, OrderBox> freezer;

        public OrderBoxFreezer(EffectiveValueFreezer<R, OrderBox> freezer) {
            this.freezer = freezer;
        }

        public void doFreeze(@NotNull Order order) {
            for (OrderBox box: order.getBoxes())
                freezer.doFreeze(box);
        }

        public void doDefrost(@NotNull Order order) {
            for (OrderBox box: order.getBoxes())
                freezer.doDefrost(box);
        }
    }

    @NotNull
    public Order.Freezer forOrderBoxes() {
        return new OrderBoxFreezer(this);
    }
}
