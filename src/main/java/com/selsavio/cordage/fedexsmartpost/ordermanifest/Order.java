/*
 * Combines one basket and its addresses into a JAXB-mapped manifest order, filled from an internal
 * order by fillFrom; OrderManifest creates one of these for each loaded order.
 */
package com.selsavio.cordage.fedexsmartpost.ordermanifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "basket", "shippingAddress", "billingAddress"})
public class Order
{
    @XmlElement(required = true)
    protected Basket basket;
    @XmlElement(required = true)
    protected Address shippingAddress;
    // This is the only optional element. fillFrom never sets it, so it stays null on a new Order
    // and is left out of the XML.
    protected Address billingAddress;

    public Basket getBasket()
    {
        return basket;
    }

    public void setBasket(Basket value)
    {
        this.basket = value;
    }

    public Address getShippingAddress()
    {
        return shippingAddress;
    }

    public void setShippingAddress(Address value)
    {
        this.shippingAddress = value;
    }

    public Address getBillingAddress()
    {
        return billingAddress;
    }

    public void setBillingAddress(Address value)
    {
        this.billingAddress = value;
    }

    @NotNull
    public Order fillFrom(@NotNull final com.selsavio.cordage.orders.Order o)
    {
        setBasket(new Basket().fillFrom(o));
        // The shipping address is copied from the order's own shipping address. The basket is
        // built first, but neither step depends on the other.
        setShippingAddress(new Address().fillFrom(o.getShippingAddress()));

        return this;
    }
}
