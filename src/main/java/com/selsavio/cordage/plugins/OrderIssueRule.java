package com.selsavio.cordage.plugins;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.orders.ValueGetter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A rule that collects order issues for objects of type T.
 */
public abstract class OrderIssueRule<T>
{
	/**
	 * Tests shouldApply(); if false, this method returns immediately without amending the
	 * issues list. If true, calls collectIssuesFor() which should amend the issues list.
	 * 
	 * shouldApply () enables you to prefilter objects so that collectIssuesFor does not
	 * have to repeat the same check.
	 */
	public void collectIssues (T o, List<OrderIssue> issues) {
		if (this.shouldApply(o)) {
			this.collectIssuesFor(o, issues);
		}
	}
	
	/**
	 * The actual implementation of the rule; adds any issues found to the given list.
	 */
	protected abstract void collectIssuesFor (T object, List<OrderIssue> issues);

	/**
	 * Prefilter for objects this rule should be checked against.
	 */
	protected boolean shouldApply (T o) {
		return true;
	}
	
	/**
	 * Resolves T from the concrete rule class, e.g. a rule extending OrderIssueRule<OrderItem>
	 * gives OrderItem.
	 */
	public Type getTargetType() {
		return getTargetTypeFor(getClass());
	}
	
	/**
	 * Walks up the class hierarchy to the first parameterized superclass and returns
	 * its first type argument.
	 */
	public static Type getTargetTypeFor(@NotNull Class<?> clazz) {
	    // Returns the first argument of the nearest parameterized superclass, which need not be
	    // OrderIssueRule itself. If that argument is a type variable of a generic subclass, the
	    // variable is returned.
	    Type genericSuperclass = clazz.getGenericSuperclass();
	    if (genericSuperclass instanceof ParameterizedType) {
	        return ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
	    }
	    return getTargetTypeFor(clazz.getSuperclass());
	}
	
	@NotNull
	public static ArrayList<String> getRequiredFieldText(@NotNull FieldDescription[] required, @NotNull OrderItem item) {
		// Returns an inspector link for each required field whose value is unset or empty, in the
		// given order. The list is empty when all are filled.
		ArrayList<String> retv = new ArrayList<String>();
		for (FieldDescription field : required) {
			Object val = getValue(item, field);
			if (CoreUtil.isNotSetOrEmpty(val)) {
				retv.add(InspectorLink.createHtml(field, item));
			}
		}

		return retv;
	}

    private static Object getValue(OrderItem item, FieldDescription fd) {
        // Prefers the absolute effective getter and falls back to the plain accessor.
        ValueGetter getter = fd.getAbsoluteEffectiveGetter() != null ? fd.getAbsoluteEffectiveGetter() : fd.getAccessor();

        return getter.getValue(item);
    }
}
