/*
 * Describes one item line of a customs declaration: description, quantity, value, weight, tariff
 * number and country of origin. Every field is set in the constructor and can be replaced later
 * through its setter.
 */
package com.selsavio.cordage.stamps.ws;

import java.math.BigDecimal;

public class StampsCustomsLine
{
	private String description; 
	/**
	 * A primitive double, so quantity can never be null, while the weight fields below are boxed
	 * and may be null.
	 */
	private double quantity; 
	/**
	 * Held as a BigDecimal so the declared value stays exact instead of becoming a floating-point
	 * number.
	 */
	private BigDecimal value; 
	/**
	 * Weight is split into a pounds part and an ounces part; nothing in this class combines or
	 * normalizes the two.
	 */
	private Double weightLb; 
	private Double weightOz; 
	private String HSTariffNumber; 
	private String countryOfOrigin;

    public StampsCustomsLine( String description, double quantity, BigDecimal value, Double weightLb, Double weightOz, String HSTariffNumber, String countryOfOrigin )
    {
        this.description = description;
        this.quantity = quantity;
        this.value = value;
        this.weightLb = weightLb;
        this.weightOz = weightOz;
        this.HSTariffNumber = HSTariffNumber;
        this.countryOfOrigin = countryOfOrigin;
    }

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public double getQuantity()
	{
		return quantity;
	}

	public void setQuantity( double quantity )
	{
		this.quantity = quantity;
	}

	public BigDecimal getValue()
	{
		return value;
	}

	public void setValue( BigDecimal value )
	{
		this.value = value;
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

	public String getHSTariffNumber()
	{
		return HSTariffNumber;
	}

	public void setHSTariffNumber( String HSTariffNumber )
	{
		this.HSTariffNumber = HSTariffNumber;
	}

	public String getCountryOfOrigin()
	{
		return countryOfOrigin;
	}

	public void setCountryOfOrigin( String countryOfOrigin )
	{
		this.countryOfOrigin = countryOfOrigin;
	}
}
