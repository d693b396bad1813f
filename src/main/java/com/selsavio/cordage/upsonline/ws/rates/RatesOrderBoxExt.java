/*
 * Builds the per-package part of a UPS rating request from one order box. getRatesPackageType
 * assembles the weight, packaging code, dimensions, additional-handling flag and service options,
 * and hands each option to a private helper that returns null when the option does not apply.
 * Weight and length units come from the box's order. For a SurePost ship type, an order weighing
 * under one pound switches the weight unit to ounces. The wrapped box is reached through self.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.UPSOrder;
import com.selsavio.cordage.upsonline.UPSOrderBox;
import com.selsavio.cordage.upsonline.UPSPackageType;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.upsonline.ws.CODFundsCodeMapping;
import com.selsavio.cordage.upsonline.ws.DeliveryConfirmationMapping;
import com.selsavio.cordage.upsonline.ws.rates.request.AmountType;
import com.selsavio.cordage.upsonline.ws.rates.request.CODType;
import com.selsavio.cordage.upsonline.ws.rates.request.CodeDescriptionType;
import com.selsavio.cordage.upsonline.ws.rates.request.DeliveryConfirmationType;
import com.selsavio.cordage.upsonline.ws.rates.request.DimensionsType;
import com.selsavio.cordage.upsonline.ws.rates.request.InsuredValueType;
import com.selsavio.cordage.upsonline.ws.rates.request.PackageServiceOptionsType;
import com.selsavio.cordage.upsonline.ws.rates.request.PackageType;
import com.selsavio.cordage.upsonline.ws.rates.request.UnitOfMeasurementType;
import com.selsavio.cordage.upsonline.ws.rates.request.VerbalConfirmationType;
import com.selsavio.cordage.upsonline.ws.rates.request.WeightType;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RatesOrderBoxExt extends UPSOrderBox
{
    /**
     * Used only to warn when a box's weight is unset.
     */
    private final Logger log = Logger.getLogger(getClass());

    public RatesOrderBoxExt(OrderBox orderBox)
    {
        super(orderBox);
    }

    /**
     * Builds a fresh PackageType on each call; optional parts such as dimensions or service
     * options may be left null.
     */
    public PackageType getRatesPackageType()
    {
        PackageType packageType = new PackageType();
        WeightType weight = new WeightType();
        UnitOfMeasurementType weightUnit = new UnitOfMeasurementType();

        // Defaults to the order's weight unit; the SurePost check below may replace it.
        DBWeight.Unit weightUnitValue = new UPSOrder(self.getOrder()).getWeightUnits();

        ShipType shipType = CoreOrderService.getModulesShipType(self.getOrder());
        if (shipType instanceof UPSShipType && ((UPSShipType) shipType).isUPSSurePost())
        {
            // The whole order's effective weight decides the unit, not this box's weight, so every
            // box of a 0.8 lb SurePost order is sent in ounces.
            Comparable orderWeight = CoreOrderService.getEffectiveWeight(self.getOrder());
            boolean belowOneLBS = orderWeight.compareTo(DBWeight.of(1.0, DBWeight.Unit.LBS)) < 0;
            if (belowOneLBS)
            {
                weightUnitValue = DBWeight.Unit.OZ;
            }
        }

        // WeightUnit turns the unit into the request code, e.g. OZ becomes "OZS".
        weightUnit.setCode(WeightUnit.getWeightCodeFor(weightUnitValue));
        weight.setUnitOfMeasurement(weightUnit);

        try
        {
            DBWeight effectiveWeight = CoreOrderBoxService.getEffectiveWeight(self);
            // Weights below 0.1 in the chosen unit are raised to 0.1, so the one-decimal value
            // sent is at least 0.1.
            if (effectiveWeight.asDBDecimal(weightUnitValue).compareTo(DBDecimal.of("0.1")) < 0)
            {
                effectiveWeight = DBWeight.of("0.1", weightUnitValue);
            }
            weight.setWeight(effectiveWeight.toStringWithDecimals(weightUnitValue, 1));
        }
        catch (DBUnsetException e)
        {
            // An unset weight does not abort the request; the weight element keeps its unit but
            // gets no value.
            log.warn("Weight for " + self.toLongString() + " is not set");
        }

        packageType.setPackageWeight(weight);
        CodeDescriptionType packagingType = new CodeDescriptionType();
        // The module's packaging type is looked up by its name in UPSPackageType, and that entry's
        // code is sent.
        packagingType.setCode(UPSPackageType.getByName(UPSOnlineShipModule.instance().getShippingPackageType(self).toString(null)).code);
        // Null when the box has no dimensions.
        packageType.setDimensions(getPackageDimensions());
        packageType.setPackagingType(packagingType);
        if (hasAdditionalHandling())
        {
            // no sense to add the element if the flag is false
            packageType.setAdditionalHandling("");
        }
        packageType.setPackageServiceOptions(getPackageServiceOptions());
        return packageType;
    }

    /**
     * Each helper may return null, which leaves that option unset.
     */
    private PackageServiceOptionsType getPackageServiceOptions()
    {
        PackageServiceOptionsType packageOptions = new PackageServiceOptionsType();
        packageOptions.setCOD(getCODType());
        packageOptions.setDeliveryConfirmation(getDeliveryConfirmation());
        packageOptions.setInsuredValue(getInsuredValueType());
        packageOptions.setVerbalConfirmation(getVerbalConfirmationType());
        return packageOptions;
    }

    @Nullable
    private DeliveryConfirmationType getDeliveryConfirmation()
    {
        DeliveryConfirmationType deliveryConfirmation = new DeliveryConfirmationType();
        // The box's confirmation type is looked up in DeliveryConfirmationMapping; types with no
        // entry send no delivery confirmation.
        String code = DeliveryConfirmationMapping.map.get(self.getShipOptions().getConfirmationType());
        if (code == null)
        {
            return null;
        }
        deliveryConfirmation.setDCISType(code);
        return deliveryConfirmation;
    }

    private CODType getCODType()
    {
        // An unset COD flag counts as false, so no COD element is built.
        if (self.getShipOptions().getCod().booleanValue(false))
        {
            CODType cod = new CODType();
            cod.setCODCode("3");
            AmountType amount = new AmountType();
            // Currency and amount both come from the box's COD amount.
            amount.setCurrencyCode(self.getShipOptions().getCodAmount().getCurrency());
            amount.setMonetaryValue(self.getShipOptions().getCodAmount().getAmountString());
            cod.setCODAmount(amount);
            // The funds code comes from CODFundsCodeMapping and is null when the acceptable
            // payment has no entry.
            cod.setCODFundsCode(CODFundsCodeMapping.map.get(self.getShipOptions().getCodAcceptablePayment()));
            return cod;
        }

        return null;
    }

    private VerbalConfirmationType getVerbalConfirmationType()
    {
        // Uses the effective name and phone number, which come from the inherited UPSOrderBox
        // helpers.
        if (hasVerbalConfirmation())
        {
            VerbalConfirmationType v = new VerbalConfirmationType();
            v.setName(getEffectiveVerbalConfirmationName().toString());
            v.setPhoneNumber(getEffectiveVerbalConfirmationPhoneNumber().toString());
            return v;
        }
        return null;
    }

    private InsuredValueType getInsuredValueType()
    {
        // Without UPS insurance the insured value is omitted.
        if (!hasUPSInsurance())
        {
            return null;
        }
        InsuredValueType insuredValueType = new InsuredValueType();
        // The box's effective insured value supplies both the currency and the amount string.
        insuredValueType.setCurrencyCode(CoreOrderBoxService.getEffectiveInsuredValue(self).getCurrency());
        insuredValueType.setMonetaryValue(CoreOrderBoxService.getEffectiveInsuredValue(self).getAmountString());
        return insuredValueType;
    }

    private DimensionsType getPackageDimensions()
    {
        if (!hasDimensions())
        {
            return null;
        }

        DimensionsType dimensions = new DimensionsType();

        // these lengths must have the same units
        DBLength.Unit lengthUnits = new UPSOrder(self.getOrder()).getLengthUnits();

        UnitOfMeasurementType lengthUnitsTag = new UnitOfMeasurementType();
        // The code sent is the unit's enum name, and the description is the unit's own
        // description.
        lengthUnitsTag.setCode(lengthUnits.name());
        lengthUnitsTag.setDescription(lengthUnits.getDescription());
        dimensions.setUnitOfMeasurement(lengthUnitsTag);

        dimensions.setLength(getLength().toStringWithDecimals(lengthUnits, ""));
        dimensions.setWidth(getWidth().toStringWithDecimals(lengthUnits, ""));
        dimensions.setHeight(getHeight().toStringWithDecimals(lengthUnits, ""));

        return dimensions;
    }

}
