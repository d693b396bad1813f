/*
 * Builds the shipment part of a UPS rating request from an order. toShipment fills in the shipper,
 * ship-to and ship-from parties, adds one package per box through RatesOrderBoxExt, and attaches
 * the shipment service options. Negotiated rates are requested only when a shipper number is
 * present and the feature is enabled. For SurePost ship types it also sets the service code,
 * choosing the below-one-pound SurePost code when the order weighs under 1 lb, the same threshold
 * the box code uses to switch to ounces. getAddress converts the address for all three parties.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.upsonline.UPSOrder;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.upsonline.ws.rates.request.AddressType;
import com.selsavio.cordage.upsonline.ws.rates.request.CodeDescriptionType;
import com.selsavio.cordage.upsonline.ws.rates.request.OnCallAirType;
import com.selsavio.cordage.upsonline.ws.rates.request.RateInformationType;
import com.selsavio.cordage.upsonline.ws.rates.request.ScheduleType;
import com.selsavio.cordage.upsonline.ws.rates.request.ShipFromType;
import com.selsavio.cordage.upsonline.ws.rates.request.ShipToType;
import com.selsavio.cordage.upsonline.ws.rates.request.ShipmentServiceOptionsType;
import com.selsavio.cordage.upsonline.ws.rates.request.ShipmentType;
import com.selsavio.cordage.upsonline.ws.rates.request.ShipperType;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RatesOrderExt extends UPSOrder
{
    private final Logger log = Logger.getLogger(getClass());

    public RatesOrderExt(Order order)
    {
        super(order);
    }

    /**
     * shipperAddress becomes the ship-from party, while the shipper element uses the order's
     * effective from-address.
     */
    public ShipmentType toShipment(OrderAddress shipperAddress, String shipperNumber, boolean isNegotiatedRateEnabled)
    {
        ShipmentType shipment = new ShipmentType();
        shipment.setShipper(getShipper(getOrder().getEffectiveFromAddress(), shipperNumber));
        shipment.setShipTo(createShipTo());
        shipment.setShipFrom(createShipFrom(shipperAddress));

        // Packages follow the order in which getBoxes returns the boxes; each box is wrapped to
        // build its own package element.
        for (OrderBox box : getOrder().getBoxes())
        {
            shipment.getPackage().add(new RatesOrderBoxExt(box).getRatesPackageType());
        }
        shipment.setShipmentServiceOptions(getShipmentServiceOptions());
        // Both conditions must hold: an empty shipper number means no negotiated rates, even when
        // they are enabled.
        if (DBString.of(shipperNumber).isNotEmpty() && isNegotiatedRateEnabled)
        {
            setNegotiatedRates(shipment);
        }

        ShipType shipType = CoreOrderService.getModulesShipType(getOrder());
        // For non-SurePost ship types no service element is set here.
        if (shipType instanceof UPSShipType && ((UPSShipType) shipType).isUPSSurePost())
        {
            CodeDescriptionType code = new CodeDescriptionType();

            String surePostCode = ((UPSShipType) shipType).getCode();

            Comparable orderWeight = CoreOrderService.getEffectiveWeight(getOrder());
            // Uses the same 1 lb threshold as the box weight unit, so a 0.5 lb order gets the
            // below-one-pound code and its packages are weighed in ounces.
            boolean belowOneLBS = orderWeight.compareTo(DBWeight.of("1 lbs")) < 0;
            if (belowOneLBS)
            {
                surePostCode = UPSShipType.UPS_SUREPOST_BELOW_1LBS.getCode();
            }
            code.setCode(surePostCode);
            shipment.setService(code);
        }

        return shipment;
    }

    private void setNegotiatedRates(ShipmentType shipment)
    {
        RateInformationType rateInformationType = new RateInformationType();
        rateInformationType.setNegotiatedRatesIndicator(""); //empty string is for 'true'
        shipment.setRateInformation(rateInformationType);
    }

    private ShipmentServiceOptionsType getShipmentServiceOptions()
    {
        ShipmentServiceOptionsType o = new ShipmentServiceOptionsType();
        // Options here are flags: setting an empty string makes the element present, and an unset
        // one leaves it out.
        if (getEffectiveSaturdayDelivery())
        {
            o.setSaturdayDelivery("");
        }
        // Saturday pickup is flagged only when the order is on-call air and the pickup falls on a
        // Saturday.
        if (isOnCallAir().booleanValue(false) && isPickupSaturday())
        {
            o.setSaturdayPickup("");
        }
        o.setOnCallAir(getOnCallAirType());
        return o;
    }

    @Nullable
    private OnCallAirType getOnCallAirType()
    {
        // An unset on-call-air flag counts as false, so no on-call element is sent.
        if (!isOnCallAir().booleanValue(false))
        {
            return null;
        }
        OnCallAirType t = new OnCallAirType();
        ScheduleType s = new ScheduleType();
        s.setMethod("01");
        // isPickupToday chooses between the two pickup day codes.
        s.setPickupDay(isPickupToday() ? "01" : "02");
        t.setSchedule(s);

        return t;
    }

    private ShipFromType createShipFrom(OrderAddress fromAddress)
    {
        ShipFromType shipFrom = new ShipFromType();
        shipFrom.setAddress(getAddress(fromAddress));
        // The company name is taken with null as the fallback value.
        shipFrom.setCompanyName(fromAddress.getCompany().toString(null));
        return shipFrom;
    }

    private ShipToType createShipTo()
    {
        ShipToType shipTo = new ShipToType();
        shipTo.setCompanyName(getOrder().getShippingAddress().getCompany().toString(null));
        shipTo.setAddress(getAddress(getOrder().getShippingAddress()));
        return shipTo;
    }

    private ShipperType getShipper(OrderAddress shipperAddress, String shipperNumber)
    {
        ShipperType shipper = new ShipperType();
        shipper.setAddress(getAddress(shipperAddress));
        // The name comes from getFromAddress, while the address above comes from
        // getEffectiveFromAddress.
        shipper.setName(getOrder().getFromAddress().getName().toString(null));
        shipper.setShipperNumber(shipperNumber);

        return shipper;
    }

    private AddressType getAddress(OrderAddress sourceAddress)
    {
        AddressType address = new AddressType();
        address.setAddressLine1(sourceAddress.getAddress1().toString(null));
        address.setCity(sourceAddress.getCity().toString(null));
        // The country is sent as its ISO identifier, found through OrderAddressService.
        address.setCountryCode(OrderAddressService.getCountry(sourceAddress).getIsoIdentifier());
        address.setPostalCode(sourceAddress.getZip().toString(null));
        address.setStateProvinceCode(OrderAddressService.getStateAbbreviated(sourceAddress).toString(null));
        // The residential indicator is set only when effective residential is true; otherwise it
        // is left out.
        if (OrderAddressService.getEffectiveResidential(sourceAddress).booleanValue(false))
        {
            address.setResidentialAddressIndicator("true");
        }
        return address;
    }
}
