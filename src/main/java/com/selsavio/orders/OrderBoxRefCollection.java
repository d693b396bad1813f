/*
 * Holds lightweight references to order boxes and turns them back into live boxes only while being
 * iterated. add stores each box as an OrderBoxRef, and size and getBoxRefs work on those
 * references. The iterator looks up each reference's order in the shared order buffer by its true
 * id, then takes the box at the stored box number. The buffer is fetched once, when each iterator
 * is created.
 */
package com.selsavio.orders;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBoxRefCollection implements Iterable<OrderBox> {
  @NotNull
  private ArrayList<OrderBoxRef> boxes = new ArrayList<OrderBoxRef>();

  public OrderBoxRefCollection() {
  }

  public void add(@NotNull OrderBox b) {
    boxes.add(b.asOrderBoxRef());
  }

  @NotNull
  public ArrayList<OrderBoxRef> getBoxRefs() {
    // Returns the backing list itself rather than a copy, so changes made through it affect size()
    // and later iteration.
    return boxes;
  }

  @Override
  @NotNull
  public Iterator<OrderBox> iterator() {
    return new OrderBoxIterator(this);
  }

  public int size() {
    return boxes.size();
  }

  public static class OrderBoxIterator implements Iterator<OrderBox> {
    private Iterator<OrderBoxRef> i;
    private CoreOrderBuffer ob;

    public OrderBoxIterator(@NotNull OrderBoxRefCollection c) {
      this.i = c.boxes.iterator();
      // Captured once per iterator, so every lookup in one pass goes through the same buffer
      // instance.
      this.ob = OrderBufferProvider.getInstance().getOrderBuffer();
    }

    @Override
    public boolean hasNext() {
      return i.hasNext();
    }

    @Override
    @Nullable
    public OrderBox next() {
      OrderBoxRef ref = i.next();
      // A null entry in the list comes back as a null box instead of being resolved.
      if (ref == null) {
        return null;
      }

      // Resolved on every call, so the box reflects the order as the buffer holds it now, not as
      // it was when the box was added.
      Order o = ob.getOrderByPK(ref.getTrueId());
      return o.getBox(ref.getBoxNo());
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Remove is not supported");
    }
  }
}
