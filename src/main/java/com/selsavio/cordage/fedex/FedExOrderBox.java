/*
 * Wraps a single OrderBox and exposes FedEx-specific per-box settings, most kept as string custom
 * properties on the box under fixed keys and converted to Boolean, DBString, DBDecimal, DBBoolean
 * or enum values on the way in and out. Static FieldDescription factories bind display names and
 * property names to these getters and setters. They do so either through inline ValueAccessor
 * classes that wrap the target box in a fresh FedExOrderBox on every call, or through the shared
 * toFedExOrderBox transformer. Some values are derived rather than stored, from the order's
 * effective ship via, the module's ship type, the shipping address and the FedEx account defaults.
 * Apart from the box reference, each instance only has accessors bound to constant keys, so any
 * number of wrappers around one box read and write the same data.
 */
package com.selsavio.cordage.fedex;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.lcos.LargeCustomObjectLink;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.criteria.PropertyValuesNotEqual;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.EffectiveValueFreezer;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.TaxIdType;
import com.selsavio.orders.ValueAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FedExOrderBox {

	/**
	 * Custom-property keys on the box; renaming any of them would stop values already saved under
	 * the old key from being read.
	 */
	private static final String SIGNATURE_RELEASE_NUMBER = "FEDEX_SIGNATURE_RELEASE_NUMBER";
	private static final String DRY_ICE_WEIGHT = "FEDEX_DRY_ICE_WEIGHT";
	
	private static final String ANCILLARY_ENDORSEMENT_SERVICE = "ANCILLARY_ENDORSEMENT_SERVICE";
	private static final String SMARTPOST_PICKUP_CARRIER = "SMARTPOST_PICKUP_CARRIER";
	
	private static final String FEDEX_PRIORITY_ALERT = "FEDEX_PRIORITY_ALERT";
	private static final String FEDEX_PRIORITY_ALERT_PLUS = "FEDEX_PRIORITY_ALERT_PLUS";
	private static final String FEDEX_PRIORITY_ALERT_DETAIL = "FEDEX_PRIORITY_ALERT_DETAIL";
	
	private static final String FEDEX_ONE_RATE = "FEDEX_ONE_RATE";
	private static final String FEDEX_NON_STANDARD_CONTAINER = "NON_STANDARD_CONTAINER";
	
	/**
	 * These four keys serve both as custom-property names for the document data accessors below
	 * and as names for the large-object links.
	 */
	private static final String COMMERCIAL_INVOICE_DATA = "COMMERCIAL_INVOICE_DATA";
	private static final String CERTIFICATE_OF_ORIGIN_DATA = "CERTIFICATE_OF_ORIGIN_DATA";
	private static final String NAFTA_DATA = "NAFTA_DATA";
	private static final String SED_DATA = "SED_DATA";
	
	/**
	 * Each link is named by the same key as its document-data property and takes identical
	 * remaining arguments; CERTIFICATE_OF_ORIGIN_DATA has a property accessor but no link here.
	 */
	public static final LargeCustomObjectLink COMMERCIAL_INVOICE_DATA_LCOS = new LargeCustomObjectLink(COMMERCIAL_INVOICE_DATA,
			"labels", "shipdoc", "pdf", true);
	public static final LargeCustomObjectLink NAFTA_DATA_LCOS = new LargeCustomObjectLink(NAFTA_DATA,
			"labels", "shipdoc", "pdf", true);
	public static final LargeCustomObjectLink SED_DATA_LCOS = new LargeCustomObjectLink(SED_DATA,
			"labels", "shipdoc", "pdf", true);
	
	/**
	 * Accessors bound to fixed custom keys that convert the stored string to the given type on
	 * read and back to a string on write.
	 */
	private final PropertyAccessor<Boolean> priorityAlertProperty = new CustomPropertyAccessor(FEDEX_PRIORITY_ALERT).withConversionTo(Boolean.class);
	private final PropertyAccessor<Boolean> priorityAlertPlusProperty = new CustomPropertyAccessor(FEDEX_PRIORITY_ALERT_PLUS).withConversionTo(Boolean.class);
	private final PropertyAccessor<DBString> priorityAlertDetailProperty = new CustomPropertyAccessor(FEDEX_PRIORITY_ALERT_DETAIL).withConversionTo(DBString.class); 
	private final PropertyAccessor<DBBoolean> fedexOneRate = new CustomPropertyAccessor(FEDEX_ONE_RATE).withConversionTo(DBBoolean.class);
	private final PropertyAccessor<DBBoolean> fedexNonStandardContainer = new CustomPropertyAccessor(FEDEX_NON_STANDARD_CONTAINER).withConversionTo(DBBoolean.class);
	
	/**
	 * Plain string accessors with no conversion; cleanupFieldsAfterVoid clears all four by writing
	 * null.
	 */
	private final PropertyAccessor<String> commercialInvoiceData = new CustomPropertyAccessor(COMMERCIAL_INVOICE_DATA);
	private final PropertyAccessor<String> certificateOfOriginData = new CustomPropertyAccessor(CERTIFICATE_OF_ORIGIN_DATA);
	private final PropertyAccessor<String> naftaData = new CustomPropertyAccessor(NAFTA_DATA);
	private final PropertyAccessor<String> sedData = new CustomPropertyAccessor(SED_DATA);
	
	/**
	 * The only data holder: every getter and setter reads or writes this box's custom map, its
	 * ship options, or its order.
	 */
	private final OrderBox box;

    public FedExOrderBox(OrderBox orderBox)
    {
        this.box=orderBox;
    }
    
    public OrderBox getBox(){
    	return this.box;
    }
    
	@NotNull
	public DBString getSignatureReleaseNumber() {
		// Wraps the raw custom string with DBString.of and applies no other conversion.
		return DBString.of(box.getCustom(SIGNATURE_RELEASE_NUMBER));
	}

	public void setSignatureReleaseNumber(@NotNull DBString signatureReleaseNumber) {
		// Writes the value's text, passing null as the fallback argument to toString.
		box.setCustom(SIGNATURE_RELEASE_NUMBER, signatureReleaseNumber.toString(null));
	}
	
	/**
	 * Reads the raw ship-options confirmation type, not this class's getConfirmationType. For a
	 * SmartPost box whose stored option is SIGNATURE_REQUIRED, it returns true even though
	 * getConfirmationType reports DISABLED or NO_SIGNATURE_REQUIRED.
	 */
	public boolean isSignatureReleaseNumberEnabled(){
		return box.getShipOptions().getConfirmationType() == DeliveryConfirmationType.SIGNATURE_REQUIRED
				|| box.getShipOptions().getConfirmationType() == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED;
	}
	
    /**
     * Both the value accessor and the enabled predicate wrap the target box in a new FedExOrderBox
     * per call. The field is enabled only when the stored confirmation type asks for a signature
     * or an adult signature.
     */
    public static FieldDescription<OrderBox, DBString> getSignatureReleaseNumberFieldDescription() {
    	return FieldDescription.builder().setDisplayName("Signature Release Number")
    			.setProperty("signatureReleaseNumber", DBString.class, new ValueAccessor<DBString, OrderBox>() {
    				public void setValue(@NotNull OrderBox target, @NotNull DBString value) {
    					new FedExOrderBox(target).setSignatureReleaseNumber(value);
    				}
    				@Nullable
    				public DBString getValue(@NotNull OrderBox target) {
    					return new FedExOrderBox(target).getSignatureReleaseNumber();
    				}
    			})
    			.setEnabled( new Predicate<OrderBox>() {
    				public boolean apply(@NotNull OrderBox box){
    					return new FedExOrderBox(box).isSignatureReleaseNumberEnabled();
    				}
    			})
    			.build();
    }

    public DBDecimal getDryIceWeight(){
    	return DBDecimal.of(box.getCustom(DRY_ICE_WEIGHT));
    }
    public void setDryIceWeight(DBDecimal dryIceWeight){
    	box.setCustom(DRY_ICE_WEIGHT, dryIceWeight.toString(null));
    }
    /**
     * The property name "dryIceWeight" is bound through toFedExOrderBox, so it pairs with
     * getDryIceWeight and setDryIceWeight on the wrapper. No enabled predicate is set here.
     */
    public static FieldDescription getDryIceWeightFieldDescription(){
    	 return FieldDescription.builder()
 		.setDisplayName("Dry Ice Weight")
 		.setProperty("dryIceWeight", DBDecimal.class, toFedExOrderBox)
 		.build();
    }
    /**
     * Uses a case-insensitive comparison of the effective ship via text. An unset ship via becomes
     * "" via toString(""), so it never matches.
     */
    public boolean isFedExSmartPost(){
    	return CoreOrderService.getEffectiveShipVia(box.getOrder()).toString("").equalsIgnoreCase("FedEx SmartPost");
    }
    
	@Nullable
	public SmartPostAncillaryEndorsement getEffectiveAncillaryEndorsement() {
		SmartPostAncillaryEndorsement ancillaryEndorsement = getAncillaryEndorsement();
		if (ancillaryEndorsement == null) {
			ShipHandlerProvider.getInstance().getShipHandler();
			ShippingModule shippingModule = CoreShipHandler.getShippingModuleForOrder(this.box.getOrder());
			if (shippingModule instanceof FedExShipModule) {
				return ((FedExShipModule) shippingModule).getFedExAccount().getSmartPostAncillaryEndorsement();
			}
		}
		return ancillaryEndorsement;
	}

	@Nullable
	public SmartPostAncillaryEndorsement getAncillaryEndorsement() {
		// The stored text is the enum constant's name(), as written by setAncillaryEndorsement,
		// and CoreUtil.match is given null as its default. An absent or unrecognised stored code
		// therefore comes back as null.
		String code = box.getCustom(ANCILLARY_ENDORSEMENT_SERVICE);
		return CoreUtil.match(SmartPostAncillaryEndorsement.class, code, null);
	}

	public void setAncillaryEndorsement(@Nullable SmartPostAncillaryEndorsement ae) {
		// Passing null removes the endorsement by writing null under the key, which makes
		// getEffectiveAncillaryEndorsement fall back to the account default.
		box.setCustom(ANCILLARY_ENDORSEMENT_SERVICE, ae != null ? ae.name() : null);
	}
	    
	/**
	 * Offers every SmartPostAncillaryEndorsement constant as an option. The field is enabled only
	 * when the order's effective ship via is FedEx SmartPost, per isFedExSmartPost.
	 */
	public static FieldDescription getSmartPostAncillaryEndorsementFieldDescription() {
		return FieldDescription.builder().setDisplayName("Ancillary Endorsement")
			.setProperty("ancillaryEndorsement", SmartPostAncillaryEndorsement.class, new ValueAccessor<SmartPostAncillaryEndorsement, OrderBox>() {
				public void setValue(@NotNull OrderBox target, @Nullable SmartPostAncillaryEndorsement value) {
					new FedExOrderBox(target).setAncillaryEndorsement(value);
				}
				@Nullable
				public SmartPostAncillaryEndorsement getValue(@NotNull OrderBox target) {
					return new FedExOrderBox(target).getAncillaryEndorsement();
				}
			}).setOptions(SmartPostAncillaryEndorsement.values(), null, false)
			.setEnabled( new Predicate<OrderBox>() {
				public boolean apply(@NotNull OrderBox box){
					return new FedExOrderBox(box).isFedExSmartPost();
				}
			})
			.build();
		}
	    
	public DBString getSmartPostPickupCarrier() {
		return DBString.of(box.getCustom(SMARTPOST_PICKUP_CARRIER));
	}

	public void setSmartPostPickupCarrier(DBString pickupCarrier) {
		box.setCustom(SMARTPOST_PICKUP_CARRIER, pickupCarrier.toString(null));
	}

    /**
     * The enabled predicate returns false for every box, so this field is never enabled through
     * this description, although the accessor still supports reading and writing.
     */
    public static FieldDescription getSmartPostPickupCarrierFieldDescription() {
    	return FieldDescription.builder().setDisplayName("Pickup Carrier")
    			.setProperty("smartPostPickupCarrier", DBString.class, new ValueAccessor<DBString, OrderBox>() {
    				public void setValue(@NotNull OrderBox box, @NotNull DBString value) {
    					new FedExOrderBox(box).setSmartPostPickupCarrier(value);
    				}

					@Nullable
    				public DBString getValue(@NotNull OrderBox box) {
    					return new FedExOrderBox(box).getSmartPostPickupCarrier();
    				}
    			})
    			.setEnabled(new Predicate<OrderBox>() {
    				public boolean apply(@Nullable OrderBox box){
    					return false;
    				}
    			})
    			.build();
    }
    
    /**
     * Adapts an OrderBox into a FedExOrderBox so that field descriptions and freezers can resolve
     * named properties on the wrapper. Null maps to null, and any non-OrderBox argument fails the
     * cast with ClassCastException.
     */
    public static Transformer toFedExOrderBox = new Transformer(){

		@Override
		public Object transform(Object o) {
			if( o == null){
				return null;
			}
			return new FedExOrderBox((OrderBox) o);
		}
    	
    };
    
    /**
     * Tracking id state lives under the custom key "TRACKID" on this box; each call builds a new
     * TrackingId view over it.
     */
    public TrackingId getTrackingId(){
    	return new TrackingId(this.box, "TRACKID");
    }

    /**
     * Clears everything tied to a printed label: tracking id, the "_FEDEX_LABEL" custom value, and
     * all four document-data properties. Building new wrappers here has the same effect as calling
     * the setters on this instance, since all of them write to the same box.
     */
    public void cleanupFieldsAfterVoid()
    {
        getTrackingId().cleanup();
        this.box.setCustom("_FEDEX_LABEL", null);
        new FedExOrderBox(this.box).setCommercialInvoiceData(null);
        new FedExOrderBox(this.box).setCertificateOfOriginData(null);
        new FedExOrderBox(this.box).setSedData(null);
        new FedExOrderBox(this.box).setNaftaData(null);
    }
    
    /**
     * Writes the raw ship-options value. For SmartPost orders getConfirmationType ignores what is
     * stored here.
     */
    public void setConfirmationType(DeliveryConfirmationType dt){
    	box.getShipOptions().setConfirmationType( dt );
    }
    
    /**
     * For an exact DBString match on "FedEx SmartPost", the stored option is overridden.
     * ParcelSelect ship type yields NO_SIGNATURE_REQUIRED and any other SmartPost type yields
     * DISABLED. All other ship vias return the stored ship-options value unchanged.
     */
    public DeliveryConfirmationType getConfirmationType(){
    	if( CoreOrderService.getEffectiveShipVia(box.getOrder()).equals(DBString.of("FedEx SmartPost")) ){
    		if( CoreOrderService.getModulesShipType(box.getOrder()).equals(FedExSmartPostShipType.ParcelSelect))
    			return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
    		else
    			return DeliveryConfirmationType.DISABLED;
    	}
    	
    	return box.getShipOptions().getConfirmationType();
    }
    
    /**
     * Chooses the option list by exact effective ship via: "FedEx" gives the full express list,
     * "FedEx SmartPost" gives a single entry, and anything else, including unset, gives an empty
     * array.
     */
    public Object[] getConfirmationTypeOptions(){
    	if( CoreOrderService.getEffectiveShipVia(box.getOrder()).equals(DBString.of("FedEx"))){
    		return getFedExDCTypes();
    	}else if( CoreOrderService.getEffectiveShipVia(box.getOrder()).equals(DBString.of("FedEx SmartPost"))){
    		return getFedExSmartPostDCTypes();
    	}
    	return new Object[0];
    }
    
    /**
     * Always returns exactly one option, matching the value getConfirmationType forces for
     * SmartPost, so the choice and the displayed value agree.
     */
    private Object[] getFedExSmartPostDCTypes() {
    	List<Object> targetOptions = new ArrayList<Object>();
        if( CoreOrderService.getModulesShipType( box.getOrder()).equals( FedExSmartPostShipType.ParcelSelect ) ){
            targetOptions.add(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
        }else{
            targetOptions.add(DeliveryConfirmationType.DISABLED);
        }
        return targetOptions.toArray();
	}

	/**
	 * Starts from the four common types, in order, and appends INDIRECT_SIGNATURE_REQUIRED only
	 * when the shipping address is effectively residential. For example, a residential address
	 * gives five options and a commercial one gives four.
	 */
	private Object[] getFedExDCTypes() {
    	List<Object> targetOptions = new ArrayList<Object>();
    	
    	List<Object> usual = Arrays.asList(new Object[]{DeliveryConfirmationType.DISABLED, DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
                DeliveryConfirmationType.SIGNATURE_REQUIRED, DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED} );
        targetOptions.addAll( usual );
        boolean indirectAvailable = OrderAddressService.getEffectiveResidential( box.getOrder().getShippingAddress()).isTrue();
        if( indirectAvailable ){
            targetOptions.add( DeliveryConfirmationType.INDIRECT_SIGNATURE_REQUIRED );
        }
		return targetOptions.toArray();
	}
        
    /**
     * "confirmationType" resolves through the transformer to getConfirmationType and
     * setConfirmationType on the wrapper. The nature override ties the field to the ship-options
     * value that the setter writes.
     */
    @SuppressWarnings("unchecked")
	public static FieldDescription getDeliveryConfirmationFieldDescription() {
        return FieldDescription.builder()
                .setProperty("confirmationType", DeliveryConfirmationType.class, FedExOrderBox.toFedExOrderBox)
                .setNatureOverride("OrderBoxShipOptions.confirmationType")
                .setDisplayName("Delivery Confirmation")
                .setOptionsUsingProperty( DeliveryConfirmationType.NOT_SET, false )
                .build();
    }
    
    /**
     * Requires both a non-zero effective insured value and an insurance type whose text is exactly
     * "FedEx Insurance", compared case-sensitively. An unset type turns into null text and yields
     * false.
     */
    public boolean isFedExInsurance(){
    	return CoreOrderBoxService.getEffectiveInsuredValue(this.box).isNonZero()
				&& "FedEx Insurance".equals(CoreOrderBoxService.getEffectiveInsuranceType(this.box).toString(null));
    }
    
    /**
     * Reads the raw string with Boolean.parseBoolean, so only "true" in any letter case gives
     * true, while null or any other text gives false. It never returns null, and it bypasses
     * priorityAlertProperty, which only the setter uses.
     */
    public Boolean getPriorityAlert(){
    	return Boolean.parseBoolean( box.getCustom(FEDEX_PRIORITY_ALERT));
    }
    
    public void setPriorityAlert(Boolean priorityAlert){
    	this.priorityAlertProperty.setValue(box, priorityAlert);
    }
    
    public static FieldDescription getPriorityAlertFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("FedEx Priority Alert®")
                .setProperty("priorityAlert", Boolean.class, FedExOrderBox.toFedExOrderBox)
                .setToolTip("FedEx Priority Alert comes with a promise of proactive monitoring and 24-hour connectivity so you "+
            "know where your shipment is every step of the way. Dedicated support from FedEx means security for you when it matters most.")
                .build();
    }
    
    /**
     * Unboxes the accessor's converted value, so it relies on the conversion producing a non-null
     * Boolean.
     */
    public boolean isPriorityAlertPlus(){
    	return this.priorityAlertPlusProperty.getValue(box).booleanValue();
    }
    
    public void setPriorityAlertPlus(boolean priorityAlert){
    	this.priorityAlertPlusProperty.setValue(box, priorityAlert);
    }
    
    @NotNull
    public static FieldDescription getPriorityAlertPlusFieldDescription() {
    	return FieldDescription.builder()
    			.setDisplayName("FedEx Priority Alert® Plus")
    			.setProperty("priorityAlertPlus", Boolean.class, new ValueAccessor<Boolean, OrderBox>() {
    				public void setValue(@NotNull OrderBox box, @NotNull Boolean value) {
    					new FedExOrderBox(box).setPriorityAlertPlus(value);
    				}
    				@Nullable
    				public Boolean getValue(@NotNull OrderBox box) {
    					return new FedExOrderBox(box).isPriorityAlertPlus();
    				}
    			} )
    			.setEnabled( new Predicate<OrderBox>() {
    				public boolean apply(@NotNull OrderBox box){
    					return new FedExOrderBox(box).getPriorityAlert();
    				}
    			} )
    			.setToolTip("FedEx Priority Alert Plus comes with an even higher guarantee — proactive defense. " +
    					"In the unlikely case of a delay, your critical, temperature-sensitive shipment (typically healthcare-related) "+
    					"will get the necessary intervention, such as dry ice replenishment, gel pack reconditioning and access to cold storage. "+
    					"FedEx understands the on-time delivery of critical shipments can save lives. "+
    					"We offer added assurance that your urgent package will be closely watched from the time of departure until it's safely delivered.")
    			.build();
    }
    
    public DBString getPriorityAlertDetail(){
    	return priorityAlertDetailProperty.getValue(box);
    }
    
    public void setPriorityAlertDetail(DBString priorityAlertDetail){
    	priorityAlertDetailProperty.setValue(box, priorityAlertDetail);
    }
    
    public static FieldDescription getPriorityAlertDetailFieldDescription() {
    	return FieldDescription.builder()
    			.setDisplayName("FedEx Priority Alert® Detail")
    			.setProperty("priorityAlertDetail", DBString.class, FedExOrderBox.toFedExOrderBox)
    			.setToolTip("Specify Priority Alert Detail Contents, e.g.: \n"+
                        "- Dry Ice Replenishment\n"+
                        "- Gel Pack Replacement\n"+
                        "- Cold Storage.")
    			.build();
    }
    
    /**
     * Returns a new view over this wrapper on every call; the premium's data lives wherever
     * FedExHomeDeliveryPremium reads it, reached through this box.
     */
    public FedExHomeDeliveryPremium getHomeDeliveryPremium(){
    	return new FedExHomeDeliveryPremium(this);
    }
    
    @SuppressWarnings("unchecked")
	public static FieldDescription getHomeDeliveryPremiumFieldDescription() {
    	// Reuses the premium's own description but rebinds the property through toFedExOrderBox,
    	// so the field can be edited from an OrderBox.
    	return FedExHomeDeliveryPremium.getFieldDescription().copy().setProperty("homeDeliveryPremium", 
    			FedExHomeDeliveryPremium.class, FedExOrderBox.toFedExOrderBox).build();
    }
    
    /**
     * COD recipient data is read through a FedExOrder built from the box's order only. Every box
     * of the same order therefore sees the same address, tax id and tax id type.
     */
    public OrderAddress getCodRecipientAddress(){
    	FedExOrder fedExOrder = new FedExOrder(box.getOrder());
    	return fedExOrder.getCodRecipientAddress();
    }
    
    @SuppressWarnings("unchecked")
	public static FieldDescription getCODRecipientOrderAddressFieldDescription(){
    	// Copies the order-level description and rebinds it to this wrapper's property, which
    	// delegates back to the order.
    	return FedExOrder.getCODRecipientOrderAddressFieldDescription().copy()
    			.setProperty("codRecipientAddress", OrderAddress.class, toFedExOrderBox).build();
    }
    
    public DBString getCodRecipientTaxId(){
    	return  new FedExOrder(box.getOrder()).getCodRecipientTaxId();
    }
    
    public void setCodRecipientTaxId( DBString aCodRecipientTaxId ){
        new FedExOrder(box.getOrder()).setCodRecipientTaxId( aCodRecipientTaxId );
    }
    
    @SuppressWarnings("unchecked")
	public static FieldDescription getCodRecipientTaxIdFieldDescription(){
    	return FedExOrder.getCodRecipientTaxIdFieldDescription().copy()
    			.setProperty("codRecipientTaxId", DBString.class, toFedExOrderBox).build();
    }
    
    public TaxIdType getCodRecipientTaxIdType(){
    	return  new FedExOrder(box.getOrder()).getCodRecipientTaxIdType();
    }
    
    public void setCodRecipientTaxIdType( TaxIdType taxIdType ){
        new FedExOrder(box.getOrder()).setCodRecipientTaxIdType( taxIdType );
    }
    
    @SuppressWarnings("unchecked")
	public static FieldDescription getCodRecipientTaxIdTypeFieldDescription(){
    	return FedExOrder.getCodRecipientTaxIdTypeFieldDescription().copy()
    			.setProperty("codRecipientTaxIdType", TaxIdType.class, toFedExOrderBox).build();
    }
    
    /**
     * Raw stored choice, which may be unset; getEffectiveOneRate applies availability and the
     * account default on top of it.
     */
    public DBBoolean getOneRate(){
		return this.fedexOneRate.getValue(box);
	}
    
    public void setOneRate(DBBoolean b){
    	this.fedexOneRate.setValue(box, b);
    }
    
    /**
     * The checks short-circuit left to right, and the package type is fetched twice: it must not
     * equal YOUR_PACKAGING ignoring case and must be one of the STANDARD package types.
     */
    public boolean isOneRateAvailable(){
		// One Rate: US domestic shipments with selected express services in standard FedEx packaging only.
		return CoreOrderService.isDomestic( box.getOrder()) &&
		OrderAddressService.getCountry( box.getOrder().getEffectiveFromAddress()).isUS() &&
		ImmutableList.of(FedExShipType.FIRST_OVERNIGHT, FedExShipType.PRIORITY_OVERNIGHT, FedExShipType.STANDARD_OVERNIGHT,
				FedExShipType.FEDEX_2_DAY, FedExShipType.FEDEX_2_DAY_AM, FedExShipType.FEDEX_EXPRESS_SAVER).
			contains( CoreOrderService.getModulesShipType( box.getOrder())) &&
		!CoreOrderBoxService.getEffectivePackageType(box).equalsIgnoreCase( DBString.of( FedExPackageType.YOUR_PACKAGING.toString())) &&
		CoreOrderBoxService.getEffectivePackageType(box).equalsOneOf( CoreUtil.toString(FedExPackageType.STANDARD) );		
	}
    
    /**
     * A set stored value wins; otherwise the FedEx account default applies, or UNSET when there is
     * no shipping module.
     */
    public DBBoolean getEffectiveOneRateChecked(){
    	return getOneRate().isSet() ? getOneRate() : getDefaultOneRate();
    }
    
    /**
     * Unavailability overrides everything. For example, a stored TRUE on an order whose ship type
     * is outside the One Rate list still yields FALSE.
     */
    public DBBoolean getEffectiveOneRate(){
        return isOneRateAvailable() ? getEffectiveOneRateChecked() : DBBoolean.FALSE;
    }
    
    private DBBoolean getDefaultOneRate() {
    	// Casts without checking, so it assumes the order's module is a FedExShipModule; only a
    	// null module is handled, by returning UNSET.
    	FedExShipModule fedexModule = (FedExShipModule) CoreOrderService.getShippingModule( box.getOrder() );
    	if( fedexModule ==  null )
    		return DBBoolean.UNSET;
    	
    	return fedexModule.getFedExAccount().getDefaultOneRate();
    }
    
    /**
     * Writing the effective value stores it as the raw choice, which then takes precedence over
     * the account default while One Rate is available.
     */
    public void setEffectiveOneRate(DBBoolean b){
    	setOneRate(b);
    }
    
    @SuppressWarnings("unchecked")
    public static FieldDescription getFedExOneRateFieldDescription() {
	        return FieldDescription.builder()
	                .setDisplayName("One Rate")
	                .setProperty("oneRate", DBBoolean.class, toFedExOrderBox)
	                .withEffectiveProperty()
	                .build();
	    }
    
	@SuppressWarnings("unchecked")
	public static Order.Freezer getFedExOneRateFreezer(){
		return new EffectiveValueFreezer( 
				new GeneralPropertyAccessor( "oneRate", DBBoolean.class, toFedExOrderBox),
	            new GeneralPropertyAccessor("effectiveOneRate", DBBoolean.class, toFedExOrderBox),
				new CustomPropertyAccessor("_FR_"+FEDEX_ONE_RATE),
	            new CustomPropertyAccessor("_FR_"+FEDEX_ONE_RATE+"_DATA").withConversionTo(DBBoolean.class), 
	            new PropertyValuesNotEqual(new GeneralPropertyAccessor("effectiveOneRate", DBBoolean.class, toFedExOrderBox),
	                						new GeneralPropertyAccessor("oneRate", DBBoolean.class, toFedExOrderBox)) ).forOrderBoxes();
    }
    
    /**
     * Raw stored flag with no derived or effective form, unlike One Rate.
     */
    public DBBoolean getNonStandardContainer(){
		return fedexNonStandardContainer.getValue(box);
	}
    
    public void setNonStandardContainer(DBBoolean b){
    	this.fedexNonStandardContainer.setValue(box, b);
    }
    
    @SuppressWarnings("unchecked")
	public static FieldDescription getFedExNonStandardContainerFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("Non Standard Container")
                .setProperty("nonStandardContainer", DBBoolean.class, toFedExOrderBox)
                .build();
    }
	
	/**
	 * Raw document data strings, with no conversion, stored under the keys that also name the
	 * large-object links above.
	 */
	public String getCommercialInvoiceData() {
		return commercialInvoiceData.getValue(box);
	}
	public void setCommercialInvoiceData(String value) {
		this.commercialInvoiceData.setValue(box, value);
	}

	public String getNaftaData() {
		return naftaData.getValue(box);
	}
	public void setNaftaData(String value) {
		this.naftaData.setValue(box, value);
	}


	public String getSedData() {
		return sedData.getValue(box);
	}
	public void setSedData(String value) {
		this.sedData.setValue(box, value);
	}	

	public String getCertificateOfOriginData() {
		return certificateOfOriginData.getValue(box);
	}

	public void setCertificateOfOriginData(String value) {
		this.certificateOfOriginData.setValue(box, value);
	}

}
