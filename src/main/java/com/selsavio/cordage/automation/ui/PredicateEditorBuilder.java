/*
 * Declares how a predicate editor is given row templates for properties. Callers either pass a
 * ScriptingProperty to a method that names the row kind (boolean, numeric, editable, read-only or
 * general), or pass a typed property, or a SHIP_VIA, to one of the addRowTemplate overloads.
 */
package com.selsavio.cordage.automation.ui;

import com.selsavio.orders.scripting.PredicateEditorBooleanProperty;
import com.selsavio.orders.scripting.PredicateEditorDateProperty;
import com.selsavio.orders.scripting.PredicateEditorDateTimeProperty;
import com.selsavio.orders.scripting.PredicateEditorDynamicProperty;
import com.selsavio.orders.scripting.PredicateEditorEditableProperty;
import com.selsavio.orders.scripting.PredicateEditorIntegerProperty;
import com.selsavio.orders.scripting.PredicateEditorLengthProperty;
import com.selsavio.orders.scripting.PredicateEditorMoneyProperty;
import com.selsavio.orders.scripting.PredicateEditorWeightProperty;
import com.selsavio.orders.scripting.SHIP_VIA;
import com.selsavio.orders.scripting.ScriptingProperty;

import org.jetbrains.annotations.NotNull;

public interface PredicateEditorBuilder {
	/**
	 * For these five methods the row kind is chosen by which method is called, not by the
	 * argument's type, since all five take a ScriptingProperty.
	 */
	void addBooleanRowTemplate(@NotNull ScriptingProperty property);
	void addNumericRowTemplate(@NotNull ScriptingProperty property);
	void addEditableRowTemplate(@NotNull ScriptingProperty property);
	void addReadOnlyRowTemplate(@NotNull ScriptingProperty property);
	void addRowTemplate(@NotNull ScriptingProperty property);

	/**
	 * Java picks among these overloads at compile time from the argument's declared type, so an
	 * argument held in a more general variable will not reach a more specific overload.
	 */
	void addRowTemplate(@NotNull PredicateEditorBooleanProperty property);
	void addRowTemplate(@NotNull PredicateEditorDateProperty property);
	void addRowTemplate(@NotNull PredicateEditorDateTimeProperty property);
	void addRowTemplate(@NotNull PredicateEditorDynamicProperty property);
	void addRowTemplate(@NotNull PredicateEditorEditableProperty property);
	void addRowTemplate(@NotNull PredicateEditorIntegerProperty property);
	void addRowTemplate(@NotNull PredicateEditorLengthProperty property);
	void addRowTemplate(@NotNull PredicateEditorMoneyProperty property);
	void addRowTemplate(@NotNull PredicateEditorWeightProperty property);
	void addRowTemplate(@NotNull SHIP_VIA shipVia);
}
