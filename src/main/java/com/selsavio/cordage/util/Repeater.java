/*
 * Polls a supplier until its result no longer satisfies the condition, sleeping between attempts.
 * There is no attempt limit, so run() ends only when a result passes or the supplier throws.
 */
package com.selsavio.cordage.util;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Repeater<T, E extends Exception> {
    @NotNull
    private final
    SupplierWithException<T, E> target;
    @NotNull
    private final Predicate<T> condition;
    @Nullable
    private final BiConsumer<T, Integer> attemptFailed;

    public Repeater(@NotNull SupplierWithException<T, E> target, @NotNull Predicate<T> condition, @Nullable BiConsumer<T, Integer> attemptFailed) {
        this.target = target;
        this.condition = condition;
        this.attemptFailed = attemptFailed;
    }

    @NotNull
    public T run() throws E {
        T result;
        int timeOut = 1;
        do {
            result = target.get();
            if (!condition.test(result)) {
                return result;
            }
            // The callback gets the rejected result and the number of seconds about to be waited.
            if (attemptFailed != null) {
                attemptFailed.accept(result, timeOut);
            }
            sleep(timeOut);
            // Waits run 1, 2, 4, 8, 16, 32 and 64 seconds, then 120 seconds for each later
            // attempt, because 128 is clamped.
            timeOut = Math.min(timeOut * 2, 120);
        } while (true);
    }

    protected void sleep(long timeOut) {
        try {
            Thread.sleep(timeOut * 1000);
        } catch (InterruptedException e) {
        }
    }

    @NotNull
    public static <T, E extends Exception> T run(
            @NotNull SupplierWithException<T, E> target,
            @NotNull Predicate<T> condition,
            @Nullable BiConsumer<T, Integer> attemptFailed) throws E {
        return new Repeater<T, E>(target, condition, attemptFailed).run();
    }
}
