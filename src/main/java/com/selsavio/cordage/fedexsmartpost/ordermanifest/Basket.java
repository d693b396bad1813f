/*
 * Builds the basket part of one manifest order from an internal order: billing currency, order
 * date, merchant order number, shipping method, and one line for each order item. JAXB writes the
 * fields directly in propOrder sequence, and the lines go inside a basketLines wrapper element.
 * fillFrom replaces the line list rather than appending to it, so calling it twice leaves only the
 * second order's items.
 */
package com.selsavio.cordage.fedexsmartpost.ordermanifest;

import com.selsavio.cordage.fedexsmartpost.SmartPostOrder;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "billingCurrency", "orderDate", "merchantOrderNumber",
    "borderfreeMethod", "basketLines"})
public class Basket
{
    // required only marks these elements in a generated schema; marshalling does not enforce it,
    // and a null field is simply omitted.
    @XmlElement(required = true)
    protected String billingCurrency;
    @XmlElement(required = true)
    protected String orderDate;
    @XmlElement(required = true)
    protected String merchantOrderNumber;
    @XmlElement(required = true)
    protected String borderfreeMethod;
    // Because of XmlAnyElement, each line's element name comes from BasketLine's own
    // XmlRootElement.
    @XmlAnyElement
    @XmlElementWrapper (name = "basketLines")
    private List<BasketLine> basketLines = new ArrayList<BasketLine>();

    public List<BasketLine> getBasketLines()
    {
        return basketLines;
    }
    public void setBasketLines(final List<BasketLine> basketLines)
    {
        this.basketLines = basketLines;
    }

    public String getBillingCurrency()
    {
        return billingCurrency;
    }

    public void setBillingCurrency(final String value)
    {
        this.billingCurrency = value;
    }

    public String getOrderDate()
    {
        return orderDate;
    }

    public void setOrderDate(String _YYYYMMDDHHmm)
    {
        this.orderDate = _YYYYMMDDHHmm;
    }

    // Formats the date with the shared OrderManifest pattern, which gives twelve digits: four for
    // the year, then two each for month, day, hour and minute. The manifest file name uses the
    // same layout.
    public void setOrderDate(final Date date)
    {
        this.orderDate = new DateTime(date).toString(OrderManifest.YYYYMMDDHHmm_format);
    }

    public String getMerchantOrderNumber()
    {
        return merchantOrderNumber;
    }

    public void setMerchantOrderNumber(String value)
    {
        this.merchantOrderNumber = value;
    }

    public String getBorderfreeMethod()
    {
        return borderfreeMethod;
    }

    public void setBorderfreeMethod(String value)
    {
        this.borderfreeMethod = value;
    }

    @NotNull
    public Basket fillFrom(@NotNull final com.selsavio.cordage.orders.Order o)
    {
        // This wrapper is used only to get the customer order number, which is sent as
        // merchantOrderNumber.
        final SmartPostOrder spo = new SmartPostOrder(o);

        try
        {
            setOrderDate(o.getOrderDBDate().asDateTime().toDate()); // the order date is in seconds
        }
        catch (final DBUnsetException e)
        {
            // no order date set: the field stays empty
        }

        setBillingCurrency(o.getTotal().getCurrency());

        // Every basket gets the fixed method STANDARD; nothing in the order selects it.
        setBorderfreeMethod("STANDARD");
        setMerchantOrderNumber(spo.getCustomerOrderNumber());

        setBasketLinesFrom(o);

        return this;
    }

    private void setBasketLinesFrom(final com.selsavio.cordage.orders.Order o)
    {
        final ArrayList<BasketLine> lines = new ArrayList<BasketLine>();

        for (final OrderItem i : o.getItems())
        {
            lines.add(new BasketLine().fillFrom(i));
        }

        setBasketLines(lines);
    }
}
