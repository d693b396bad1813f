/*
 * One Package element of the rating request: packaging type, dimensions, weight, an additional
 * handling value and package service options, written in that order. A shipment holds a list of
 * these, and each entry becomes its own Package element. No field is marked required, so any null
 * one is simply omitted.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackageType", propOrder = { "packagingType", "dimensions", "packageWeight", "additionalHandling", "packageServiceOptions" })
public class PackageType {

	@XmlElement(name = "PackagingType")
	protected CodeDescriptionType packagingType;
	@XmlElement(name = "Dimensions")
	protected DimensionsType dimensions;
	@XmlElement(name = "PackageWeight")
	protected WeightType packageWeight;
	// Additional handling is a plain string; the element appears whenever this is non-null and is
	// omitted otherwise.
	@XmlElement(name = "AdditionalHandling")
	protected String additionalHandling;
	@XmlElement(name = "PackageServiceOptions")
	protected PackageServiceOptionsType packageServiceOptions;

	public void setPackagingType(CodeDescriptionType packagingType) {
		this.packagingType = packagingType;
	}

	public void setDimensions(DimensionsType dimensions) {
		this.dimensions = dimensions;
	}

	public void setPackageWeight(WeightType packageWeight) {
		this.packageWeight = packageWeight;
	}

	public void setAdditionalHandling(String additionalHandling) {
		this.additionalHandling = additionalHandling;
	}

	public void setPackageServiceOptions(PackageServiceOptionsType packageServiceOptions) {
		this.packageServiceOptions = packageServiceOptions;
	}
}
