/*
 * Collects manifest orders for a list of order ids and marshals them into a single orders XML
 * document, whose file name is fixed at construction. fillFrom loads each order through the order
 * buffer, converts it with Order.fillFrom and replaces any earlier list. generateXml then
 * serialises whatever list is current.
 */
package com.selsavio.cordage.fedexsmartpost.ordermanifest;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.orders.OrderIteratorFromIds;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@XmlRootElement (name = "orders")
public class OrderManifest
{
    private List<Order> orders = new ArrayList<Order>();

    private String fileName;

    // The no-argument constructor always throws, so a manifest can only be created through the
    // account-number constructor, which also sets the file name.
    public OrderManifest()
    {
        throw new AssertionError("Order Manifest must be created with fedExAccountNumber");
    }

    public OrderManifest(@NotNull final String fedExAccountNumber)
    {
        generateFileName(fedExAccountNumber);
    }

    public static DateTimeFormatter YYYYMMDDHHmm_format = DateTimeFormat.forPattern("YYYYMMddHHmm");

    private void generateFileName(final String fedExAccountNumber)
    {
        // The braces are literal in String.format, so account 123 gives ORDER_MANIFEST_{123}_
        // followed by the twelve-digit current time and .xml. The time is taken once, when the
        // manifest is constructed.
        this.fileName = String.format("ORDER_MANIFEST_{%s}_%s.xml",
                                              fedExAccountNumber,
                                              new DateTime().toString(YYYYMMDDHHmm_format));
    }

    @Nullable
    public String generateXml()
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        String s = null;

        JAXBContext c = null;

        try
        {
            // The context is rebuilt from the whole package on every call, using this class's
            // loader to find the package's classes.
            c = JAXBContext.newInstance("com.selsavio.cordage.fedexsmartpost.ordermanifest",
                                        this.getClass().getClassLoader());
            final Marshaller m = c.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(this, out);
        }
        catch (final JAXBException e)
        {
            throw new RuntimeException(e);
        }

        // The bytes are decoded as UTF-8, which matches the marshaller's default encoding because
        // no JAXB_ENCODING is set.
        s = new String(out.toByteArray(), Charset.forName("UTF-8"));

        return s;
    }

    @XmlAnyElement()
    public List<Order> getOrders()
    {
        return orders;
    }
    public void setOrders(List<Order> orders)
    {
        this.orders = orders;
    }

    public OrderManifest fillFrom(@NotNull final ArrayList<Long> orders)
    {
        final ArrayList<Order> targetOrders = new ArrayList<Order>();

        for (final com.selsavio.cordage.orders.Order each : new OrderIteratorFromIds(orders, OrderBufferProvider.getInstance().getOrderBuffer()))
        {
            targetOrders.add(new Order().fillFrom(each));
        }

        setOrders(targetOrders);

        return this;
    }

    public String getFileName() { return this.fileName; }
}
