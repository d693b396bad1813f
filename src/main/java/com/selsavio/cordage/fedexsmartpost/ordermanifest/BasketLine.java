/*
 * Describes one ordered item as a JAXB-mapped basket line and fills itself from an internal
 * OrderItem. Basket.fillFrom creates one line per item and collects them into its basketLines
 * list, which is why fillFrom returns this. JAXB writes the fields directly in propOrder sequence.
 */
package com.selsavio.cordage.fedexsmartpost.ordermanifest;

import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.orders.CoreOrderItemService;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "id", "name", "url", "description", "unitPrice", "countryOfOrigin",
        "itemType", "quantity" })
public class BasketLine
{
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String url;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected BigDecimal unitPrice;
    // countryOfOrigin is the only field not marked required, although fillFrom still sets it.
    protected String countryOfOrigin;
    @XmlElement(required = true)
    protected String itemType;
    @XmlElement(required = true)
    protected Integer quantity;

    public String getId()
    {
        return id;
    }

    public void setId(String value)
    {
        this.id = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String value)
    {
        this.url = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        this.description = value;
    }

    public BigDecimal getUnitPrice()
    {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal value)
    {
        this.unitPrice = value;
    }

    public String getCountryOfOrigin()
    {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(String value)
    {
        this.countryOfOrigin = value;
    }

    public String getItemType()
    {
        return itemType;
    }

    public void setItemType(String value)
    {
        this.itemType = value;
    }

    public Integer getQuantity()
    {
        return quantity;
    }

    public void setQuantity(Integer value)
    {
        this.quantity = value;
    }

    // Each value comes from the item itself, except origin country and URL, which come from
    // CoreOrderItemService. The item's effective description is read twice, once for name and once
    // for description, so both elements carry the same text.
    @NotNull
    public BasketLine fillFrom(@NotNull final OrderItem oi)
    {
        setCountryOfOrigin(CoreOrderItemService.getEffectiveOriginCountryCode(oi).toString(null));
        setDescription(oi.getEffectiveDescription().toString(null));
        setQuantity(oi.getQuantity().intValue());
        setUnitPrice(oi.getEffectiveUnitPrice().getAmount().asBigDecimalForce());
        // itemType is fixed to COMMODITY for every line.
        setItemType("COMMODITY");
        // The part number becomes the line id, so two items with the same part number produce two
        // lines with the same id.
        setId(oi.getPartNumber().toString(null));
        setUrl(CoreOrderItemService.getEffectiveUrl(oi).toString(null));
        setName(oi.getEffectiveDescription().toString(null));

        return this;
    }

}
