package com.selsavio.cordage.util.inspector;

import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wrapper collapses and merges rows that are the same in both multiple
 * provider in the patterns of the FIRST object. Used for multi-selection of
 * editables.
 * 
 */
public class InspectorRowProviderWrapper extends InspectorRowProvider {

	/**
	 * The order matters: the first row is the template for getChildren.
	 */
	private ArrayList<InspectorRowProvider> actualRows = new ArrayList<>();

	/**
	 * Save the base array into the wrapper.
	 * 
	 * @param actualRows
	 *            the wrapped rows
	 */
	public void setActual(ArrayList<InspectorRowProvider> actualRows) {
		this.actualRows = actualRows;
	}

	/**
	 * @return the underlying row for other purposes
	 */
	@NotNull
	public ArrayList<InspectorRowProvider> getActual() {
		return actualRows;
	}

	/**
	 * Returns the common name of the wrapped rows, "&lt;multiple names&gt;" if
	 * they differ and "&lt;no name&gt;" if there is none.
	 */
	@Override
	@Nullable
	public String getName() {
		// Null names are skipped until one is found. An empty list, or all nulls, gives "<no
		// name>".
		String name = null;

		for (InspectorRowProvider row : actualRows) {
			String thisName = row.getName();

			if (name == null) {
				name = thisName;
			} else if (!name.equals(thisName)) {
				return "<multiple names>";
			}
		}

		if (name == null) {
			return "<no name>";
		}

		return name;
	}

	@Override
	@Nullable
	public String getNature() {
		String nature = null;

		for (InspectorRowProvider row : actualRows) {
			String thisName = row.getNature();

			if (nature == null) {
				nature = thisName;
			} else if (!nature.equals(thisName)) {
				// Disagreeing natures give null, so the wrapper cannot be found by nature.
				return null;
			}
		}

		if (nature == null) {
			return null;
		}

		return nature;
	}

	@Override
	@Nullable
	public Object getValue() {
		Object value = null;
		Object def;

		// The fallback for disagreeing values depends on the merged class. Mixed classes resolve
		// to String, so the fallback becomes "".
		if (this.getValueClass() == Boolean.class) {
			def = Boolean.FALSE;
		} else if (this.getValueClass() == Date.class) {
			def = null;
		} else {
			def = "";
		}

		// A null value is replaced by the next value: [null, "a"] gives "a", while ["a", null]
		// gives the fallback.
		for (InspectorRowProvider row : actualRows) {
			Object thisValue = row.getValue();

			if (value == null) {
				value = thisValue;
			} else if (!value.equals(thisValue)) {
				return def;
			}
		}

		return value;
	}

	@Override
	@Nullable
	public Object getDisplayValue() {
		Object value = null;

		for (InspectorRowProvider row : actualRows) {
			Object thisValue = row.getDisplayValue();

			if (value == null) {
				value = thisValue;
			} else if (!value.equals(thisValue)) {
				// Disagreeing display values show as an empty string, whatever the class.
				return "";
			}
		}

		return value;
	}

	@Override
	public boolean hasEffectiveValue() {
		for (InspectorRowProvider row : actualRows) {
			if (!row.hasEffectiveValue()) {
				return false;
			}
		}
		// An empty list counts as having an effective value.
		return true;
	}

	@Override
	@Nullable
	public Class<?> getValueClass() {
		Class<?> valueClass = null;

		for (InspectorRowProvider row : actualRows) {
			Class<?> thisValueClass = row.getValueClass();

			if (valueClass == null) {
				valueClass = thisValueClass;
			} else if (!valueClass.equals(thisValueClass)) {
				// Mixed value classes fall back to String. An empty list gives null.
				return String.class;
			}
		}

		return valueClass;
	}

	/**
	 * Editable only if all wrapped rows are.
	 */
	@Override
	protected boolean isEditableSpecific() {
		for (InspectorRowProvider row : actualRows) {
			// This checks isEditableSpecific only, not the order check in
			// OrderInspectorRow.isEditable.
			if (!row.isEditableSpecific()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isSet() {
		for (InspectorRowProvider row : actualRows) {
			if (row.isSet()) {
				return true;
			}
		}

		return false;
	}

	@NotNull
	private final StableWrapperArray children = new StableWrapperArray();

	/**
	 * Key for grouping rows according to combination of name, nature and type
	 * 
	 * @param provider
	 *            the row
	 * @return an compound composite identifier
	 */
	@Nullable
	private static String constructKey(@NotNull InspectorRowProvider provider) {
		// The parts are joined with no separator, and a null nature adds the text "null". For
		// example, "Size", null and String give "Sizenulljava.lang.String". Base children with
		// equal keys share one map entry, the later one replacing the earlier.
		return provider.getName() + provider.getNature()
				+ (provider.getValueClass() != null ? provider.getValueClass().getName() : "");
	}

	/**
	 * The grouping is performed using HashMap with a string key as the
	 * identifier. The order of wrapped children depends on the order of first
	 * row in the set.
	 * 
	 * @see InspectorRowProviderWrapper#constructKey
	 */
	@Override
	@NotNull
	public InspectorRowProvider[] getChildren() {
		if (actualRows.size() == 0) {
			children.setSize(0);
			return children.toArray();
		}

		InspectorRowProvider base = actualRows.get(0);
		InspectorRowProvider[] baseChildren = base.getChildren();

		if (baseChildren == null) {
			children.setSize(0);
			return children.toArray();
		}

		long t = System.currentTimeMillis();

		Map<String, ArrayList<InspectorRowProvider>> grouping = new HashMap<>();

		// Put first row's children in order
		for (InspectorRowProvider key : baseChildren) {
			ArrayList<InspectorRowProvider> value = new ArrayList<>();
			value.add(key);
			grouping.put(constructKey(key), value);
		}

		// Groups whose children don't line up across the other rows are
		// dropped.
		for (int i = 1; i < actualRows.size(); i++) {
			InspectorRowProvider[] theseChildren = actualRows.get(i).getChildren();

			if (theseChildren == null) {
				theseChildren = new InspectorRowProvider[0];
			}

			for (int j = 0; j < theseChildren.length; j++) {
				InspectorRowProvider child = theseChildren[j];

				if (j < baseChildren.length) {
					String childKey = constructKey(child);
					String baseChildKey = constructKey(baseChildren[j]);

					if (!childKey.equals(baseChildKey)) {
						/*
						 * Accommodating for situation where order of rows are
						 * the same but type/name/nature is not.
						 */
						grouping.remove(baseChildKey);
					}

					if (grouping.containsKey(childKey)) {
						grouping.get(childKey).add(child);
					}
				}
			}

			// A row with fewer children drops the trailing base groups. Extra children past the
			// base length are ignored.
			for (int j = theseChildren.length; j < baseChildren.length; j++) {
				grouping.remove(constructKey(baseChildren[j]));
			}
		}

		// Wrappers are reused by slot, so the same surviving group keeps the same wrapper object
		// across calls. Identity equals depends on this.
		int i = 0;
		for (InspectorRowProvider child : baseChildren) {
			String key = constructKey(child);
			if (grouping.containsKey(key)) {
				if (children.size() < i + 1) {
					children.setSize(i + 1);
				}
				children.get(i).setActual(grouping.get(key));
				i++;
			}
		}
		children.setSize(i);

		CoreUtil.multiTock(t, 100, "InspectorRowProviderWrapper#getChildren() grouping completed");

		for (int j = 0; j < children.size(); j++) {
			// Setting the parent lets path lookups and OrderInspectorRow.equals tell these
			// children apart from unwrapped ones.
			children.get(j).setParent(this);
		}

		return children.toArray();
	}

	@Override
	public boolean hasChildren() {
		// This runs the full grouping on every call.
		return getChildren().length > 0;
	}

	/**
	 * Sets the value of all the rows given that the ordering and types are
	 * invariant.
	 * 
	 */
	@Override
	public void setValue(Object value) {
		// Nothing is written unless every wrapped row is editable, so no partial update happens.
		if (!isEditableSpecific()) {
			return;
		}

		for (InspectorRowProvider row : actualRows) {
			row.setValue(value);
		}
	}

	/**
	 * Unions the dropdown choices.
	 */
	@Override
	@NotNull
	public String[] getDropDownChoices() {
		// Keeps first-seen order and drops duplicates: ["A","B"] and ["B","C"] give A, B, C.
		LinkedHashSet<String> choices = new LinkedHashSet<>();

		for (InspectorRowProvider actualRow : actualRows) {
			String[] altChoices = actualRow.getDropDownChoices();
			if (altChoices == null) {
				continue;
			}

			Collections.addAll(choices, altChoices);
		}

		return choices.toArray(new String[choices.size()]);
	}

	@Override
	public boolean isReadOnlyDropDown() {
		for (InspectorRowProvider row : actualRows) {
			if (!row.isReadOnlyDropDown()) {
				return false;
			}
		}

		return true;
	}

	@Override
	@Nullable
	public InspectorRowStatus getValueStatus() {
		InspectorRowStatus lastStatus = null;

		for (InspectorRowProvider row : actualRows) {
			InspectorRowStatus thisStatus = row.getValueStatus();

			if (lastStatus == null) {
				lastStatus = thisStatus;
			} else if (lastStatus != thisStatus) {
				// Rows that disagree on status are shown as ERRONEOUS. An empty list gives null.
				return InspectorRowStatus.ERRONEOUS;
			}
		}

		return lastStatus;
	}

	@Nullable
	public Class<?> getActualClass() {
		// Only the exact runtime class is kept. Mixed classes or an empty list give null.
		Class<?> clz = null;

		for (InspectorRowProvider row : actualRows) {
			if (clz == null) {
				clz = row.getClass();
			} else if (clz != row.getClass()) {
				return null;
			}
		}

		return clz;
	}

}
