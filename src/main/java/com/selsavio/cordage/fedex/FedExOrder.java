/*
 * Wraps an Order and keeps FedEx-specific shipment settings in the order's string custom
 * properties. Typed getters and setters read and write them as DBString, DBBoolean, DBInt, enum or
 * option values. Static FieldDescription builders turn those properties into editable fields, and
 * orderToFedExOrder wraps each target Order so property names resolve against this class.
 * "Effective" getters fill a gap from the ship module's FedEx account or a fixed default. The
 * freezers record effective values under _FR_ custom keys. The descriptions nest into groups that
 * all end up under advancedOptionsFieldDescription. The wrapper's only state is the Order plus two
 * address views over it, so wrappers built on the fly over one Order share its stored values.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.ship.v15.TransactionDetail;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderAccessor;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessorTransformer;
import com.selsavio.cordage.util.criteria.PropertyCriteria;
import com.selsavio.cordage.util.criteria.PropertyValuesNotEqual;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.EffectiveValueFreezer;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressAsPart;
import com.selsavio.orders.OrderAddressFieldDescriptions;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.TaxIdType;
import com.selsavio.orders.ValueAccessor;
import com.selsavio.orders.ValueGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class FedExOrder {
	/**
	 * The characters here are inserted between brackets to form a regex character class in
	 * strippedDescription. Anything added must still be valid inside such a class; for example, a
	 * caret at the start or an unescaped bracket would change the pattern.
	 */
	public static final String invalidDescriptionChars = ";";
	/**
	 * The wrapped order. Each plain getter and setter below goes to its custom properties through
	 * getCustom and setCustom.
	 */
	private final Order self;

    /**
     * Passed to field descriptions and GeneralPropertyAccessor instances so that a property name
     * such as "brokerAccount" is looked up on a fresh FedExOrder wrapping the target, not on Order
     * itself. Any input that is not an Order fails the cast with ClassCastException.
     */
    public static Transformer orderToFedExOrder = new Transformer() {
        @Override
        public Object transform(Object input) {
            return new FedExOrder((Order)input);
        }
    };

	/**
	 * Unset flags count as false through booleanValue(false), so the result is true only when both
	 * the return flag and the email-label flag are explicitly true.
	 */
	public boolean isEmailReturnLabel() {
		return self.isReturn().booleanValue(false) && self.isEmailLabel().booleanValue(false);
	}

    /**
     * Each constant carries a display text (returned by toString), the code stored in custom
     * properties, and a strategy that builds the Payor sent for that option. getPayor needs the
     * ship module because SENDER and THIRD_PARTY take their account from its settings, not from
     * the order.
     */
    public static enum PaymentOption {
        /**
         * COLLECT builds no payor: the caller receives null and must handle it.
         */
        COLLECT("Collect", "COLLECT", new PaymentOptionPayorMethod() { @Override @Nullable public Payor getPayor(FedExOrder fedExOrder, FedExShipModule shipModule) { return null; } }),
        /**
         * The sender payor uses the module's effective account number and the ISO code of the
         * country on the effective account address.
         */
        SENDER("Sender", "SENDER", new PaymentOptionPayorMethod() { @Override public Payor getPayor(FedExOrder fedExOrder, FedExShipModule shipModule) { return  new Payor(shipModule.getEffectiveAccountData().accountNumber, OrderAddressService.getCountry(shipModule.getEffectiveAccountAddress()).getIsoIdentifier()); } }),
        /**
         * An empty recipient account number gives Payor("", "") instead of throwing. Otherwise the
         * country is taken from the order's effective billing address, not from the shipping
         * address.
         */
        RECIPIENT("Recipient", "RECIPIENT", new PaymentOptionPayorMethod() { @Override public Payor getPayor(FedExOrder fedExOrder, FedExShipModule shipModule) throws IncompleteDataException { return fedExOrder.getRecipientAccountNumber().isEmpty() ? new Payor("", "") : new Payor(fedExOrder.getRecipientAccountNumber().toString(), OrderAddressService.getCountry(fedExOrder.self.getEffectiveBillingAddress()).getIsoIdentifier()); } }),
        THIRD_PARTY("Third Party", "THIRD_PARTY", new PaymentOptionPayorMethod() { @Override public Payor getPayor(FedExOrder fedExOrder, FedExShipModule shipModule) throws IncompleteDataException {
            // A missing third-party account fails early with a message aimed at the user, before
            // the account number and country are read from the FedEx account settings.
            if (shipModule.getFedExAccount().getThirdPartyAccount() == null || shipModule.getFedExAccount().getThirdPartyAccount().isEmpty())
                throw new IncompleteDataException("Please, specify the Third Party Account Number in settings window");

            String accountNumber = shipModule.getFedExAccount().getThirdPartyAccount();

            return new Payor(accountNumber, shipModule.getFedExAccount().getThirdPartyCountry().getIsoIdentifier());
        }});

        private String paymentType;
        private String description;
        /**
         * Callers invoke it as option.payorMethod.getPayor(fedExOrder, module). Its exception is
         * IncompleteDataException, which only RECIPIENT and THIRD_PARTY declare.
         */
        public PaymentOptionPayorMethod payorMethod;

        PaymentOption(String description, String paymentType, PaymentOptionPayorMethod payorMethod) {
            this.description = description;
            this.paymentType = paymentType;
            this.payorMethod = payorMethod;
        }

        /**
         * The code stored under custom keys and matched by getByCode. For every constant here it
         * equals name(), which the toString/fromString transformers rely on.
         */
        public String getPaymentType() {
            return paymentType;
        }

        @Override
        public String toString() {
            return description;
        }

        /**
         * Writes name() while fromString reads through getByCode on paymentType. The round trip
         * works only because each constant's paymentType equals its name: for example, THIRD_PARTY
         * is written as "THIRD_PARTY" and read back to the same constant.
         */
        public static Transformer toString = new Transformer() {
            @Override
            public Object transform(Object o) {
                if(o == null) return null;
                PaymentOption po = (PaymentOption)o;
                return po.name();
            }
        };

        public static Transformer fromString = new Transformer() {
            @Override
            public Object transform(Object o) {
                // A null input passes through unchanged. An unknown code comes back as null from
                // getByCode.
                if(o == null) return null;
                return PaymentOption.getByCode((String)o);
            }
        };

        /**
         * Linear scan over the four constants. A null or unrecognised code matches nothing and
         * returns null, so an unset custom property reads as "no option".
         */
        public static PaymentOption getByCode(String code) {
            for(PaymentOption o : PaymentOption.values()) {
                if(o.getPaymentType().equals(code)) {
                    return o;
                }
            }
            return null;
        }
    }

    public interface PaymentOptionPayorMethod {
        Payor getPayor(FedExOrder fedExOrder, FedExShipModule shipModule) throws IncompleteDataException;
    }

    /**
     * Holds the account number and ISO country code that a PaymentOption strategy produces. Both
     * may be empty strings for RECIPIENT with no account.
     */
    public static class Payor {
        public String accountNumber;
        public String countryCode;

        public Payor(String accountNumber, String countryCode) {
            this.accountNumber = accountNumber;
            this.countryCode = countryCode;
        }
    }

    /**
     * Removes every run of the listed characters. For example, "a;b;;c" becomes "abc". A null
     * input stays null.
     */
    @Nullable
    public static String strippedDescription(@Nullable String description) {
        return description == null ? null : description.replaceAll("[" + invalidDescriptionChars + "]+", "");
    }

    /**
     * Builds both address views over the same order: the broker view uses the "FEDEX_BROKER_"
     * prefix with default field names, and the COD view uses the renamed fields.
     * COD_RECIPIENT_ADDRESS_PREFIX and COD_RECIPIENT_ADDRESS_FIELDS are non-final statics
     * initialised late in the class, so a FedExOrder created by an earlier static initializer
     * would see them as null.
     */
    public FedExOrder(@NotNull Order order) {
        this.self = order;
        this.brokerAddress = new OrderAddressAsPart(self, "FEDEX_BROKER_");
        this.codRecipientAddress = new OrderAddressAsPart(self, COD_RECIPIENT_ADDRESS_PREFIX, COD_RECIPIENT_ADDRESS_FIELDS);
    }

    public Order getOrder() {
        return self;
    }

    /**
     * The cast throws ClassCastException if the order's shipping module is not a FedExShipModule.
     * Methods that reach account defaults through it share this precondition.
     */
    public FedExShipModule getFedExShipModule() {
        return (FedExShipModule) CoreOrderService.getShippingModule(self);
    }

    private static final String DUTIES_PAYMENT_OPTION = "FEDEX_DUTIES_PAYMENT_OPTION";

    @Nullable
    public PaymentOption getDutiesPaymentOption() {
        // Returns null when the key is unset or holds an unknown code. The effective getter
        // supplies the fallback.
        return PaymentOption.getByCode(self.getCustom(DUTIES_PAYMENT_OPTION));
    }

    @Nullable
    public PaymentOption getEffectiveDutiesPaymentOption() {
        // Falls back to COLLECT whenever the stored value is null or unrecognised, so duties
        // default to collect.
        PaymentOption duties = getDutiesPaymentOption();
        return duties != null ? duties : PaymentOption.COLLECT;
    }

    public void setDutiesPaymentOption(@Nullable PaymentOption paymentOption) {
        // Passing null stores null for the key, which clears the choice and makes the effective
        // value revert to COLLECT.
        self.setCustom(DUTIES_PAYMENT_OPTION, paymentOption != null ? paymentOption.getPaymentType() : null);
    }

    /**
     * The accessor exposes the raw stored choice, and the effective getter shows the COLLECT
     * default when it is unset. The option list holds all four constants, with no COLLECT
     * restriction such as the one applied to shipping charges.
     */
    public static FieldDescription dutiesPaymentOptionFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Duties Payor")
            .setProperty("dutiesPaymentOption", PaymentOption.class, new OrderAccessor<PaymentOption>() {
                @Override
                public void setValue(@NotNull Order o, @Nullable PaymentOption value) {
                    new FedExOrder(o).setDutiesPaymentOption(value);
                }

                @Nullable
                @Override
                public PaymentOption getValue(@NotNull Order o) {
                    return new FedExOrder(o).getDutiesPaymentOption();
                }
            })
            .setEffectiveGetter(new OrderGetter<PaymentOption>() {
                @Nullable
                @Override
                public PaymentOption getValue(@NotNull Order target) {
                    return new FedExOrder(target).getEffectiveDutiesPaymentOption();
                }
            })
            .setOptions(PaymentOption.values(), null, false)
            .setToolTip("Specify who will pay for taxes.")
            .build();

    private static final String SHIPPING_CHARGES_PAYOR = "FEDEX_SHIPPING_CHARGES_PAYOR";

    public PaymentOption getShippingChargesPayor() {
        return PaymentOption.getByCode(self.getCustom(SHIPPING_CHARGES_PAYOR));
    }

    /**
     * COLLECT is accepted only for FEDEX_GROUND. For any other ship type a stored COLLECT reads as
     * null. For example, stored COLLECT with an express service gives null, while stored SENDER
     * gives SENDER for any service.
     */
    public PaymentOption getShippingChargesPayorLimited() {
        ShipType t = CoreOrderService.getModulesShipType(self);
        if (PaymentOption.COLLECT.equals(getShippingChargesPayor()) && !FedExShipType.FEDEX_GROUND.equals(t)) {
            return null;
        }
        return getShippingChargesPayor();
    }

    public void setShippingChargesPayor(PaymentOption paymentOption){
        self.setCustom(SHIPPING_CHARGES_PAYOR, paymentOption != null ? paymentOption.getPaymentType() : null);
    }

    public PaymentOption getEffectiveShippingChargesPayor(){
        // Uses the stored payor only when the limited check passes; otherwise it uses the FedEx
        // account's default. An unset payor, or COLLECT on a non-ground service, therefore
        // resolves to the account default. This needs a FedEx ship module.
        return getShippingChargesPayorLimited() != null ? getShippingChargesPayor() : getFedExShipModule().getFedExAccount().getDefaultShippingChargesPayor();
    }

    /**
     * Mirrors the rule in getShippingChargesPayorLimited: ground services offer all four options,
     * and other services get the same list without COLLECT, in enum order.
     */
    public Object[] getShippingChargesPayorOptions() {
        ShipType t = CoreOrderService.getModulesShipType(self);
        if (FedExShipType.FEDEX_GROUND.equals(t)) {
            return PaymentOption.values();
        } else {
            // The list is copied from Arrays.asList into an ArrayList because the fixed-size list
            // from Arrays.asList does not support remove.
            List<PaymentOption> options = new ArrayList<PaymentOption>(Arrays.asList(PaymentOption.values()));
            options.remove(PaymentOption.COLLECT);
            return options.toArray();
        }
    }

    /**
     * Built anew on every call, with the property resolved through a FedExOrder wrapper.
     */
    public static FieldDescription getShippingChargesPayorFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Shipping Charges Payor")
                .setProperty("shippingChargesPayor", PaymentOption.class, orderToFedExOrder)
                .withEffectiveProperty()
                .setOptionsUsingProperty(null, false)
                .setToolTip("Specify who will pay the shipping charges.")
                .build();
    }

    /**
     * Pairs the raw and effective shippingChargesPayor properties with two _FR_ custom keys. The
     * data key stores the payor as its name and reads it back through PaymentOption.fromString.
     * The criterion holds when the effective payor differs from the stored one, for example when
     * nothing is stored or COLLECT is stored for a non-ground service.
     */
    public static Order.Freezer shippingChargesPayorFreezer = new EffectiveValueFreezer<PaymentOption, Object>(
            new GeneralPropertyAccessor("shippingChargesPayor", PaymentOption.class,orderToFedExOrder),
            new GeneralPropertyAccessor("effectiveShippingChargesPayor", PaymentOption.class, orderToFedExOrder),
            new CustomPropertyAccessor("_FR_SHIPPING_CHARGES_PAYOR"),
            new CustomPropertyAccessor("_FR_SHIPPING_CHARGES_PAYOR_DATA").withConversionTo(PaymentOption.class, PaymentOption.fromString, PaymentOption.toString),
            new PropertyValuesNotEqual(
                    new GeneralPropertyAccessor("effectiveShippingChargesPayor", PaymentOption.class, orderToFedExOrder),
                    new GeneralPropertyAccessor("shippingChargesPayor", PaymentOption.class, orderToFedExOrder))
    ).forOrder();

    private static final String RECIPIENT_ACCOUNT_NUMBER = "FEDEX_RECIPIENT_ACCOUNT_NUMBER";

    public DBString getRecipientAccountNumber() {
        return DBString.of(self.getCustom(RECIPIENT_ACCOUNT_NUMBER));
    }

    public void setRecipientAccountNumber(DBString recipientAccountNumber) {
        // An empty value clears the key by storing null instead of an empty string. The argument
        // itself must not be null.
        self.setCustom(RECIPIENT_ACCOUNT_NUMBER, recipientAccountNumber.isEmpty() ? null : recipientAccountNumber.toString(null));
    }

    /**
     * Checks the raw stored payor, not the effective one. The number is required only when
     * RECIPIENT was picked explicitly: RECIPIENT with an empty number is invalid, while any other
     * payor, or none, is valid.
     */
    public boolean isRecipientAccountNumberValid() {
        boolean shippingChargesPayorIsRecipient = PaymentOption.RECIPIENT.equals(getShippingChargesPayor());
        boolean needsRecipientAccountNumber = shippingChargesPayorIsRecipient;
        return !needsRecipientAccountNumber || getRecipientAccountNumber().isNotEmpty();
    }

    /**
     * The validation predicate wraps the order and calls isRecipientAccountNumberValid, so the
     * field is flagged only when RECIPIENT is stored with no number.
     */
    public static FieldDescription recipientAccountNumberFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Recipient Account Number")
            .setProperty("recipientAccountNumber", DBString.class, new ValueAccessor<DBString, Order>()
            {
                @Override
                public void setValue(@NotNull Order target, @NotNull DBString value) {
                    new FedExOrder(target).setRecipientAccountNumber(value);
                }
                @Nullable
                @Override
                public DBString getValue(@NotNull Order o) {
                    return new FedExOrder(o).getRecipientAccountNumber();
                }
            })
            .validates(new Predicate<Order>() {
                @Override
                public boolean apply(@Nullable Order o) {
                    return new FedExOrder(o).isRecipientAccountNumberValid();
                }
            })
            .setToolTip("Recipient's Account Number for tax payments.")
            .build();

    /**
     * Each constructed instance adds itself to values. values is declared before the constants so
     * that it exists when their static initializers run. Because the constructor is public, any
     * further instance would also join the option list.
     */
    public static class FedExRecipientCustomsIdType extends FedExOption {
        public static OptionList values = new OptionList();
        public static FedExRecipientCustomsIdType COMPANY = new FedExRecipientCustomsIdType("COMPANY");
        public static FedExRecipientCustomsIdType INDIVIDUAL = new FedExRecipientCustomsIdType("INDIVIDUAL");
        public static FedExRecipientCustomsIdType PASSPORT = new FedExRecipientCustomsIdType("PASSPORT");

        public FedExRecipientCustomsIdType(String code) {
            super(code);
            values.add(this);
        }

        /**
         * Declared after the constants, so OptionList.FromCode sees the complete list. The code is
         * stored under the "RECIPIENT_CUSTOMS_ID_TYPE" custom key and converted back to an
         * instance when read.
         */
        public static final PropertyAccessor<FedExRecipientCustomsIdType> propertyAccessor = new CustomPropertyAccessor("RECIPIENT_CUSTOMS_ID_TYPE").withConversionTo(FedExRecipientCustomsIdType.class, new OptionList.FromCode(values), toCode);
    }

    @Nullable
    public FedExRecipientCustomsIdType getRecipientCustomsIdType() {
        return FedExRecipientCustomsIdType.propertyAccessor.getValue(self);
    }

    public void setRecipientCustomsIdType(@Nullable FedExRecipientCustomsIdType value) {
        FedExRecipientCustomsIdType.propertyAccessor.setValue(self, value);
    }

    /**
     * The options come from values.array(), so the list holds whichever instances have registered
     * themselves by the time this static field is initialised.
     */
    public static final FieldDescription recipientCustomsIdTypeFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Recipient Customs ID Type")
            .setProperty("recipientCustomsIdType", FedExRecipientCustomsIdType.class, orderToFedExOrder)
            .setOptions(FedExRecipientCustomsIdType.values.array(), null, false)
            .setToolTip("The Recipient's Customs ID Type.")
            .build();

    private static final String RECIPIENT_CUSTOMS_ID = "RECIPIENT_CUSTOMS_ID";

    @NotNull
    public DBString getRecipientCustomsId() {
        return DBString.of(self.getCustom(RECIPIENT_CUSTOMS_ID));
    }

    public void setRecipientCustomsId(@NotNull DBString value) {
        self.setCustom(RECIPIENT_CUSTOMS_ID, value.toString(null));
    }

    public static FieldDescription<Order, DBString> getRecipientCustomsIdFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Recipient Customs ID")
                .setProperty("recipientCustomsId", DBString.class, new OrderAccessor<DBString>() {
                    @Override
                    public void setValue(@NotNull Order target, @NotNull DBString value) {
                        new FedExOrder(target).setRecipientCustomsId(value);
                    }
                    @Nullable
                    @Override
                    public DBString getValue(@NotNull Order target) {
                        return new FedExOrder(target).getRecipientCustomsId();
                    }
                })
                .build();
    }

    private static final String BROKER_SELECT = "FEDEX_BROKER_SELECT";

    @NotNull
    public DBBoolean isBrokerSelect() {
        return DBBoolean.of(self.getCustom(BROKER_SELECT));
    }

    public void setBrokerSelect(@NotNull DBBoolean b) {
        self.setCustom(BROKER_SELECT, b.toString(null));
    }

    /**
     * A view over the order's "FEDEX_BROKER_"-prefixed address fields. It is created once per
     * wrapper in the constructor and returned as the same object on each call.
     */
    private final OrderAddress brokerAddress;

    public OrderAddress getBrokerAddress() {
        return brokerAddress;
    }

    public static FieldDescription getBrokerAddressFieldDescription() {
        return OrderAddressFieldDescriptions.orderAddress.copy()
                .setDisplayName("Broker Address")
                .setToolTip("FedEx Broker Address")
                .setProperty("brokerAddress", OrderAddress.class, orderToFedExOrder)
                .build();
    }

    public boolean isBrokerSelectEnabled() {
        // Broker Select is offered only when the order's shipping address country is not the US.
        return !OrderAddressService.getCountry(getOrder().getShippingAddress()).isUS();
    }

    /**
     * The group's own checkbox is enabled by isBrokerSelectEnabled. Its children (address,
     * account, tax ID, tax ID type) are assembled from the getters below on every call.
     */
    @NotNull
    public static FieldDescription<Order, DBBoolean> getBrokerFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("FedEx International Broker Select®")
                .setProperty("brokerSelect", DBBoolean.class, new OrderAccessor<DBBoolean>() {
                    @Override
                    public void setValue(@NotNull Order order, @NotNull DBBoolean value) {
                        new FedExOrder(order).setBrokerSelect(value);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull Order order) {
                        return new FedExOrder(order).isBrokerSelect();
                    }
                })
                .setEnabled(new Predicate<Order>() {
                    @Override
                    public boolean apply(@Nullable Order order) {
                        return new FedExOrder(order).isBrokerSelectEnabled();
                    }
                })
                .useChildrenEnabledCondition()
                .setToolTip("Specify International Broker Select option.")
                .setChildren(new FieldDescription[] {
                        getBrokerAddressFieldDescription(),
                        getBrokerAccountFieldDescription(),
                        getBrokerTaxIdFieldDescription(),
                        getBrokerTaxIdTypeFieldDescription()
                })
                .build();
    }

    private static final String BROKER_ACCOUNT = "FEDEX_BROKER_ACCOUNT";

    public DBString getBrokerAccount(){
        return DBString.of(self.getCustom(BROKER_ACCOUNT));
    }

    public void setBrokerAccount(DBString brokerAccount){
        self.setCustom(BROKER_ACCOUNT, brokerAccount.toString(null));
    }

    public static FieldDescription getBrokerAccountFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Account Number")
                .setProperty("brokerAccount", DBString.class, orderToFedExOrder)
                .setToolTip("Broker Account Number")
                .build();
    }

    private static final String BROKER_TAXID = "FEDEX_BROKER_TAXID";

    public DBString getBrokerTaxId(){
        return DBString.of(self.getCustom(BROKER_TAXID));
    }

    public void setBrokerTaxId(DBString brokerTaxId){
        self.setCustom(BROKER_TAXID, brokerTaxId.toString(null));
    }

    public static FieldDescription getBrokerTaxIdFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Tax ID")
                .setProperty("brokerTaxId", DBString.class, orderToFedExOrder)
                .setToolTip("Broker Tax Identification Number")
                .build();
    }

    private static final String BROKER_TAXID_TYPE = "FEDEX_BROKER_TAXID_TYPE";

    public TaxIdType getBrokerTaxIdType(){
        // An unset key or an unknown code falls back to PERSONAL_STATE, so this getter does not
        // return null, unlike getShipperTaxIdType.
        TaxIdType t = (TaxIdType) TaxIdType.values.getByCode(DBString.of(self.getCustom(BROKER_TAXID_TYPE)));
        return t == null ? TaxIdType.PERSONAL_STATE : t;
    }

    public void setBrokerTaxIdType(TaxIdType taxIdType){
        // Null stores null under the key, which makes the getter report PERSONAL_STATE again.
        self.setCustom(BROKER_TAXID_TYPE, taxIdType != null ? taxIdType.code : null);
    }

    public static FieldDescription getBrokerTaxIdTypeFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Tax ID Type")
                .setProperty("brokerTaxIdType", TaxIdType.class, orderToFedExOrder)
                .setOptions(TaxIdType.values.array(), null, false)
                .setToolTip("Broker's Tax Identification Number Type")
                .build();
    }

    private static final String SHIPPER_TAXID = "FEDEX_SHIPPER_TAXID";

    @NotNull
    public DBString getShipperTaxId() {
        return DBString.of(self.getCustom(SHIPPER_TAXID));
    }

    public void setShipperTaxId(@NotNull DBString shipFromTaxId) {
        self.setCustom(SHIPPER_TAXID, shipFromTaxId.toString(null));
    }

    @NotNull
    public DBString getEffectiveShipperTaxId(){
        return CoreOrderService.isInternational(self) ? getShipperTaxIdOrDefault() : DBString.of();
    }

    @NotNull
    private DBString getShipperTaxIdOrDefault(){
        DBString shipperTaxId = getShipperTaxId();
        if(shipperTaxId.isNotEmpty()) {
            return shipperTaxId;
        }
        DBString shipFromTaxId = getFedExShipModule().getFedExAccount().getShipFromTaxId();
        return shipFromTaxId != null ? shipFromTaxId : DBString.of();
    }

    /**
     * The accessor edits the raw stored ID, and the effective getter shows the international and
     * account fallback from getEffectiveShipperTaxId.
     */
    @NotNull
    public static FieldDescription<Order, DBString> getShipperTaxIdFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Shipper Tax ID")
                .setProperty("shipperTaxId", DBString.class)
                .setAccessor(new ValueAccessor<DBString, Order>() {
                    @Nullable
                    @Override
                    public DBString getValue(@NotNull Order o) {
                        return new FedExOrder(o).getShipperTaxId();
                    }
                    @Override
                    public void setValue(@NotNull Order target, @Nullable DBString value) {
                        new FedExOrder(target).setShipperTaxId(value);
                    }
                })
                .setEffectiveGetter(new ValueGetter<DBString, Order>() {
                    @Nullable
                    @Override
                    public DBString getValue(@NotNull Order target) {
                        return new FedExOrder(target).getEffectiveShipperTaxId();
                    }
                })
                .setToolTip("Shipper's Tax Identification Number")
                .build();
    }

    private static final String SHIPPER_TAXID_TYPE = "FEDEX_SHIPPER_TAXID_TYPE";

    @Nullable
    public TaxIdType getShipperTaxIdType() {
        // TaxIdType.transformer is used in both directions: here it maps the stored code string to
        // a TaxIdType, and in the setter it maps a TaxIdType back to its code string.
        return (TaxIdType) TaxIdType.transformer.transform(self.getCustom(SHIPPER_TAXID_TYPE));
    }
    public void setShipperTaxIdType(@Nullable TaxIdType taxIdType) {
        self.setCustom(SHIPPER_TAXID_TYPE, (String) TaxIdType.transformer.transform(taxIdType));
    }
    @Nullable
    public TaxIdType getEffectiveShipperTaxIdType(){
        return CoreOrderService.isInternational(self) ? getShipperTaxIdTypeOrDefault() : null;
    }
    @Nullable
    private TaxIdType getShipperTaxIdTypeOrDefault(){
        return getShipperTaxIdType() != null ? getShipperTaxIdType() : getFedExShipModule().getFedExAccount().getShipFromTaxIdType();
    }

    /**
     * The raw accessor and the effective getter split in the same way as for the shipper tax ID;
     * the options are all registered TaxIdType values.
     */
    public static FieldDescription shipperTaxIdTypeFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Shipper Tax ID Type")
            .setProperty("shipperTaxIdType", TaxIdType.class)
            .setAccessor(new OrderAccessor<TaxIdType>() {
                @Nullable
                @Override
                public TaxIdType getValue(@NotNull Order o) {
                    return new FedExOrder(o).getShipperTaxIdType();
                }
                @Override
                public void setValue(@NotNull Order o, @Nullable TaxIdType value) {
                    new FedExOrder(o).setShipperTaxIdType(value);
                }
            })
            .setEffectiveGetter(new OrderGetter<TaxIdType>() {
                @Nullable
                @Override
                public TaxIdType getValue(@NotNull Order target) {
                    return new FedExOrder(target).getEffectiveShipperTaxIdType();
                }
            })
            .setOptions(TaxIdType.values.array(), null, false)
            .setToolTip("Shipper's Tax Identification Type")
            .build();

    /**
     * This key is declared away from its accessors further down; the string itself is what ties
     * stored data to getImporterAccount.
     */
    private static final String IMPORTER_ACCOUNT = "FEDEX_IMPORTER_ACCOUNT";

    private static final String COD_RECIPIENT_TAXID = "FEDEX_COD_RECIPIENT_TAXID";
    private static final String COD_RECIPIENT_TAXID_TYPE = "FEDEX_COD_RECIPIENT_TAXID_TYPE";

    @NotNull
    public DBString getCodRecipientTaxId(){
        return DBString.of(self.getCustom(COD_RECIPIENT_TAXID));
    }

    public void setCodRecipientTaxId(@NotNull DBString aCodRecipientTaxId){
        self.setCustom(COD_RECIPIENT_TAXID, aCodRecipientTaxId.toString(null));
    }

    @NotNull
    public static FieldDescription getCodRecipientTaxIdFieldDescription(){
        return FieldDescription
                .builder()
                .setDisplayName("COD Recipient Tax ID")
                .setProperty("codRecipientTaxId", DBString.class, orderToFedExOrder)
                .setToolTip("COD Recipient's Tax Identification Number")
                .build();
    }

    @Nullable
    public TaxIdType getCodRecipientTaxIdType(){
        // The same code conversion as for the shipper type. An unset key goes through
        // TaxIdType.transformer and whatever it returns for null.
        return (TaxIdType) TaxIdType.transformer.transform(self.getCustom(COD_RECIPIENT_TAXID_TYPE));
    }

    public void setCodRecipientTaxIdType(@Nullable TaxIdType taxIdType){
        self.setCustom(COD_RECIPIENT_TAXID_TYPE, (String) TaxIdType.transformer.transform(taxIdType));
    }

    public static FieldDescription getCodRecipientTaxIdTypeFieldDescription(){
        return FieldDescription
                .builder()
                .setDisplayName("COD Recipient Tax ID Type")
                .setProperty("codRecipientTaxIdType", TaxIdType.class, orderToFedExOrder)
                .setOptions(TaxIdType.values.array(), null, false)
                .setToolTip("COD Recipient's Tax Identification Type")
                .build();
    }

    public DBString getImporterAccount(){
        return DBString.of(self.getCustom(IMPORTER_ACCOUNT));
    }

    public void setImporterAccount(DBString ImporterAccount){
        self.setCustom(IMPORTER_ACCOUNT, ImporterAccount.toString(null));
    }

    @NotNull
    public static FieldDescription getImporterAccountFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Account Number")
                .setProperty("ImporterAccount", DBString.class, orderToFedExOrder)
                .setToolTip("Importer Account Number")
                .build();
    }

    /**
     * A grouping node with no property of its own. It mixes the shared order-level importer
     * address and tax fields with this class's FedEx importer account field.
     */
    @NotNull
    public static FieldDescription getImporterFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Importer")
                .setChildren(new FieldDescription[]
                        {
                                OrderFieldDescriptions.getImporterAddressFieldDescription(),
                                getImporterAccountFieldDescription(),
                                OrderFieldDescriptions.getImporterTaxIdFieldDescription(),
                                OrderFieldDescriptions.getImporterTaxIdTypeFieldDescription()
                        })
                .build();
    }

    public boolean isFreightEnabled() {
        // True only for the five freight services listed. A null ship type would throw
        // NullPointerException at the first equals call.
        ShipType t = CoreOrderService.getModulesShipType(self);
        return
                t.equals(FedExShipType.FEDEX_1_DAY_FREIGHT) ||
                        t.equals(FedExShipType.FEDEX_2_DAY_FREIGHT) ||
                        t.equals(FedExShipType.FEDEX_3_DAY_FREIGHT) ||
                        t.equals(FedExShipType.INTERNATIONAL_PRIORITY_FREIGHT) ||
                        t.equals(FedExShipType.INTERNATIONAL_ECONOMY_FREIGHT);
    }

    /**
     * The group wraps its target with orderToFedExOrder and is enabled only for freight services.
     * Its children cover the packing list, load-and-count and booking confirmation.
     */
    public static FieldDescription getFreightFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Freight")
                .setTargetObjectTransformer(orderToFedExOrder)
                .setEnabled(new Predicate<Order>() {
                    @Override
                    public boolean apply(@NotNull Order order) {
                        return new FedExOrder(order).isFreightEnabled();
                    }
                })
                .setChildren(new FieldDescription[]
                        {
                                getPackingListEnclosedFieldDescription(),
                                getLoadAndCountFieldDescription(),
                                getBookingConfirmationFieldDescription()
                        })
                .build();
    }

    private static final String PACKING_LIST_ENCLOSED = "FEDEX_PACKING_LIST_ENCLOSED";

    @NotNull
    public DBBoolean isPackingListEnclosed() {
        return DBBoolean.of(self.getCustom(PACKING_LIST_ENCLOSED));
    }

    public void setPackingListEnclosed(@NotNull DBBoolean b) {
        self.setCustom(PACKING_LIST_ENCLOSED, b.toString(null));
    }

    public static FieldDescription getPackingListEnclosedFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Packing List Enclosed")
                .setProperty("packingListEnclosed", DBBoolean.class, orderToFedExOrder)
                .setToolTip("Packing List Enclosed")
                .build();
    }

    private static final String LOAD_AND_COUNT = "FEDEX_LOAD_AND_COUNT";

    public DBInt getLoadAndCount() {
        return DBInt.of(self.getCustom(LOAD_AND_COUNT));
    }

    public void setLoadAndCount(DBInt loadAndCount) {
        self.setCustom(LOAD_AND_COUNT, loadAndCount.toString(null));
    }

    /**
     * The editor works on a String. DBInt.fromString and DBInt.ToString convert between the editor
     * text and the stored DBInt, and "<not set>" is handed to ToString for display.
     */
    public static FieldDescription getLoadAndCountFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Shippers Load and Count")
                .setProperty("loadAndCount", DBInt.class, orderToFedExOrder)
                .setEditorValueClass(String.class)
                .setEditorToPropertyTransformers(DBInt.fromString, new DBInt.ToString("<not set>"))
                .setToolTip("Shippers Load and Count")
                .build();
    }

    private static final String BOOKING_CONFIRMATION = "FEDEX_BOOKING_CONFIRMATION";

    public DBString getBookingConfirmation() {
        return DBString.of(self.getCustom(BOOKING_CONFIRMATION));
    }

    public void setBookingConfirmation(DBString bookingConfirmation) {
        self.setCustom(BOOKING_CONFIRMATION, bookingConfirmation.toString(null));
    }

    public static FieldDescription getBookingConfirmationFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Booking Confirmation Number")
                .setProperty("bookingConfirmation", DBString.class, orderToFedExOrder)
                .setToolTip("Booking Confirmation Number")
                .build();
    }

    /**
     * A grouping node whose target is wrapped as a FedExOrder. It holds the filing option,
     * statement data and permit number fields.
     */
    public static FieldDescription getB13AFormFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("B13A Form")
                .setTargetObjectTransformer(orderToFedExOrder)
                .setChildren(new FieldDescription[] {
                        getB13AFillingOptionFieldDescription(),
                        getB13AStatementDataFieldDescription(),
                        getB13APermitNumberFieldDescription() })
                .build();
    }

    private static final String B13A_FILING_TYPE = "FEDEX_B13A_FILING_TYPE";

    /**
     * Options carry both a description and a code, and each constructor call registers the
     * instance in values, which is declared before the constants for that reason.
     */
    public static class B13AFillingOption extends Option {
        public static OptionList values = new OptionList();

        public static B13AFillingOption
                FILED_ELECTRONICALLY = new B13AFillingOption("Filed Electronically", "FILED_ELECTRONICALLY"),
                MANUALLY_ATTACHED = new B13AFillingOption("Manually Attached", "MANUALLY_ATTACHED"),
                NOT_REQUIRED = new B13AFillingOption("Not Required", "NOT_REQUIRED"),
                SUMMARY_REPORTING = new B13AFillingOption("Summary Reporting", "SUMMARY_REPORTING");

        B13AFillingOption(String description, String code) {
            super(description, code);
            values.add(this);
        }
    }

    @Nullable
    public B13AFillingOption getB13AFillingOption() {
        // An unset or unrecognised code yields null, which the FILED_ELECTRONICALLY checks below
        // treat as "not filed electronically".
        return (B13AFillingOption) B13AFillingOption.values.getByCode(DBString.of(self.getCustom(B13A_FILING_TYPE)));
    }

    public void setB13AFillingOption(@Nullable B13AFillingOption b13aFillingOption) {
        // Only the code is stored, so the getter rebuilds the option by looking its code up in
        // values.
        self.setCustom(B13A_FILING_TYPE, b13aFillingOption != null ? b13aFillingOption.code : null);
    }

    /**
     * The field is marked required and offers every registered filing option.
     */
    public static FieldDescription getB13AFillingOptionFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("B13A Filling Option")
                .setProperty("b13AFillingOption", B13AFillingOption.class, new ValueAccessor<B13AFillingOption, Order>()
                {
                    @Override
                    public void setValue(@NotNull Order o, @Nullable B13AFillingOption value) {
                        new FedExOrder(o).setB13AFillingOption(value);
                    }
                    @Nullable
                    @Override
                    public B13AFillingOption getValue(@NotNull Order o) {
                        return new FedExOrder(o).getB13AFillingOption();
                    }
                })
                .beRequired()
                .setOptions(B13AFillingOption.values.array(), null, false)
                .build();
    }

    private static final String B13A_STATEMENT_DATA = "B13A_STATEMENT_DATA";

    @NotNull
    public DBString getB13AStatementData() {
        return DBString.of(self.getCustom(B13A_STATEMENT_DATA));
    }

    public void setB13AStatementData(@NotNull DBString b13AStatementData) {
        self.setCustom(B13A_STATEMENT_DATA, b13AStatementData.toString(null));
    }

    /**
     * Statement data is mandatory only for electronic filing. For example, FILED_ELECTRONICALLY
     * with empty data is invalid, MANUALLY_ATTACHED with empty data is valid, and an unset option
     * is valid.
     */
    public boolean isB13AStatementDataValid() {
        return B13AFillingOption.FILED_ELECTRONICALLY.equals(getB13AFillingOption()) && getB13AStatementData().isNotEmpty() ||
                !B13AFillingOption.FILED_ELECTRONICALLY.equals(getB13AFillingOption());
    }

    /**
     * The validation predicate delegates to isB13AStatementDataValid, so the field's validity
     * depends on the filing option as well as on its own value.
     */
    public static FieldDescription getB13AStatementDataFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("Statement Data")
                .setProperty("b13AStatementData", DBString.class, new ValueAccessor<DBString, Order>()
                {
                    @Override
                    public void setValue(@NotNull Order o, @NotNull DBString value) {
                        new FedExOrder(o).setB13AStatementData(value);
                    }
                    @Nullable
                    @Override
                    public DBString getValue(@NotNull Order o) {
                        return new FedExOrder(o).getB13AStatementData();
                    }
                })
                .validates(new Predicate<Order>() {
                    @Override
                    public boolean apply(@NotNull Order o) {
                        return new FedExOrder(o).isB13AStatementDataValid();
                    }
                })
                .setToolTip("Statement Data")
                .build();
    }

    private static final String B13A_PERMIT_NUMBER = "B13A_PERMIT_NUMBER";

    public DBString getB13APermitNumber() {
        return DBString.of(self.getCustom(B13A_PERMIT_NUMBER));
    }

    public void setB13APermitNumber(DBString b13APermitNumber) {
        self.setCustom(B13A_PERMIT_NUMBER, b13APermitNumber.toString(null));
    }

    public static FieldDescription getB13APermitNumberFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("Permit Number")
                .setProperty("b13APermitNumber", DBString.class, orderToFedExOrder)
                .setToolTip("Permit Number")
                .build();
    }

    /**
     * Copies the shared commercial invoice description and replaces its children so that the FedEx
     * purpose field comes first. It reads the static purposeFieldDescription, which must already
     * be initialised when this runs.
     */
    public static FieldDescription getCommercialInvoiceFieldDescription(){
        return OrderFieldDescriptions.getCommercialInvoiceFieldDescription().copy()
                .useChildrenEnabledCondition()
                .setChildren(new FieldDescription[] {
                        purposeFieldDescription,
                        OrderFieldDescriptions.getTermsOfSaleFieldDescription(),
                        OrderFieldDescriptions.getFreightChargeFieldDescription(),
                        OrderFieldDescriptions.getTaxesOrMiscChargeFieldDescription()
                })
                .build();
    }

    /**
     * Reuses the shared effective content-type field but restricts its options to the FedEx
     * content types converted to DBStrings, with DBString.of("") as the second argument.
     */
    public static FieldDescription purposeFieldDescription = OrderFieldDescriptions.getEffectiveContentTypeFieldDescription().copy()
            .setOptions(FedExContentType.toDBStrings(), DBString.of(""), false)
            .build();

    public static FieldDescription exportLicenseDateFieldDescription = OrderFieldDescriptions.getSEDLicenseDateFieldDescription();

    /**
     * The shared SED description is copied, renamed to "Export License", and given the license
     * number and date as children.
     */
    public static FieldDescription getExportLicenseFieldDescription() {
        return OrderFieldDescriptions.getSedFieldDescription().copy()
                .setDisplayName("Export License")
                .setChildrenEnabledCondition(true)
                .setChildren(new FieldDescription[] {
                        OrderFieldDescriptions.getSEDLicenseNumberFieldDescription(),
                        exportLicenseDateFieldDescription })
                .build();
    }

    public String getTrackingIdTypeString() {
        // FedEx ground services map to "GROUND" and every other FedExShipType to "EXPRESS". A ship
        // type that is not a FedExShipType, including null, throws AssertionError.
        ShipType shipType = CoreOrderService.getModulesShipType(self);
        if (shipType instanceof FedExShipType) {
            FedExShipType t = (FedExShipType) CoreOrderService.getModulesShipType(self);
            return t.isFedExGround() ? "GROUND" : "EXPRESS";
        } else {
            throw new AssertionError("Unexpected ship type: " + shipType);
        }
    }

    public ReferenceType getReferenceType() {
        // Reads through the accessor bound to the "FEDEX_REFERENCE_TYPE" key. An unset key gives
        // null, which hasReferenceTypeSet relies on.
        return ReferenceType.propertyAccessor.getValue(self);
    }

    public void setReferenceType(ReferenceType referenceType) {
        ReferenceType.propertyAccessor.setValue(self, referenceType);
    }

    /**
     * Base for the code-only option types in this class. The description passed to Option is null,
     * and toString derives the display text from the code with CoreUtil.constantStringToCamelCase.
     */
    public static class FedExOption extends Option {
        public FedExOption(String code) {
            super(null, code);
        }

        @Override
        public String toString() {
            return CoreUtil.constantStringToCamelCase(code);
        }
    }

    /**
     * Each instance adds itself to values at construction, and values is declared first so the
     * list exists before the constants are built.
     */
    public static class ReferenceType extends FedExOption {
        public static OptionList values = new OptionList();

        public static ReferenceType
                BILL_OF_LADING = new ReferenceType("BILL_OF_LADING"),
                CUSTOMER_REFERENCE = new ReferenceType("CUSTOMER_REFERENCE"),
                DEPARTMENT_NUMBER = new ReferenceType("DEPARTMENT_NUMBER"),
                INVOICE_NUMBER = new ReferenceType("INVOICE_NUMBER"),
                P_O_NUMBER = new ReferenceType("P_O_NUMBER"),
                SHIPMENT_INTEGRITY = new ReferenceType("SHIPMENT_INTEGRITY"),
                STORE_NUMBER = new ReferenceType("STORE_NUMBER");

        public ReferenceType(String code) {
            super(code);
            values.add(this);
        }

        /**
         * Bound to the same custom key string as the REFERENCE_TYPE constant, so both refer to one
         * stored value.
         */
        public static final PropertyAccessor<ReferenceType> propertyAccessor = new CustomPropertyAccessor("FEDEX_REFERENCE_TYPE").withConversionTo(ReferenceType.class, new OptionList.FromCode(ReferenceType.values), toCode);
    }

    public boolean hasReferenceTypeSet() {
        return getReferenceType() != null;
    }

    public static FieldDescription getReferenceTypeFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("Reference Type")
                .setProperty("referenceType", ReferenceType.class, orderToFedExOrder)
                .setToolTip("Customer reference type.")
                .setOptions(ReferenceType.values.toArray(), null, false)
                .build();
    }

    /**
     * It has the same text as the key that ReferenceType.propertyAccessor uses.
     */
    private static final String REFERENCE_TYPE = "FEDEX_REFERENCE_TYPE";
    private static final String REFERENCE_VALUE = "FEDEX_REFERENCE_VALUE";

    @NotNull
    public DBString getReferenceValue() {
        return DBString.of(self.getCustom(REFERENCE_VALUE));
    }

    public void setReferenceValue(@NotNull DBString referenceValue) {
        self.setCustom(REFERENCE_VALUE, referenceValue.toString(null));
    }

    /**
     * The reference value can be edited only once a reference type is chosen, through
     * hasReferenceTypeSet.
     */
    public static FieldDescription getReferenceValueFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("Reference Value")
                .setProperty("referenceValue", DBString.class, new OrderAccessor<DBString>()
                        {
                            @Override
                            public void setValue(@NotNull Order order, @NotNull DBString value) {
                                new FedExOrder(order).setReferenceValue(value);
                            }
                            @Nullable
                            @Override
                            public DBString getValue(@NotNull Order order) {
                                return new FedExOrder(order).getReferenceValue();
                            }
                        })
                .setEnabled(new Predicate<Order>() {
                    @Override
                    public boolean apply(@NotNull Order order) {
                        return new FedExOrder(order).hasReferenceTypeSet();
                    }
                })
                .build();
    }

    /**
     * The first non-empty value wins, in this order: invoice number, then effective reference 1,
     * then the order number string. For example, with no invoice number and reference 1 set to
     * "PO-7", the result is "PO-7".
     */
    public DBString getInvoiceReferenceField() {
        if(self.getInvoiceNumber().isNotEmpty()) {
            return self.getInvoiceNumber();
        } else if(CoreOrderService.getEffectiveReference(self, 1).isNotEmpty()) {
            return CoreOrderService.getEffectiveReference(self, 1);
        }
        return self.getOrderNumberString();
    }

    private static final String TRANSACTION_ID = "FEDEX_TRANSACTION_ID";

    public DBString getTransactionId() {
        return DBString.of(self.getCustom(TRANSACTION_ID));
    }

    public void setTransactionId(DBString transactionId) {
        self.setCustom(TRANSACTION_ID, transactionId.toString(null));
    }

    public TransactionDetail getTransactionDetail() {
        // With no stored transaction ID, null is returned and no TransactionDetail is built.
        // Otherwise the stored ID is the first constructor argument and null the second.
        if (getTransactionId().isEmpty()) return null;
        return new TransactionDetail(getTransactionId().toString(), null);
    }

    private static final String ALCOHOL = "FEDEX_ALCOHOL";

    public DBBoolean isAlcohol() {
        return DBBoolean.of(self.getCustom(ALCOHOL));
    }

    public void setAlcohol(@NotNull DBBoolean b) {
        self.setCustom(ALCOHOL, b.toString(null));
    }

    public static FieldDescription getAlcoholFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Alcohol")
                .setProperty("alcohol", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    @Deprecated
    private static final String FUTURE_DAY_SHIPMENT = "FEDEX_FUTURE_DAY_SHIPMENT";

    /**
     * The result depends on the clock: false when no effective future ship time is set, and
     * otherwise true only while that time is still after now, so the same order can change from
     * true to false.
     */
    public boolean isFutureDayShipment() {
        DBLong dbLongShipTime = CoreOrderService.getEffectiveFutureShipTime(self);
        if (!dbLongShipTime.isSet()) return false;
        DateTime shipTime = new DateTime(dbLongShipTime.asDateForce());
        return shipTime.isAfterNow();
    }

    private static final String COD_RECIPIENT_DETAIL = "FEDEX COD RECIPIENT DETAIL";

    /**
     * Derived from the COD recipient address view, which counts as set when any of its fields is
     * non-empty. It does not read the COD_RECIPIENT_DETAIL key that setCODRecipient writes.
     */
    public boolean isCODRecipient() {
        return getCodRecipientAddress().isNotEmpty();
    }

    private static final String HOLD_SATURDAY = "FEDEX_HOLD_SATURDAY";

    public boolean isHoldSaturday() {
        // Boolean.parseBoolean yields true only for "true" in any letter case. An unset key (null)
        // or any other text reads as false.
        return Boolean.parseBoolean(self.getCustom(HOLD_SATURDAY));
    }

    private static final String HOME_DELIVERY_PREMIUM = "FEDEX_HOME_DELIVERY_PREMIUM";

    public boolean isHomeDeliveryPremium() {
        return Boolean.parseBoolean(self.getCustom(HOME_DELIVERY_PREMIUM));
    }

    private static final String INSIDE_DELIVERY = "FEDEX_INSIDE_DELIVERY";

    @NotNull
    public DBBoolean isInsideDelivery() {
        return DBBoolean.of(self.getCustom(INSIDE_DELIVERY));
    }

    public void setInsideDelivery(@NotNull DBBoolean b) {
        self.setCustom(INSIDE_DELIVERY, b.toString(null));
    }

    public static FieldDescription getInsideDeliveryFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Inside Delivery")
                .setProperty("insideDelivery", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    /**
     * A present order-level SATURDAY_DELIVERY custom value takes precedence, even an empty one,
     * because the check is only for null. Only when it is absent does the older FedEx-specific key
     * supply the value.
     */
    public @NotNull
    DBBoolean isSaturdayDelivery() {
        String value = self.getCustom(Order.CustomNames.SATURDAY_DELIVERY.getName());
        if(value != null) {
            return self.getSaturdayDelivery();
        }
        // otherwise, retrieve the deprecated setting
        return DBBoolean.of(self.getCustom(DEPRECATED_SATURDAY_DELIVERY));
    }

    public void setSaturdayDelivery(@NotNull DBBoolean b) {
        // The legacy key is cleared first, so a stale legacy value cannot resurface through
        // isSaturdayDelivery if the shared setting is left unset.
        self.setCustom(DEPRECATED_SATURDAY_DELIVERY, null);
        self.setSaturdayDelivery(b);
    }

    /**
     * Still read by isSaturdayDelivery as the fallback, and cleared by setSaturdayDelivery.
     */
    public static final String DEPRECATED_SATURDAY_DELIVERY = "FEDEX_SATURDAY_DELIVERY";

    public static FieldDescription getSaturdayDeliveryFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Saturday Delivery")
                .setProperty("saturdayDelivery", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    private static final String SATURDAY_PICKUP = "FEDEX_SATURDAY_PICKUP";

    public @NotNull
    DBBoolean isSaturdayPickup() {
        return DBBoolean.of(self.getCustom(SATURDAY_PICKUP));
    }

    public void setSaturdayPickup(@NotNull DBBoolean b) {
        self.setCustom(SATURDAY_PICKUP, b.toString(null));
    }

    public static FieldDescription getSaturdayPickupFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Saturday Pickup")
                .setProperty("saturdayPickup", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    public void setCODRecipient(boolean b) {
        self.setCustom(FedExOrder.COD_RECIPIENT_DETAIL, Boolean.toString(b));
    }

    public void setHoldSaturday(boolean b) {
        self.setCustom(FedExOrder.HOLD_SATURDAY, Boolean.toString(b));
    }

    public void setHomeDeliveryPremium(boolean b) {
        self.setCustom(FedExOrder.HOME_DELIVERY_PREMIUM, Boolean.toString(b));
    }

    /**
     * Each constructor call adds the instance to values, which is declared ahead of the constants
     * for that reason.
     */
    public static class DropOffType extends FedExOption {
        public static OptionList values = new OptionList();

        public static DropOffType
                BUSINESS_SERVICE_CENTER = new DropOffType("BUSINESS_SERVICE_CENTER"),
                DROP_BOX = new DropOffType("DROP_BOX"),
                REGULAR_PICKUP = new DropOffType("REGULAR_PICKUP"),
                REQUEST_COURIER = new DropOffType("REQUEST_COURIER"),
                STATION = new DropOffType("STATION");

        public DropOffType(String code) {
            super(code);
            values.add(this);
        }
    }

    private static final String DROP_OFF_TYPE = "FEDEX_DROP_OFF_TYPE";

    @Nullable
    public DropOffType getDropOffType() {
        return (DropOffType) OptionList.fromCode(DropOffType.values, self.getCustom(DROP_OFF_TYPE));
    }

    public void setDropOffType(@Nullable DropOffType dropOffType) {
        self.setCustom(DROP_OFF_TYPE, (String) DropOffType.toCode.transform(dropOffType));
    }

    /**
     * An unset drop-off type defaults to REGULAR_PICKUP.
     */
    @Nullable
    public DropOffType getEffectiveDropOffType() {
        return getDropOffType() == null ? DropOffType.REGULAR_PICKUP : getDropOffType();
    }

    /**
     * There is no separate stored effective value: setting it stores an explicit drop-off type,
     * which then replaces the REGULAR_PICKUP default.
     */
    public void setEffectiveDropOffType(DropOffType dropOffType) {
        setDropOffType(dropOffType);
    }

    /**
     * The raw accessor edits the stored type, and the effective getter shows REGULAR_PICKUP when
     * nothing is stored.
     */
    public static FieldDescription getDropOffTypeFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Drop-Off Type")
                .setProperty("dropOffType", DropOffType.class, new OrderAccessor<DropOffType>() {
                    @Override
                    public void setValue(@NotNull Order target, @Nullable DropOffType value) {
                        new FedExOrder(target).setDropOffType(value);
                    }

                    @Nullable
                    @Override
                    public DropOffType getValue(@NotNull Order target) {
                        return new FedExOrder(target).getDropOffType();
                    }
                })
                .setEffectiveGetter(new OrderGetter<DropOffType>() {
                    @Nullable
                    @Override
                    public DropOffType getValue(@NotNull Order order) {
                        return new FedExOrder(order).getEffectiveDropOffType();
                    }
                })
                .setToolTip("How to deliver your shipment to FedEx.")
                .setOptions(DropOffType.values.toArray(), null, false)
                .build();
    }

    /**
     * Both statics are non-final and read by the constructor, so they must be initialised before
     * any FedExOrder is created.
     */
    public static String COD_RECIPIENT_ADDRESS_PREFIX = "FEDEX_COD_RECIPIENT_";
    public static String[] COD_RECIPIENT_ADDRESS_FIELDS = createCodRecipientAddressFields();
    /**
     * Clones the shared default name array so that the defaults used by other OrderAddressAsPart
     * views are left unchanged. It then renames the last-name slot to "NAME" and the company slot
     * to "COMPANY_NAME", indexing by Fields ordinal, so the array order must follow that enum.
     */
    private static String[] createCodRecipientAddressFields() {
        String[] fields = OrderAddressAsPart.defaultFieldNames.clone();
        fields[OrderAddressAsPart.Fields.LASTNAME.ordinal()] = "NAME";
        fields[OrderAddressAsPart.Fields.COMPANY.ordinal()] = "COMPANY_NAME";
        return fields;
    }

    /**
     * Holds the renamed COD recipient fields under the "FEDEX_COD_RECIPIENT_" prefix and is built
     * once in the constructor. isCODRecipient reads its emptiness.
     */
    private final OrderAddress codRecipientAddress;

    public OrderAddress getCodRecipientAddress() {
        return codRecipientAddress;
    }

    /**
     * Copies the shared address description and replaces its children with an explicit list of
     * eleven address fields.
     */
    public static FieldDescription getCODRecipientOrderAddressFieldDescription() {
        return OrderAddressFieldDescriptions.orderAddress.copy()
                .setDisplayName("COD Recipient")
                .setProperty("codRecipientAddress", OrderAddress.class, orderToFedExOrder)
                .setChildren(new FieldDescription[] {
                        OrderAddressFieldDescriptions.companyFieldDescription,
                        OrderAddressFieldDescriptions.nameFirstFieldDescription,
                        OrderAddressFieldDescriptions.nameLastFieldDescription,
                        OrderAddressFieldDescriptions.addressFieldDescription,
                        OrderAddressFieldDescriptions.addressAptFieldDescription,
                        OrderAddressFieldDescriptions.cityFieldDescription,
                        OrderAddressFieldDescriptions.stateFieldDescription,
                        OrderAddressFieldDescriptions.zipFieldDescription,
                        OrderAddressFieldDescriptions.countryFieldDescription,
                        OrderAddressFieldDescriptions.phoneFieldDescription,
                        OrderAddressFieldDescriptions.emailFieldDescription
                })
                .setToolTip("Override if COD Recipient is different than shipper.")
                .build();
    }

    private static final String HOLD_AT_LOCATION = "FEDEX_HOLD_AT_LOCATION";

    @NotNull
    public DBBoolean isHoldAtLocation() {
        return DBBoolean.of(self.getCustom(HOLD_AT_LOCATION));
    }

    public void setHoldAtLocation(@NotNull DBBoolean b) {
        self.setCustom(HOLD_AT_LOCATION, b.toString(null));
    }

    /**
     * The Hold-at-Location checkbox heads ten child fields. The child descriptions are static
     * fields, so they must be initialised before this method is called.
     */
    public static FieldDescription getHoldAtLocationFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Hold at FedEx Location")
                .setProperty("holdAtLocation", DBBoolean.class, orderToFedExOrder)
                .useChildrenEnabledCondition()
                .setChildren(new FieldDescription[]
                {
                        halCompanyFieldDescription,
                        halFirstNameFieldDescription,
                        halLastNameFieldDescription,
                        halContactPhoneFieldDescription,
                        halAddressFieldDescription,
                        halCityFieldDescription,
                        halStateFieldDescription,
                        halZipFieldDescription,
                        halCountryFieldDescription,
                        halPhoneFieldDescription
                })
                .build();
    }

    /**
     * Each Hold-at-Location part is stored under its own key and edited through its own DBString
     * field.
     */
    private static final String HAL_FIRSTNAME = "FEDEX_HAL_FIRSTNAME";

    public DBString getHalFirstName() {
        return DBString.of(self.getCustom(HAL_FIRSTNAME));
    }

    public void setHalFirstName(DBString firstName) {
        self.setCustom(HAL_FIRSTNAME, firstName.toString(null));
    }

    public static FieldDescription halFirstNameFieldDescription = FieldDescription
            .builder()
            .setDisplayName("First Name")
            .setProperty("halFirstName", DBString.class, orderToFedExOrder)
            .build();

    /**
     * The key string is what stored orders carry, so changing it would stop existing values from
     * being read.
     */
    private static final String HAL_LASTNAME = "FEDEX_HAL_LASTTNAME";

    public DBString getHalLastName() {
        return DBString.of(self.getCustom(HAL_LASTNAME));
    }

    public void setHalLastName(DBString lastName) {
        self.setCustom(HAL_LASTNAME, lastName.toString(null));
    }

    public static FieldDescription halLastNameFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Last Name")
            .setProperty("halLastName", DBString.class, orderToFedExOrder)
            .build();

    /**
     * Combines the stored first and last names with a single space as the separator passed to
     * DBString.join.
     */
    public DBString getHalFullName() {
        return getHalFirstName().join(getHalLastName(), " ");
    }

    private static final String HAL_CONTACTPHONE = "FEDEX_HAL_CONTACT_PHONE";

    public DBString getHalContactPhone() {
        return DBString.of(self.getCustom(HAL_CONTACTPHONE));
    }

    public void setHalContactPhone(DBString halContactPhone) {
        self.setCustom(HAL_CONTACTPHONE, halContactPhone.toString(null));
    }

    public static FieldDescription halContactPhoneFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Contact Phone")
            .setProperty("halContactPhone", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_COMPANY = "FEDEX_HAL_COMPANY";

    public DBString getHalCompany() {
        return DBString.of(self.getCustom(HAL_COMPANY));
    }

    public void setHalCompany(DBString company) {
        self.setCustom(HAL_COMPANY, company.toString(null));
    }

    public static FieldDescription halCompanyFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Company")
            .setProperty("halCompany", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_ADDRESS = "FEDEX_HAL_ADDRESS";

    public DBString getHalAddress() {
        return DBString.of(self.getCustom(HAL_ADDRESS));
    }

    public void setHalAddress(DBString halAddress) {
        self.setCustom(HAL_ADDRESS, halAddress.toString(null));
    }

    public static FieldDescription halAddressFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Address")
            .setProperty("halAddress", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_CITY = "FEDEX_HAL_CITY";

    public DBString getHalCity() {
        return DBString.of(self.getCustom(HAL_CITY));
    }

    public void setHalCity(DBString halCity) {
        self.setCustom(HAL_CITY, halCity.toString(null));
    }

    public static FieldDescription halCityFieldDescription = FieldDescription
            .builder()
            .setDisplayName("City")
            .setProperty("halCity", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_STATE = "FEDEX_HAL_STATE";

    public DBString getHalState() {
        return DBString.of(self.getCustom(HAL_STATE));
    }

    public void setHalState(DBString halState) {
        self.setCustom(HAL_STATE, halState.toString(null));
    }

    public static FieldDescription halStateFieldDescription = FieldDescription
            .builder()
            .setDisplayName("State")
            .setProperty("halState", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_ZIP = "FEDEX_HAL_ZIP";

    public DBString getHalZip() {
        return DBString.of(self.getCustom(HAL_ZIP));
    }

    public void setHalZip(DBString halZip) {
        self.setCustom(HAL_ZIP, halZip.toString(null));
    }

    public static FieldDescription halZipFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Zip")
            .setProperty("halZip", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_COUNTRY = "FEDEX_HAL_COUNTRY";

    public DBString getHalCountry() {
        return DBString.of(self.getCustom(HAL_COUNTRY));
    }

    public void setHalCountry(DBString halCountry) {
        self.setCustom(HAL_COUNTRY, halCountry.toString(null));
    }

    public Country getHalCountryCountry() {
        // Tries to match the stored text to an ISO country. If nothing matches, it builds a plain
        // Country from the raw text, so a non-null Country is always returned.
        Country isoCountry = ISOCountry.guess(getHalCountry());
        return isoCountry != null ? isoCountry : new Country(getHalCountry());
    }

    public static FieldDescription halCountryFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Country")
            .setProperty("halCountry", DBString.class, orderToFedExOrder)
            .build();

    private static final String HAL_PHONE = "FEDEX_HAL_PHONE";

    public DBString getHalPhone() {
        return DBString.of(self.getCustom(HAL_PHONE));
    }

    public void setHalPhone(DBString halPhone) {
        self.setCustom(HAL_PHONE, halPhone.toString(null));
    }

    public static FieldDescription halPhoneFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Location Phone")
            .setProperty("halPhone", DBString.class, orderToFedExOrder)
            .build();

    private static final String DANGEROUS_GOODS = "FEDEX_DANGEROUS_GOODS";

    @NotNull
    public DBBoolean isDangerousGoods() {
        return DBBoolean.of(self.getCustom(DANGEROUS_GOODS));
    }

    public void setDangerousGoods(@NotNull DBBoolean b) {
        self.setCustom(DANGEROUS_GOODS, b.toString(null));
    }

    private static final String DG_ACCESSIBLE = "FEDEX_DG_ACCESSIBLE";

    @NotNull
    public DBBoolean isDGAccessible() {
        return DBBoolean.of(self.getCustom(DG_ACCESSIBLE));
    }

    public void setDGAccessible(@NotNull DBBoolean b) {
        self.setCustom(DG_ACCESSIBLE, b.toString(null));
    }

    private static final String DG_CARGO_AIRCRAFT_ONLY = "FEDEX_DG_CARGO_AIRCRAFT_ONLY";

    @NotNull
    public DBBoolean isDGCargoAircraftOnly() {
        return DBBoolean.of(self.getCustom(DG_CARGO_AIRCRAFT_ONLY));
    }

    public void setDGCargoAircraftOnly(@NotNull DBBoolean b) {
        self.setCustom(DG_CARGO_AIRCRAFT_ONLY, b.toString(null));
    }

    /**
     * The dangerous-goods checkbox heads the Accessible and Cargo Aircraft Only flags, which are
     * stored under their own keys.
     */
    public static FieldDescription getDangerousGoodsFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Dangerous Goods")
                .setProperty("dangerousGoods", DBBoolean.class, orderToFedExOrder)
                .useChildrenEnabledCondition()
                .setChildren(new FieldDescription[] {
                        getDangerousGoodsAccessibleFieldDescription(),
                        getDangerousGoodsCargoAircraftOnlyFieldDescription() })
                .build();
    }

    public static FieldDescription getDangerousGoodsAccessibleFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Accessible")
                .setProperty("dGAccessible", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    public static FieldDescription getDangerousGoodsCargoAircraftOnlyFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Cargo Aircraft Only")
                .setProperty("dGCargoAircraftOnly", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    /**
     * Copies the shared email-label field but enables it only for return orders, through
     * isEmailLabelEnabled.
     */
    public static FieldDescription emailLabelFieldDescription = OrderFieldDescriptions.emailLabelFieldDescription.copy()
            .setEnabled(new Predicate<Order>() {
                @Override
                public boolean apply(@NotNull Order order) {
                    return new FedExOrder(order).isEmailLabelEnabled();
                }})
            .build();

    public static FieldDescription recipientTaxIdFieldDescription = OrderFieldDescriptions.getRecipientTaxIdFieldDescription();
    public static FieldDescription recipientTaxIdTypeFieldDescription = OrderFieldDescriptions.getRecipientTaxIdTypeFieldDescription();

    /**
     * Enabled only for international orders. Several children are static fields, such as the
     * shipper tax ID type, the duties payor and the recipient customs ID type, so they must be
     * initialised before this method runs.
     */
    public static FieldDescription getInternationalDetailFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("International")
                .setEnabled(new Predicate<Order>() {
                    @Override
                    public boolean apply(@NotNull Order order) {
                        return CoreOrderService.isInternational(order);
                    }
                })
                .setChildren(new FieldDescription[] {
                        getBrokerFieldDescription(),
                        getShipperTaxIdFieldDescription(),
                        shipperTaxIdTypeFieldDescription,
                        recipientTaxIdFieldDescription,
                        recipientTaxIdTypeFieldDescription,
                        recipientCustomsIdTypeFieldDescription,
                        getRecipientCustomsIdFieldDescription(),
                        getImporterFieldDescription(),
                        dutiesPaymentOptionFieldDescription,
                        getFreightFieldDescription(),
                        OrderFieldDescriptions.getInsuranceChargesFieldDescription(),
                        getCommercialInvoiceFieldDescription(),
                        OrderFieldDescriptions.getNaftaFieldDescription(),
                        getExportLicenseFieldDescription(),
                        getB13AFormFieldDescription(),
                        OrderFieldDescriptions.getCertificateOfOriginFieldDescription(),
                        OrderFieldDescriptions.getDocumentsOnlyFieldDescription()
                })
                .build();
    }

    public static FieldDescription emailNotificationsFieldDescription = FieldDescription
            .builder()
            .setDisplayName("Email Notifications")
            .setChildren(new FieldDescription[] {
                    OrderFieldDescriptions.getNotifyRecipientFieldDescription(),
                    OrderFieldDescriptions.getNotifyShipperFieldDescription(),
                    OrderFieldDescriptions.getNotifyBrokerFieldDescription(),
                    OrderFieldDescriptions.getNotifyEmailFieldDescription(),
            })
            .build();

    /**
     * Built during static initialisation. It reaches many static description fields directly or
     * through the methods it calls (hal*, purpose, email label, recipient tax and customs ID,
     * duties payor, recipient account number, email notifications). A static field read before its
     * initializer runs is null, so this field must stay declared after all of them.
     */
    public static FieldDescription advancedOptionsFieldDescription = FieldDescription.builder()
            .setDisplayName("Advanced Options")
            .setChildren(new FieldDescription[]
                    {
                            getReferenceTypeFieldDescription(),
                            getReferenceValueFieldDescription(),
                            getDropOffTypeFieldDescription(),
                            getShippingChargesPayorFieldDescription(),
                            recipientAccountNumberFieldDescription,
                            getCODRecipientOrderAddressFieldDescription(),
                            getCodRecipientTaxIdFieldDescription(),
                            getCodRecipientTaxIdTypeFieldDescription(),
                            getAlcoholFieldDescription(),
                            getDangerousGoodsFieldDescription(),
                            getHoldAtLocationFieldDescription(),
                            getInsideDeliveryFieldDescription(),
                            getInternationalDetailFieldDescription(),
                            getElectronicTradeDocumentsFieldDescription(),
                            getSaturdayDeliveryFieldDescription(),
                            getSaturdayPickupFieldDescription(),
                            OrderFieldDescriptions.returnFieldDescription,
                            emailLabelFieldDescription,
                            OrderFieldDescriptions.rmaReasonFieldDescription,
                            emailNotificationsFieldDescription
                    })
            .build();

    /**
     * An immutable list of services excluded from returns, checked by isShipTypeSuitableForReturn.
     */
    public static final List<FedExShipType> servicesNotAvailableForReturn = ImmutableList.of(FedExShipType.FEDEX_EXPRESS_SAVER, FedExShipType.FEDEX_1_DAY_FREIGHT);

    public boolean isShipTypeSuitableForReturn() {
        // For SmartPost types only ParcelReturn qualifies. Every other ship type qualifies unless
        // it appears in servicesNotAvailableForReturn.
        if(CoreOrderService.getModulesShipType(self) instanceof FedExSmartPostShipType) {
            return CoreOrderService.getModulesShipType(self).equals(FedExSmartPostShipType.ParcelReturn);
        }
        return !servicesNotAvailableForReturn.contains(CoreOrderService.getModulesShipType(self));
    }

    public boolean isEmailLabelEnabled() {
        return self.isReturn().booleanValue(false);
    }

    public boolean isSmartPost() {
        // Decided from the effective ship-via text, compared case-insensitively with "FedEx
        // SmartPost", not from the ship type class.
        return CoreOrderService.getEffectiveShipVia(self).equalsIgnoreCase(DBString.of("FedEx SmartPost"));
    }

    private static final String FEDEX_ETD = "FEDEX_ETD";

    @NotNull
    public DBBoolean getElectronicTradeDocuments() {
        return DBBoolean.of(self.getCustom(FEDEX_ETD));
    }

    public void setElectronicTradeDocuments(@NotNull DBBoolean b) {
        self.setCustom(FEDEX_ETD, b.toString(null));
    }

    public static FieldDescription getElectronicTradeDocumentsFieldDescription() {
        return FieldDescription
                .builder()
                .setDisplayName("Electronic Trade Documents")
                .setProperty("electronicTradeDocuments", DBBoolean.class, orderToFedExOrder)
                .build();
    }

    /**
     * Pairs the raw and effective shipper tax ID with two _FR_ custom keys, and its data key
     * converts to DBString. The criterion holds when the stored shipperTaxId is empty, which is
     * the case where the effective value comes from the account default or is empty for domestic
     * orders.
     */
    public static Order.Freezer shipperTaxIdFreezer = new EffectiveValueFreezer<DBString, Object>(
            new GeneralPropertyAccessor("shipperTaxId", DBString.class, orderToFedExOrder),
            new GeneralPropertyAccessor("effectiveShipperTaxId", DBString.class, orderToFedExOrder),
            new CustomPropertyAccessor("_FR_SHIPPER_TAXID"),
            new CustomPropertyAccessor("_FR_SHIPPER_TAXID_DATA").withConversionTo(DBString.class),
            new PropertyCriteria(new GeneralPropertyAccessor("shipperTaxId", DBString.class, orderToFedExOrder), DBString.isEmpty)
    ).forOrder();

    /**
     * The data key converts TaxIdType through TaxIdType.transformer in both directions. The
     * criterion applies NotNull to the shipperTaxId property, not to shipperTaxIdType.
     */
    public static Order.Freezer shipperTaxIdTypeFreezer = new EffectiveValueFreezer<TaxIdType, Object>(
            new GeneralPropertyAccessor("shipperTaxIdType", TaxIdType.class, orderToFedExOrder),
            new GeneralPropertyAccessor("effectiveShipperTaxIdType", TaxIdType.class, orderToFedExOrder),
            new CustomPropertyAccessor("_FR_SHIPPER_TAXIDTYPE"),
            new PropertyAccessorTransformer<TaxIdType>(
                    new CustomPropertyAccessor("_FR_SHIPPER_TAXIDTYPE_DATA"),
                    TaxIdType.transformer,
                    TaxIdType.transformer),
            new PropertyCriteria(
                    new GeneralPropertyAccessor("shipperTaxId", DBString.class, orderToFedExOrder),
                    new com.selsavio.cordage.util.criteria.NotNull()
            )
    ).forOrder();
}
