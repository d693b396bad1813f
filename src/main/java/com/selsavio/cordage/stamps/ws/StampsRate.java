/*
 * Bean for a single postage rate. It holds the shipment the rate applies to (ZIP codes,
 * destination, weight, package type and dimensions, ship date, declared values), the priced result
 * (amount, service, delivery days, zone, add-ons) and text fields for notes and errors. Every
 * field starts null and has a getter and setter with no checks, so any combination of fields can
 * be present.
 */
package com.selsavio.cordage.stamps.ws;

import java.math.BigDecimal;
import java.util.Date;

public class StampsRate
{
    private String fromZIPCode;

    private String toZIPCode;

    private String toCountry;

    /**
     * This amount and the value fields below are BigDecimal, which keeps money amounts exact.
     */
    private BigDecimal amount;

    private String serviceTypeCode;

    private String printLayout;

    /**
     * Stored as text, not a number, so it is passed along unparsed.
     */
    private String deliverDays;

    /**
     * Plain text that nothing in this class ties to the other fields, so a rate can carry both an
     * amount and an error.
     */
    private String error;

    /**
     * Weight comes in two parts, pounds and ounces, kept separately and never combined here.
     * effectiveWeightInOunces below is a separate value and is not computed from them.
     */
    private Double weightLb;

    private Double weightOz;

    private String packageTypeCode;

    /**
     * The dimensions are boxed Doubles with no unit or range checks, and each stays null until
     * set.
     */
    private Double length;

    private Double width;

    private Double height;

    /**
     * java.util.Date is mutable and is stored by reference, so changing the passed-in date later
     * also changes this rate.
     */
    private Date shipDate;

    private BigDecimal insuredValue;

    private BigDecimal registeredValue;

    /**
     * CODValue and GEMNotes use capitalized field names, but their accessors still follow get or
     * set plus that name.
     */
    private BigDecimal CODValue;

    private BigDecimal declaredValue;

    /**
     * The Boolean flags are boxed and their is- getters return Boolean, so each may be null. Using
     * one directly in an if unboxes it and throws NullPointerException when it is unset.
     */
    private Boolean nonMachinable;

    private Boolean rectangularShaped;

    private String prohibitions;

    private String restrictions;

    private String observations;

    private String regulations;

    private String GEMNotes;

    private String maxDimensions;

    private String dimWeighting;

    /**
     * The array is stored and returned as the same reference, so changes to its elements through
     * either side show up in this rate.
     */
    private StampsAddOn[] addOns;

    /**
     * An Integer count of ounces, unlike the Double weight parts above, so this field cannot hold
     * a fractional ounce.
     */
    private Integer effectiveWeightInOunces;

    /**
     * The field keeps the is prefix, while its accessors are isIntraBMC and setIntraBMC.
     */
    private Boolean isIntraBMC;

    /**
     * The whole-number values are boxed Integers, so zone and rateCategory can stay null.
     */
    private Integer zone;

    private Integer rateCategory;

    private String toState;

    private Boolean cubicPricing;

    public String getFromZIPCode()
    {
        return fromZIPCode;
    }

    public void setFromZIPCode( String fromZIPCode )
    {
        this.fromZIPCode = fromZIPCode;
    }

    public String getToZIPCode()
    {
        return toZIPCode;
    }

    public void setToZIPCode( String toZIPCode )
    {
        this.toZIPCode = toZIPCode;
    }

    public String getToCountry()
    {
        return toCountry;
    }

    public void setToCountry( String toCountry )
    {
        this.toCountry = toCountry;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount( BigDecimal amount )
    {
        this.amount = amount;
    }

    public String getServiceTypeCode()
    {
        return serviceTypeCode;
    }

    public void setServiceTypeCode( String serviceTypeCode )
    {
        this.serviceTypeCode = serviceTypeCode;
    }

    public String getPrintLayout()
    {
        return printLayout;
    }

    public void setPrintLayout( String printLayout )
    {
        this.printLayout = printLayout;
    }

    public String getDeliverDays()
    {
        return deliverDays;
    }

    public void setDeliverDays( String deliverDays )
    {
        this.deliverDays = deliverDays;
    }

    public String getError()
    {
        return error;
    }

    public void setError( String error )
    {
        this.error = error;
    }

    public Double getWeightLb()
    {
        return weightLb;
    }

    public void setWeightLb( Double weightLb )
    {
        this.weightLb = weightLb;
    }

    public Double getWeightOz()
    {
        return weightOz;
    }

    public void setWeightOz( Double weightOz )
    {
        this.weightOz = weightOz;
    }

    public String getPackageTypeCode()
    {
        return packageTypeCode;
    }

    public void setPackageTypeCode( String packageTypeCode )
    {
        this.packageTypeCode = packageTypeCode;
    }

    public Double getLength()
    {
        return length;
    }

    public void setLength( Double length )
    {
        this.length = length;
    }

    public Double getWidth()
    {
        return width;
    }

    public void setWidth( Double width )
    {
        this.width = width;
    }

    public Double getHeight()
    {
        return height;
    }

    public void setHeight( Double height )
    {
        this.height = height;
    }

    public Date getShipDate()
    {
        return shipDate;
    }

    public void setShipDate( Date shipDate )
    {
        this.shipDate = shipDate;
    }

    public BigDecimal getInsuredValue()
    {
        return insuredValue;
    }

    public void setInsuredValue( BigDecimal insuredValue )
    {
        this.insuredValue = insuredValue;
    }

    public BigDecimal getRegisteredValue()
    {
        return registeredValue;
    }

    public void setRegisteredValue( BigDecimal registeredValue )
    {
        this.registeredValue = registeredValue;
    }

    public BigDecimal getCODValue()
    {
        return CODValue;
    }

    public void setCODValue( BigDecimal CODValue )
    {
        this.CODValue = CODValue;
    }

    public BigDecimal getDeclaredValue()
    {
        return declaredValue;
    }

    public void setDeclaredValue( BigDecimal declaredValue )
    {
        this.declaredValue = declaredValue;
    }

    public Boolean isNonMachinable()
    {
        return nonMachinable;
    }

    public void setNonMachinable( Boolean nonMachinable )
    {
        this.nonMachinable = nonMachinable;
    }

    /**
     * Returns Boolean rather than boolean. JavaBeans introspection treats is- getters as
     * properties only for primitive boolean, so bean tools may not see this one.
     */
    public Boolean isRectangularShaped()
    {
        return rectangularShaped;
    }

    public void setRectangularShaped( Boolean rectangularShaped )
    {
        this.rectangularShaped = rectangularShaped;
    }

    public String getProhibitions()
    {
        return prohibitions;
    }

    public void setProhibitions( String prohibitions )
    {
        this.prohibitions = prohibitions;
    }

    public String getRestrictions()
    {
        return restrictions;
    }

    public void setRestrictions( String restrictions )
    {
        this.restrictions = restrictions;
    }

    public String getObservations()
    {
        return observations;
    }

    public void setObservations( String observations )
    {
        this.observations = observations;
    }

    public String getRegulations()
    {
        return regulations;
    }

    public void setRegulations( String regulations )
    {
        this.regulations = regulations;
    }

    public String getGEMNotes()
    {
        return GEMNotes;
    }

    public void setGEMNotes( String GEMNotes )
    {
        this.GEMNotes = GEMNotes;
    }

    public String getMaxDimensions()
    {
        return maxDimensions;
    }

    public void setMaxDimensions( String maxDimensions )
    {
        this.maxDimensions = maxDimensions;
    }

    public String getDimWeighting()
    {
        return dimWeighting;
    }

    public void setDimWeighting( String dimWeighting )
    {
        this.dimWeighting = dimWeighting;
    }

    public StampsAddOn[] getAddOns()
    {
        return addOns;
    }

    public void setAddOns( StampsAddOn[] addOns )
    {
        this.addOns = addOns;
    }

    public Integer getEffectiveWeightInOunces()
    {
        return effectiveWeightInOunces;
    }

    public void setEffectiveWeightInOunces( Integer effectiveWeightInOunces )
    {
        this.effectiveWeightInOunces = effectiveWeightInOunces;
    }

    public Boolean isIntraBMC()
    {
        return isIntraBMC;
    }

    /**
     * No this is needed here, because the parameter name differs from the field name.
     */
    public void setIntraBMC( Boolean intraBMC )
    {
        isIntraBMC = intraBMC;
    }

    public Integer getZone()
    {
        return zone;
    }

    public void setZone( Integer zone )
    {
        this.zone = zone;
    }

    public Integer getRateCategory()
    {
        return rateCategory;
    }

    public void setRateCategory( Integer rateCategory )
    {
        this.rateCategory = rateCategory;
    }

    public String getToState()
    {
        return toState;
    }

    /**
     * Stored without any check; toState and toCountry are independent fields in this class.
     */
    public void setToState( String toState )
    {
        this.toState = toState;
    }

    public Boolean isCubicPricing()
    {
        return cubicPricing;
    }

    public void setCubicPricing( Boolean cubicPricing )
    {
        this.cubicPricing = cubicPricing;
    }
}
