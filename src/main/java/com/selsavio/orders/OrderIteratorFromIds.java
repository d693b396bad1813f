/*
 * Walks a fixed list of order ids once, loading each Order from the buffer by primary key on
 * demand. The ids are copied into a private LinkedList that next consumes from the front, so the
 * caller's list is not altered. Because iterator returns this, the object yields its orders only
 * once, and calling next after the last id throws NoSuchElementException from removeFirst.
 */
package com.selsavio.orders;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.orders.Order;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderIteratorFromIds implements Iterable<Order>, Iterator<Order> {
	private LinkedList<Long> orderIds;
	private CoreOrderBuffer buffer;

	public OrderIteratorFromIds(List<Long> orderIds, CoreOrderBuffer buffer) {
		this.orderIds = new LinkedList<Long>(orderIds);
		this.buffer = buffer;
	}

	@NotNull
	public Iterator<Order> iterator() {
		return this;
	}

	public boolean hasNext() {
		return orderIds.size() > 0;
	}

	@Nullable
	public Order next() {
		long id = orderIds.removeFirst();
		// May return null, as declared, when the buffer has no order for the id.
		return buffer.getOrderByPK(id);
	}

	public void remove() {
		throw new RuntimeException("Remove is not supported");
	}
}
