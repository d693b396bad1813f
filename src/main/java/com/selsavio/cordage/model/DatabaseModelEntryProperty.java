/*
 * Binds one named property of a model class to a database column by finding its public getter and
 * setter through reflection, then reads and writes that property on model instances. The
 * constructor sets up the column, the getter, the value type (the getter's return type) and the
 * setter, in that order. A DBMoney property also gets a second column for its currency. After
 * useEffectiveGetter, reads go through a static method on another class, while writes still use
 * the setter.
 */
package com.selsavio.cordage.model;

import com.google.common.base.MoreObjects;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseModelEntryProperty<S extends DatabaseModelEntry<S>> {
	@NotNull
	private final Class targetClass;
	@NotNull
	public final String name;
	@NotNull
	final String tableName;
	public final String databaseColumn;
	@Nullable
	public final String databaseColumnCompanion;
	final boolean visible;

	/**
	 * Not final because useEffectiveGetter replaces it after construction.
	 */
	Method getter;
	final Method setter;
	public final Class type;
	private boolean useEffectiveGetter;

	DatabaseModelEntryProperty(@NotNull Class targetClass, @NotNull String tableName, @NotNull String name, String databaseColumn, boolean visible) {
		this.targetClass = targetClass;
		this.tableName = tableName;
		this.name = name;
		this.databaseColumn = databaseColumn;
		this.visible = visible;
		// The getter must be found first: type comes from its return type, and getSetter looks up
		// the setter by that type, which is still unset before this line.
		this.getter = getGetter();
		this.type = this.getter.getReturnType();
		this.setter = getSetter();

		if (type == DBMoney.class) {
			// Example: a DBMoney property on column "price" gets the companion column
			// "price_currency".
			databaseColumnCompanion = databaseColumn + "_currency";
		} else {
			databaseColumnCompanion = null;
		}
	}

	public boolean hasCompanion() {
		return databaseColumnCompanion != null;
	}

	public String getColumnIdentifier() {
		// Example: table "orders" and column "price" give "orders.price".
		return String.format("%s.%s", tableName, databaseColumn);
	}

	public String getCompanionColumnIdentifier() {
		return String.format("%s.%s", tableName, databaseColumnCompanion);
	}

	public void set(S target, Object value) {
		try {
			setter.invoke(target, value);
		} catch (Exception e) {
			// Reflection wraps an exception thrown inside the setter, so a RuntimeException cause
			// is rethrown unwrapped. Anything else, such as an access failure, is wrapped with the
			// property name.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			} else {
				throw new RuntimeException("Unable to set data for property " + name + ".", e);
			}
		}
	}

	public Object get(S target) {
		try {
			if (useEffectiveGetter) {
				// An effective getter is a static method that takes the model, so it is invoked
				// with no receiver and the model as its argument.
				return getter.invoke(null, target);
			} else {
				return getter.invoke(target);
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to get object data for property " + name + ".", e);
		}
	}

	public String getDatabaseColumn() {
		return databaseColumn;
	}

	public Class getType() {
		return type;
	}

	@NotNull
	public String getName() {
		return name;
	}

	/*
	 * This loads the setter method for the field, like setRfq, taking the property type as its parameter.
	 * Throws an illegal argument exception if it can't access or find the method during the reflection.
	 */
	public Method getSetter() {
		try {
			// The parameter type must match the getter's return type exactly; for example, a
			// getter returning int needs setX(int), not setX(Integer).
			return targetClass.getMethod("set" + StringUtils.capitalize(name), type);
		} catch (SecurityException ex) {
			throw new IllegalArgumentException("Could not access set" + StringUtils.capitalize(name) + "(" + type + ")");
		} catch (NoSuchMethodException ex) {
			throw new IllegalArgumentException("Could not find set" + StringUtils.capitalize(name) + "(" + type + ")");
		}
	}

	/*
	 * This loads the getter method for the field, like getRfq. It tries "get<name>" first and falls back
	 * to "is<name>".
	 */
	public Method getGetter() {
		try {
			return targetClass.getMethod("get" + StringUtils.capitalize(name));
		} catch (SecurityException ex) {
			throw new IllegalArgumentException("Could not access get" + StringUtils.capitalize(name));
		} catch (NoSuchMethodException ex1) {
			try {
				// Falls back to the bean convention for boolean getters, for example isActive.
				return targetClass.getMethod("is" + StringUtils.capitalize(name));
			} catch (SecurityException ex2) {
				throw new IllegalArgumentException("Could not access is" + StringUtils.capitalize(name));
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Could not find get" + StringUtils.capitalize(name));
			}
		}
	}

	/**
	 * Replaces existing getter with an effective getter, where this value depends on other models
	 */
	public void useEffectiveGetter(@NotNull Class orderRelationServiceClass) {
		try {
			// The static method must take the target class as its only parameter; type keeps the
			// original getter's return type.
			getter = orderRelationServiceClass.getMethod("getEffective" + StringUtils.capitalize(name), targetClass);
		} catch (SecurityException ex) {
			throw new IllegalArgumentException("Could not access getEffective" + StringUtils.capitalize(name));
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Could not find getEffective" + StringUtils.capitalize(name));
		}
		// The flag is set only after a successful lookup, so a failed lookup leaves the plain
		// getter in use.
		useEffectiveGetter = true;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("targetClass", targetClass)
				.add("name", name)
				.add("tableName", tableName)
				.add("databaseColumn", databaseColumn)
				.add("databaseColumnCompanion", databaseColumnCompanion)
				.add("visible", visible)
				.toString();
	}
}
