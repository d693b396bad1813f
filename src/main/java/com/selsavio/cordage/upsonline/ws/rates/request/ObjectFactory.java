/*
 * Registers factory methods that JAXB finds through @XmlRegistry when it builds a context for this
 * package. Each method returns a new instance from the no-argument constructor, so callers get an
 * empty object and fill it through its setters before marshalling. No instance is cached or shared
 * between calls.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public DimensionsType createDimensionsType() {
		return new DimensionsType();
	}

	public RatingServiceSelectionRequest createRatingServiceSelectionRequest() {
		return new RatingServiceSelectionRequest();
	}

	public PackageType createPackageType() {
		return new PackageType();
	}

	public ShipFromType createShipFromType() {
		return new ShipFromType();
	}

	public InsuredValueType createInsuredValueType() {
		return new InsuredValueType();
	}

	public ShipmentType createShipmentType() {
		return new ShipmentType();
	}

	public WeightType createWeightType() {
		return new WeightType();
	}

	public RequestType createRequestType() {
		return new RequestType();
	}

	public ShipToType createShipToType() {
		return new ShipToType();
	}

	/**
	 * The CODType returned here still has null CODCode and CODAmount, which are declared as
	 * required; set both so that those elements appear in the output.
	 */
	public CODType createCODType() {
		return new CODType();
	}

	public DeliveryConfirmationType createDeliveryConfirmationType() {
		return new DeliveryConfirmationType();
	}

	public TransactionReferenceType createTransactionReferenceType() {
		return new TransactionReferenceType();
	}

	public CodeType createCodeType() {
		return new CodeType();
	}

	public AddressType createAddressType() {
		return new AddressType();
	}

	public PhoneNumberType createPhoneNumberType() {
		return new PhoneNumberType();
	}

	public RateInformationType createRateInformationType() {
		return new RateInformationType();
	}

	public ShipperType createShipperType() {
		return new ShipperType();
	}

	public PackageServiceOptionsType createPackageServiceOptionsType() {
		return new PackageServiceOptionsType();
	}

	public VerbalConfirmationType createVerbalConfirmationType() {
		return new VerbalConfirmationType();
	}

	public UnitOfMeasurementType createUnitOfMeasurementType() {
		return new UnitOfMeasurementType();
	}

	public ScheduleType createScheduleType() {
		return new ScheduleType();
	}

	public ShipmentServiceOptionsType createShipmentServiceOptionsType() {
		return new ShipmentServiceOptionsType();
	}

	public OnCallAirType createOnCallAirType() {
		return new OnCallAirType();
	}

	public CodeDescriptionType createCodeDescriptionType() {
		return new CodeDescriptionType();
	}

	public StructuredPhoneNumberType createStructuredPhoneNumberType() {
		return new StructuredPhoneNumberType();
	}

	public PackagingTypeType createPackagingTypeType() {
		return new PackagingTypeType();
	}

	/**
	 * This is the same AmountType class that CODType nests under CODAmount, so a COD amount can be
	 * built here and passed to setCODAmount.
	 */
	public AmountType createAmountType() {
		return new AmountType();
	}

}
