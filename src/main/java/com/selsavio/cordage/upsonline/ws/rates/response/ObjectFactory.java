package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface
 * in the com.selsavio.cordage.upsonline.ws.rates.response package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selsavio.cordage.upsonline.ws.rates.response
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CodeDescriptionType }
     * 
     */
    public CodeDescriptionType createCodeDescriptionType() {
        // JAXB finds this @XmlRegistry class when a context is built from the package name, which
        // is how these types become known. A new bound type in this package needs its own factory
        // method here.
        return new CodeDescriptionType();
    }

    /**
     * Create an instance of {@link ResponseType }
     * 
     */
    public ResponseType createResponseType() {
        // Each call returns a fresh instance with every field null and every list unset. Nothing
        // is shared between calls.
        return new ResponseType();
    }

    /**
     * Create an instance of {@link RatingServiceSelectionResponse }
     * 
     */
    public RatingServiceSelectionResponse createRatingServiceSelectionResponse() {
        return new RatingServiceSelectionResponse();
    }

    /**
     * Create an instance of {@link NetSummaryChargesType }
     * 
     */
    public NetSummaryChargesType createNetSummaryChargesType() {
        // Nested types come back empty. Required children such as GrandTotal must be filled by the
        // caller before marshalling.
        return new NetSummaryChargesType();
    }

    /**
     * Create an instance of {@link ErrorType }
     * 
     */
    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * Create an instance of {@link ErrorLocationType }
     * 
     */
    public ErrorLocationType createErrorLocationType() {
        return new ErrorLocationType();
    }

    /**
     * Create an instance of {@link ChargesType }
     * 
     */
    public ChargesType createChargesType() {
        return new ChargesType();
    }

    /**
     * Create an instance of {@link WeightType }
     * 
     */
    public WeightType createWeightType() {
        return new WeightType();
    }

    /**
     * Create an instance of {@link UnitOfMeasurementType }
     * 
     */
    public UnitOfMeasurementType createUnitOfMeasurementType() {
        return new UnitOfMeasurementType();
    }

    /**
     * Create an instance of {@link NegotiatedRatesType }
     * 
     */
    public NegotiatedRatesType createNegotiatedRatesType() {
        return new NegotiatedRatesType();
    }

    /**
     * Create an instance of {@link RatedPackageType }
     * 
     */
    public RatedPackageType createRatedPackageType() {
        return new RatedPackageType();
    }

    /**
     * Create an instance of {@link RatedShipmentType }
     * 
     */
    public RatedShipmentType createRatedShipmentType() {
        return new RatedShipmentType();
    }

    /**
     * Create an instance of {@link TransactionReferenceType }
     * 
     */
    public TransactionReferenceType createTransactionReferenceType() {
        return new TransactionReferenceType();
    }

}
