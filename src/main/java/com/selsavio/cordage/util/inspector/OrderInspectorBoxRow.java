package com.selsavio.cordage.util.inspector;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.OrderInspectorBoxRowFromFieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The box version of the order inspector row.
 * 
 */
public abstract class OrderInspectorBoxRow extends OrderInspectorRow {
	/**
	 * -1 means no box. getBox then returns null, and getRowByPath rejects the row.
	 */
	private int boxNumber = -1;

	/**
	 * Remembers the number of the given box, or -1 for null.
	 * 
	 * @param box
	 *            the box or null
	 */
	public void setOrderBox(@Nullable OrderBox box) {
		if (box == null) {
			setOrderBoxNumber(-1);
		} else {
			setOrderBoxNumber(box.getBoxNumber().intValue(-1));
		}
	}

	/**
	 * Like {@link #setOrderBox(OrderBox)} but for boxes that aren't in memory
	 * 
	 * @param boxNumber
	 *            the box number, -1 for none
	 */
	public void setOrderBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	/**
	 * @return the box of the current order, or null
	 */
	@Nullable
	public OrderBox getBox() {
		if (boxNumber == -1) {
			return null;
		}

		Order o = getOrder();

		if (o == null) {
			return null;
		}

		return o.getBox(boxNumber);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals requires the same class, so the cast below cannot fail. The boxes are
		// compared after parent and order.
		if (!super.equals(obj)) {
			return false;
		}

		OrderInspectorBoxRow iobj = (OrderInspectorBoxRow) obj;

		if (this.getBox() == null ^ iobj.getBox() == null) {
			return false;
		}

		return this.getBox() == null || this.getBox().equals(iobj.getBox());
	}

	/**
	 * @return the OrderBox
	 */
	@Override
	@Nullable
	public Object getTargetObject() {
		// Box rows target the box, not the order.
		return getBox();
	}

	@NotNull
	public static <T, V> OrderInspectorBoxRow boxRow(FieldDescription<T, V> fieldDescription) {
		return new OrderInspectorBoxRowFromFieldDescription(fieldDescription);
	}

}
