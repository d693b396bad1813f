package com.selsavio.cordage.util.inspector;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.data.OrderInspectorRowFromFieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderDataStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OrderInspectorRow extends InspectorRowProvider {

	/**
	 * The value string to be inspected if the value in the underlying
	 * {@link Order} is not set
	 */
	public static final String VALUE_NOT_SET = "<not set>";

	private long orderId;

	/**
	 * This is excluded from Java serialization.
	 */
	@Nullable
	private transient Order currentOrder;

	/**
	 * Only remember the order trueid, not the whole thing. Orders without a
	 * trueid are kept directly.
	 * 
	 * @param o
	 *            the order or null
	 */
	public void setOrder(@Nullable Order o) {
		// Clears both the cached order and the pk first, so nothing stale remains. A null order
		// leaves pk -1.
		setOrderPk(-1L);

		if (o == null) {
			return;
		}

		// An order with trueid -1 cannot be found in the buffer, so the object itself is kept.
		if (o.getTrueIdLong() == -1L) {
			currentOrder = o;
		} else {
			setOrderPk(o.getTrueIdLong());
		}
	}

	private void setOrderPk(long trueid) {
		currentOrder = null;
		orderId = trueid;
	}

	/**
	 * Looks up the Order by trueid in the order buffer, unless an order
	 * without trueid was set.
	 * 
	 * @return order or null
	 */
	@Nullable
	public Order getOrder() {
		if (currentOrder != null) {
			return currentOrder;
		} else {
			// Looked up on each call, so the row follows whatever instance the buffer currently
			// holds.
			return OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(orderId);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Combines whether order is editable and whether it is editable in this row.
	 */
	@Override
	public boolean isEditable() {
		// getOrder may look up the buffer twice here.
		return getOrder() != null && getOrder().isEditableEffective() && isEditableSpecific();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Translates DataStatus into InspectorRowStatus
	 */
	@Override
	public InspectorRowStatus getValueStatus() {
		switch (getValueOrderStatus()) {
		case NORMAL:
			return InspectorRowStatus.NORMAL;
		case WARNING:
			return InspectorRowStatus.WARNING;
		case ERRONEOUS:
			return InspectorRowStatus.ERRONEOUS;
		default:
			// Any other data status is shown as NORMAL.
			return InspectorRowStatus.NORMAL;
		}
	}

	/**
	 * @return the data status of the value
	 */
	public OrderDataStatus getValueOrderStatus() {
		return OrderDataStatus.NORMAL;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		}

		// Requires the exact same class, so a subclass never equals its parent class.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}

		OrderInspectorRow iobj = (OrderInspectorRow) obj;

		// Rows under different parents differ even when they point at the same order.
		if (this.getParent() == null ^ iobj.getParent() == null) {
			return false;
		}

		if (this.getParent() != null && !this.getParent().equals(iobj.getParent())) {
			return false;
		}

		if (this.getOrder() == null ^ iobj.getOrder() == null) {
			return false;
		}

		return this.getOrder() == null || this.getOrder().equals(iobj.getOrder());
	}

	/**
	 * The default target object is the {@link Order}.
	 * 
	 * @return the Order
	 */
	@Nullable
	public Object getTargetObject() {
		return getOrder();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Must be implemented by subclasses.
	 */
	@Override
	public boolean isEditableSpecific() {
		// Subclasses must override this, or isEditable throws.
		throw new RuntimeException("Please implement isEditableSpecific for " + this.getClass());
	}

	/**
	 * @return link of the row, or null
	 */
	@Nullable
	public String getLink() {
		return null;
	}

	/**
	 * @return a field row
	 */
	@NotNull
	public static <T, V> OrderInspectorRow orderRow(FieldDescription<T, V> fieldDescription) {
		return new OrderInspectorRowFromFieldDescription(fieldDescription);
	}

}
