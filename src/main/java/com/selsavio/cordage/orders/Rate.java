/*
 * A shipping rate: ship type, ship time, base price, added services, total, discounted total,
 * comments, and an OrderChange that writes this rate's ship type name into an Order. add combines
 * two rates of the same ship type field by field into a new Rate. copy builds a new Rate from the
 * current values.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Rate {

    @NotNull
	private ShipType shipType = ShipType.unknownWithName(DBString.of());
	private DBString shipTime = DBString.of();
	private DBMoney basePrice = DBMoney.of();
	private DBMoney addedServices = DBMoney.of();
	private DBMoney total = DBMoney.of();
	private DBMoney totalWithDiscount = DBMoney.of();
	private DBString comments = DBString.of();

    @NotNull
	public ShipType getShipType() {
		return shipType;
	}

	public void setShipType(@NotNull ShipType shipType) {
		this.shipType = shipType;
	}

    public DBString getShipTime() {
        return shipTime;
    }

	public void setShipTime(DBString shipTime) {
		this.shipTime = shipTime;
	}

    public DBMoney getBasePrice() {
        return basePrice;
    }

	public void setBasePrice(DBMoney basePrice) {
		this.basePrice = basePrice;

	}

    public DBMoney getAddedServices() {
        return addedServices;
    }

	public void setAddedServices(DBMoney addedServices) {
		this.addedServices = addedServices;
	}

    public DBMoney getTotal() {
		return total;
	}

	public void setTotal(DBMoney total) {
		this.total = total;
	}

    public DBMoney getTotalWithDiscount() {
        // A zero discounted total falls back to the total. For example, a total of 12.50 with a
        // discounted total of 0 reports 12.50.
        return totalWithDiscount.isNonZero() ? totalWithDiscount : getTotal();
    }

	public void setTotalWithDiscount(DBMoney totalWithDiscount) {
		this.totalWithDiscount = totalWithDiscount;
	}

    /**
     * free-text comments for this rate.
     */
    public DBString getComments() {
        return comments;
    }

	public void setComments(DBString comments) {
		this.comments = comments;
	}

    public boolean isEmpty(){
    	// Both conditions must hold; a rate with a known ship type counts as non-empty even when
    	// it has no price.
    	return !getBasePrice().isSet() && getShipType().isUnknown();
    }


    @Override @Nullable public String toString(){
    	return (getShipType().toString())+" "+(getShipTime().toString("N/A"))+" "+(getBasePrice().toString())+" "+
    			getAddedServices().toString() + ' ' + getTotal().toString()
    			+ ' ' + getTotalWithDiscount().toString();

    }

    /**
     * creates new one by arithmetic sum of parameters.
     */
    @NotNull
    public Rate add(@NotNull Rate rate2) {
        // A mismatch throws IllegalArgumentException. The result's ship time comes from this rate
        // alone.
        if( ! getShipType().equals(rate2.getShipType()) ) {
            throw new IllegalArgumentException("Original and target ship type's not match: "+
                    getShipType()+" <> "+rate2.getShipType());
        }
        Rate result = new Rate();
        result.setShipType(getShipType());
        result.setShipTime(getShipTime());
        result.setBasePrice(getBasePrice().add(rate2.getBasePrice()));
        result.setAddedServices(getAddedServices().add(rate2.getAddedServices()));
        result.setTotal(getTotal().add(rate2.getTotal()));
        // This adds the effective discounted totals. For example, totals of 10 and 8, each with a
        // zero discounted total, give a discounted total of 18.
        result.setTotalWithDiscount(getTotalWithDiscount().add(rate2.getTotalWithDiscount()));
        result.setComments(getComments().join(rate2.getComments(), ", "));
        return result;
    }

    @NotNull public Rate copy(){
        Rate n = new Rate();
        n.setShipTime(getShipTime());
        n.setShipType(getShipType());
        n.setBasePrice(getBasePrice());
        n.setAddedServices(getAddedServices());
        n.setTotal(getTotal());
        // This copies the effective value, so a zero discounted total becomes the total on the
        // copy.
        n.setTotalWithDiscount(getTotalWithDiscount());
        // A custom change is copied only when its class differs from the default anonymous class;
        // the copy's default change already reads the copy's own ship type.
        if (orderChange != null && orderChange.getClass() != n.getOrderChange().getClass()) n.setOrderChange(orderChange);
        n.setComments(getComments());
        return n;

    }

    /**
     * The default change casts its argument to Order and reads the ship type name when it is
     * applied, so later setShipType calls affect what it writes.
     */
    @Nullable private OrderChange orderChange = new OrderChange() {
        @Override public void applyChange(@NotNull Object order) {
            ((Order) order).setShipType( Rate.this.getShipType().getName() );
        }
    };

    /**
     * A null argument is ignored and keeps the current change.
     */
    public void setOrderChange(@Nullable OrderChange orderChange){ if (orderChange != null) this.orderChange = orderChange; }

    @Nullable public OrderChange getOrderChange() {
        return orderChange;
    }
}
