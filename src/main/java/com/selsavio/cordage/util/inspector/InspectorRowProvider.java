package com.selsavio.cordage.util.inspector;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * A single row shown in the inspector. parent is initially null for all of
 * them.
 */
public abstract class InspectorRowProvider {

	/**
	 * Stays null until a wrapper's getChildren sets it to that wrapper. OrderInspectorRow.equals
	 * compares parents, so the same row under two different wrappers is not equal.
	 */
	@Nullable
	Object parent = null;

	/**
	 * The value getter. Care for null. <b>Enums are strings.</b>
	 * 
	 * @return the value.
	 */
	@Nullable
	abstract public Object getValue();

	/**
	 * The value getter used in the Inspector, may want to override this and
	 * append to it in row providers that have effective value.
	 * 
	 * By default returns {@link #getValue()}.
	 * 
	 * @return the value.
	 */
	@Nullable
	public Object getDisplayValue() {
		return getValue();
	}

	/**
	 * @return whether the row has an effective value
	 */
	public boolean hasEffectiveValue() {
		return false;
	}

	/**
	 * Value setter, override for editable rows. Takes *Editor value*.
	 * 
	 * @param value
	 *            the new value
	 */
	public void setValue(@Nullable Object value) {
		// Editable rows must override this or the three-argument setter, or editing throws.
		throw new NotImplementedException();
	}

	/**
	 * Standard value setter. Override this one if you care about the parent in
	 * Inspector.
	 * 
	 * By default calls {@link #setValue(Object)}
	 * 
	 * @param parent
	 *            may be null or the table itself.
	 * @param editorControl
	 *            may be null or yours
	 * @param value
	 *            the new value
	 */
	public void setValue(@NotNull Object parent, @Nullable Object editorControl, @Nullable Object value) {
		// The parent and editorControl arguments are ignored by default.
		this.setValue(value);
	}

	/**
	 * @return is the value set?
	 */
	public boolean isSet() {
		return true;
	}

	/**
	 * Class getter. You must return non-null value, it will be used.
	 * 
	 * @return the class. Must be non-null!
	 */
	@NotNull
	abstract public Class getValueClass();

	/**
	 * Name getter. You must return non-null value, it will be used.
	 * 
	 * @return name of the field. May be formatted by replacing underscores with
	 *         spaces and so on. Must be non-null!
	 */
	@Nullable
	public abstract String getName();

	/**
	 * The nature of row, used in getRowByPath
	 * 
	 * @return property of row
	 */
	@Nullable
	public String getNature() {
		return null;
	}

	/**
	 * @return is the row editable?
	 */
	public boolean isEditable() {
		// OrderInspectorRow overrides this to also require an editable order.
		return isEditableSpecific();
	}

	/**
	 * Is this row editable? May be overridden by custom code.
	 * 
	 * @return is editable.
	 */
	protected abstract boolean isEditableSpecific();

	/**
	 * @return the row type
	 */
	@Nullable
	public InspectorRowStatus getValueStatus() {
		return InspectorRowStatus.NORMAL;
	}

	/**
	 * Gets the choices if it is a select.
	 * 
	 * @return null if not select, choices if it is.
	 */
	@Nullable
	public String[] getDropDownChoices() {
		return null;
	}

	/**
	 * Gets the choices for display if it is a select.
	 * 
	 * @return null if not select, choices if it is.
	 */
	@Nullable
	public String[] getDisplayDropDownChoices() {
		return getDropDownChoices();
	}

	/**
	 * @return if select, is it readonly
	 */
	public boolean isReadOnlyDropDown() {
		return false;
	}

	/**
	 * @return all subcategory nodes
	 */
	@NotNull
	public InspectorRowProvider[] getChildren() {
		return (new InspectorRowProvider[] {});
	}

	/**
	 * @return the nullable parent.
	 */
	@Nullable
	public Object getParent() {
		return parent;
	}

	/**
	 * set the nullable parent.
	 */
	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * @return if it has children
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @return the tooltip.
	 */
	public String getToolTip() {
		return "";
	}
	
	@Override
	public boolean equals(Object o) {
		// Identity only. OrderInspectorRow replaces this with a comparison of class, parent and
		// order.
		return this == o;
	}

	/**
	 * For order rows.
	 * 
	 * @see #getRowByPath
	 * 
	 * @param rows
	 *            the root rows
	 * @param orderId
	 *            pass -1L to skip feeding original order into rows
	 * @param boxNumber
	 *            pass -1 to skip.
	 * @param inspectorPath
	 *            the path where to search
	 * @return the row or null
	 */
	@Nullable
	public static InspectorRowProvider getRowByPath(@NotNull InspectorRowProvider[] rows, long orderId, int boxNumber,
			@NotNull String inspectorPath) {
		// -1L maps to a null order, so any OrderInspectorRow match is then rejected as not found.
		return getRowByPath(rows, orderId != -1 ? OrderBufferProvider.getInstance().getOrderBuffer()
				.getOrderByPK(orderId) : null, boxNumber, inspectorPath);
	}

	/**
	 * For order rows.
	 * 
	 * @see #getRowByPath
	 * 
	 * @param rows
	 *            the root rows
	 * @param o
	 *            may be null
	 * @param boxNumber
	 *            pass -1 to skip.
	 * @param inspectorPath
	 *            the path where to search
	 * @return the row or null
	 */
	@Nullable
	public static InspectorRowProvider getRowByPath(@NotNull InspectorRowProvider[] rows, @Nullable Order o,
			int boxNumber, @NotNull String inspectorPath) {
		// Only the root rows get the order and box here. A nested match is fed again after the
		// search.
		for (InspectorRowProvider r : rows) {
			updateInput(r, o, boxNumber);
		}

		InspectorRowProvider row = findRow(rows, inspectorPath);

		// An order row found with no order to read is treated as not found.
		if (row instanceof OrderInspectorRow && o == null) {
			return null;
		}

		// Likewise, a box row is not returned when no box number was given.
		if (row instanceof OrderInspectorBoxRow && boxNumber == -1) {
			return null;
		}

		// feed the order and box into the found row too, it may be a nested one
		if (row != null) {
			updateInput(row, o, boxNumber);
		}

		return row;
	}

	/**
	 * For non-order rows. Not usually needed, use order version.
	 * 
	 * @param rows
	 *            the root rows
	 * @param inspectorPath
	 *            the path where to search
	 * @return the row or null
	 */
	@Nullable
	public static InspectorRowProvider getRowByPath(InspectorRowProvider[] rows, @NotNull String inspectorPath) {
		return findRow(rows, inspectorPath);
	}

	private static void updateInput(InspectorRowProvider row, Order o, int boxNumber) {
		if (row instanceof OrderInspectorRow) {
			((OrderInspectorRow) row).setOrder(o);
		}

		if (row instanceof OrderInspectorBoxRow) {
			((OrderInspectorBoxRow) row).setOrderBoxNumber(boxNumber);
		}
	}

	/**
	 * Finds a row by a path of names and natures, ending in a class, name or
	 * nature identifier.
	 * 
	 * @param rows
	 *            the rows to search in
	 * @param rowPath
	 *            must be unescaped.
	 * @return the row or null
	 */
	@Nullable
	private static InspectorRowProvider findRow(@Nullable InspectorRowProvider[] rows, @NotNull String rowPath) {
		// important thing is that name must not be null even in subrows
		if (rows == null || rows.length == 0) {
			return null;
		}

		// Limit 2 splits off one segment per recursion: "Group/Sub/name:Weight" gives "Group" and
		// "Sub/name:Weight".
		String[] pathAndRemainder = rowPath.split("/", 2);

		if (pathAndRemainder.length > 1) {
			String path = pathAndRemainder[0];

			// if the path is an empty string, like "/anything/something",
			// skip the root
			if (path.length() == 0) {
				// A leading slash yields an empty first segment, which matches nothing and is
				// dropped.
				return findRow(rows, pathAndRemainder[1]);
			}

			for (InspectorRowProvider row : rows) {
				// The first row matching by name or nature, ignoring case, wins. Nature is
				// compared from the path side because getNature may return null. A match with no
				// children ends in null.
				if (row.getName().equalsIgnoreCase(path) || path.equalsIgnoreCase(row.getNature())) {
					return findRow(row.getChildren(), pathAndRemainder[1]);
				}
			}

		} else {
			String leaf = pathAndRemainder[0];

			boolean byClass = false;
			boolean byName = false;
			boolean byNature = false;

			if (leaf.startsWith("class:")) {
				byClass = true;
				leaf = leaf.substring("class:".length());
			} else if (leaf.startsWith("name:")) {
				byName = true;
				leaf = leaf.substring("name:".length());

				// drop anything after '?'
				leaf = leaf.split("\\?")[0];
			} else if (leaf.startsWith("nature:")) {
				byNature = true;
				leaf = leaf.substring("nature:".length());
			} else {
				// A leaf without a prefix throws instead of returning null. So "a/b", and a
				// trailing slash as in "a/", both throw.
				throw new IllegalArgumentException("Path does not end in a proper identifier.");
			}

			for (InspectorRowProvider row : rows) {
				if (byClass) {
					String clz = row.getClass().getName();
					// A wrapper matches on the common class of its wrapped rows. Mixed classes
					// give null and never match by class.
					if (row instanceof InspectorRowProviderWrapper) {
						Class<?> actualClass = ((InspectorRowProviderWrapper) row).getActualClass();
						clz = actualClass != null ? actualClass.getName() : null;
					}

					// This is a suffix match, so "class:WeightRow" matches any class name ending
					// that way, with or without a package.
					if (clz != null && clz.endsWith(leaf)) {
						return row;
					}
				}

				if (byName) {
					if (leaf.equalsIgnoreCase(row.getName())) {
						return row;
					}
				}

				if (byNature) {
					if (leaf.equalsIgnoreCase(row.getNature())) {
						return row;
					}
				}
			}
		}

		return null;
	}

}
