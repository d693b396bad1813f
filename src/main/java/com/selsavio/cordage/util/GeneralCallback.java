/*
 * Binds a target object to one of its methods, chosen by a selector string, and calls that method
 * reflectively later. The constructor resolves the method once through the subclass's getMethod.
 * It rejects the method unless it is public and carries CallbackTarget. invoke then calls it with
 * or without a single argument of type T. Exceptions thrown inside the callback go to the thread's
 * uncaught-exception handler instead of the caller.
 */
package com.selsavio.cordage.util;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GeneralCallback<T> {

    @NotNull private final Object target;
    @NotNull private final Method callbackMethod;
    @NotNull private final String selector;

    public GeneralCallback(@NotNull Object target, @NotNull String selector) {
        Preconditions.checkNotNull(target, "target is null");
        Preconditions.checkArgument(Preconditions.checkNotNull(selector).length() > 0, "invalid selector");

        this.target = target;
        this.selector = selector;
        try {
            // getMethod runs inside this constructor, before any subclass constructor body, so
            // subclass fields are not yet set when it executes.
            this.callbackMethod = getMethod(target.getClass(), selector);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("The specified callback method (" + target.getClass().getName() + "." + selector + "(Notification)) couldn't be found.");
        }
        if (!this.callbackMethod.isAnnotationPresent(CallbackTarget.class))
            throw new IllegalArgumentException(target.getClass().getSimpleName() + "." + this.callbackMethod + " must have the CallbackTarget annotation.");
        if (!Modifier.isPublic(this.callbackMethod.getModifiers()))
            throw new IllegalArgumentException(target.getClass().getSimpleName() + "." + this.callbackMethod + " is not accessible.");
    }

    protected abstract @NotNull Method getMethod(@NotNull Class<?> klass, @NotNull String selector) throws NoSuchMethodException;

    public @NotNull Object getTarget() {
        return target;
    }

    public @NotNull String getSelector() {
        return selector;
    }

    public void invoke()
    {
        invoke(null);
    }

    public void invoke(@Nullable T argument)
    {
        // Accessibility is switched on only for the call and restored in finally, so the method's
        // flag is left as it was found.
        boolean wasAccessible = callbackMethod.isAccessible();
        {
            if (!wasAccessible)
                callbackMethod.setAccessible(true);

            try {
                // A method with parameters receives exactly one argument, null when invoke() was
                // used. A method with more than one parameter makes Method.invoke throw, which
                // ends in the AssertionError below.
                if (callbackMethod.getParameterTypes().length > 0)
                    callbackMethod.invoke(target, argument);
                else
                    callbackMethod.invoke(target);
            } catch (InvocationTargetException e) {
                Thread.UncaughtExceptionHandler exceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
                if (exceptionHandler != null) {
                    // The handler receives the InvocationTargetException wrapper, not its cause,
                    // and the caller sees no exception.
                    exceptionHandler.uncaughtException(Thread.currentThread(), e);
                } else {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                throw new AssertionError("Unable to invoke callback method (" + target.getClass().getName() + "." + callbackMethod.getName() + ".): " + e);
            } finally {
                callbackMethod.setAccessible(wasAccessible);
            }
        }
    }

    @Override
    public @NotNull String toString() {
        return "[GeneralCallback " + target.getClass().getName() + "." + selector + "]";
    }

}
