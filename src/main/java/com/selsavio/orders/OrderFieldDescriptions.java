/*
 * Builds the FieldDescription metadata that describes properties of an Order: a display name, a
 * property name and class, and optionally a tooltip, database column, editor class, option list,
 * enabled or validity predicate, and an effective getter. Many fields give the builder only a
 * property name and class. The rest supply anonymous accessors that either read and write the
 * Order directly or route through static CoreOrderService methods. The static methods build a new
 * description on each call, while the static fields are built once at class initialization and
 * shared by every caller. Where an effective getter is set, a field carries both the value stored
 * on the order and a value derived by CoreOrderService.
 */
package com.selsavio.orders;

import com.google.common.base.Predicate;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderAccessor;
import com.selsavio.cordage.orders.TermsOfSaleOption;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no instance state; every member is static, either a factory method or a shared field.
 */
public class OrderFieldDescriptions {

  /**
   * Describes the order's string id with only a display name and property. The static primaryId
   * field further down covers the same property and adds an explicit accessor and the "id"
   * database column.
   */
  @NotNull
  public static FieldDescription getPrimaryIdFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Primary ID")
        .setProperty("id", String.class)
        .build();
  }

  /**
   * The builder is called without type arguments, so the result is a raw FieldDescription. Only
   * the property name and DBString class are supplied; no accessor is given.
   */
  @NotNull
  public static FieldDescription getPoNumberFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("PO Number")
        .setProperty("poNumber", DBString.class)
        .build();
  }

  /**
   * Supplies an explicit accessor, so reads go through isBypassAddressValidation and writes
   * through setBypassAddressValidation. The tooltip repeats the display name.
   */
  @NotNull
  public static FieldDescription<Order, DBBoolean> getBypassAddressValidationFieldDescription() {
    return FieldDescription.<Order, DBBoolean>builder()
        .setDisplayName("Bypass Address Validation")
        .setProperty("bypassAddressValidation", DBBoolean.class, new OrderAccessor<DBBoolean>() {
          @Override
          public void setValue(@NotNull Order target, @NotNull DBBoolean value) {
            target.setBypassAddressValidation(value);
          }

          @Override
          @NotNull
          public DBBoolean getValue(@NotNull Order target) {
            return target.isBypassAddressValidation();
          }
        })
        .setToolTip("Bypass Address Validation")
        .build();
  }

  /**
   * Pairs the stored shipVia property with an effective getter. Callers can read both the value
   * saved on the order and the one CoreOrderService resolves for it, which the annotation allows
   * to be null.
   */
  @NotNull
  public static FieldDescription<Order, DBString> getShipViaFieldDescription() {
    return FieldDescription.<Order, DBString>builder()
        .setDisplayName("Ship Via")
        .setProperty("shipVia", DBString.class)
        .setEffectiveGetter(new OrderGetter<DBString>() {
          @Override
          @Nullable
          public DBString getValue(@NotNull Order order) {
            return CoreOrderService.getEffectiveShipVia(order);
          }
        })
        .build();
  }

  /**
   * Same split as Ship Via: a stored shipType property plus a CoreOrderService effective value.
   * Here the effective getter carries no nullability annotation.
   */
  @NotNull
  public static FieldDescription<Order, DBString> getShipTypeFieldDescription() {
    return FieldDescription.<Order, DBString>builder()
        .setDisplayName("Ship Type")
        .setProperty("shipType", DBString.class)
        .setEffectiveGetter(new OrderGetter<DBString>() {
          @Override
          public DBString getValue(@NotNull Order order) {
            return CoreOrderService.getEffectiveShipType(order);
          }
        })
        .build();
  }

  @NotNull
  public static FieldDescription getInvoiceNumberFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Invoice #")
        .setProperty("invoiceNumber", DBString.class)
        .setToolTip("Invoice number")
        .build();
  }

  /**
   * The explicit accessor maps the saturdayDelivery property onto the order's getSaturdayDelivery
   * and setSaturdayDelivery.
   */
  @NotNull
  public static FieldDescription<Order, DBBoolean> getSaturdayDeliveryFieldDescription() {
    return FieldDescription.<Order, DBBoolean>builder()
        .setDisplayName("Saturday Delivery")
        .setProperty("saturdayDelivery", DBBoolean.class, new OrderAccessor<DBBoolean>() {
          @Override
          public void setValue(@NotNull Order target, @NotNull DBBoolean value) {
            target.setSaturdayDelivery(value);
          }

          @Override
          @NotNull
          public DBBoolean getValue(@NotNull Order target) {
            return target.getSaturdayDelivery();
          }
        })
        .build();
  }

  /**
   * Sets the name, class and accessor in three separate builder calls instead of one setProperty
   * call. The accessor reads and writes the stored content type, with null allowed both ways. The
   * effective getter asks CoreOrderService for the value that applies to the order. The
   * package-level contentTypeProperty field near the end names the same property separately.
   */
  @NotNull
  public static FieldDescription getEffectiveContentTypeFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Content Type")
        .setPropertyName("contentType")
        .setPropertyClass(DBString.class)
        .setAccessor(new OrderAccessor<DBString>() {
          @Override
          public void setValue(@NotNull Order order, @Nullable DBString value) {
            order.setContentType(value);
          }

          @Override
          @Nullable
          public DBString getValue(@NotNull Order order) {
            return order.getContentType();
          }
        })
        .setEffectiveGetter(new OrderGetter<DBString>() {
          @Override
          @Nullable
          public DBString getValue(@NotNull Order order) {
            return CoreOrderService.getEffectiveContentType(order);
          }
        })
        .setToolTip("Content Type helps customs to facilitate clearance and to ensure that duties, taxes, and fees are correctly assessed")
        .build();
  }

  /**
   * The editor works with a plain Boolean while the order stores a DBBoolean. setEditorValueClass
   * and the two DBBoolean converters bridge the two types. The field is enabled only when
   * CoreOrderService.isDocumentsOnlyEnabled returns true for the order.
   */
  @NotNull
  public static FieldDescription<Order, DBBoolean> getDocumentsOnlyFieldDescription() {
    return FieldDescription.<Order, DBBoolean>builder()
        .setDisplayName("Documents of No Commercial Value")
        .setProperty("documentsOnly", DBBoolean.class, new OrderAccessor<DBBoolean>() {
          @Override
          @Nullable
          public DBBoolean getValue(@NotNull Order o) {
            return o.getDocumentsOnly();
          }

          @Override
          public void setValue(@NotNull Order o, @NotNull DBBoolean value) {
            o.setDocumentsOnly(value);
          }
        })
        .setEnabled(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return CoreOrderService.isDocumentsOnlyEnabled(o);
          }
        })
        .setEditorValueClass(Boolean.class)
        .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean)
        .build();
  }

  /**
   * Reads and writes the effective ship time, not a stored one: the getter asks CoreOrderService
   * and the setter calls setEffectiveFutureShipTime, with null allowed. The value is a DBLong
   * while the editor class is Date. Compare futureShipTimeGetter near the end, which reads the raw
   * getFutureShipTime.
   */
  @NotNull
  public static FieldDescription<Order, DBLong> getEffectiveFutureShipTimeFieldDescription() {
    return FieldDescription.<Order, DBLong>builder()
        .setDisplayName("Future Ship Date")
        .setProperty("effectiveFutureShipTime", DBLong.class, new OrderAccessor<DBLong>() {
          @Override
          @Nullable
          public DBLong getValue(@NotNull Order target) {
            return CoreOrderService.getEffectiveFutureShipTime(target);
          }

          @Override
          public void setValue(@NotNull Order target, @Nullable DBLong value) {
            target.setEffectiveFutureShipTime(value);
          }
        })
        .setEditorValueClass(Date.class)
        .setToolTip("Future Ship Date")
        .build();
  }

  /**
   * The stored tax id is read and written directly on the order, and the effective value comes
   * from CoreOrderService. The field is enabled by isRecipientTaxIdEnabled, the same predicate the
   * type field below uses, so the two are enabled or disabled together.
   */
  @NotNull
  public static FieldDescription<Order, DBString> getRecipientTaxIdFieldDescription() {
    return FieldDescription.<Order, DBString>builder()
        .setDisplayName("Recipient Tax ID")
        .setProperty("recipientTaxId", DBString.class, new OrderAccessor<DBString>() {
          @Override
          public void setValue(@NotNull Order target, @NotNull DBString value) {
            target.setRecipientTaxId(value);
          }

          @Override
          @Nullable
          public DBString getValue(@NotNull Order target) {
            return target.getRecipientTaxId();
          }
        })
        .setEffectiveGetter(new OrderGetter<DBString>() {
          @Override
          @Nullable
          public DBString getValue(@NotNull Order order) {
            return CoreOrderService.getEffectiveRecipientTaxId(order);
          }
        })
        .setEnabled(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return CoreOrderService.isRecipientTaxIdEnabled(o);
          }
        })
        .setToolTip("Recipient's Tax Identification Number")
        .build();
  }

  /**
   * Unlike the tax id itself, both reading and writing the type go through CoreOrderService rather
   * than Order methods, and null may be written. The choices come from TaxIdType.values, passed as
   * an array.
   */
  @NotNull
  public static FieldDescription<Order, TaxIdType> getRecipientTaxIdTypeFieldDescription() {
    return FieldDescription.<Order, TaxIdType>builder()
        .setDisplayName("Recipient Tax ID Type")
        .setProperty("recipientTaxIdType", TaxIdType.class, new OrderAccessor<TaxIdType>() {
          @Override
          public void setValue(@NotNull Order target, @Nullable TaxIdType value) {
            CoreOrderService.setRecipientTaxIdType(target, value);
          }

          @Override
          @Nullable
          public TaxIdType getValue(@NotNull Order target) {
            return CoreOrderService.getRecipientTaxIdType(target);
          }
        })
        .setEffectiveGetter(new OrderGetter<TaxIdType>() {
          @Override
          @Nullable
          public TaxIdType getValue(@NotNull Order order) {
            return CoreOrderService.getEffectiveRecipientTaxIdType(order);
          }
        })
        .setOptions(TaxIdType.values.array(), null, false)
        .setToolTip("Recipient's Tax Identification Number Type")
        .setEnabled(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return CoreOrderService.isRecipientTaxIdEnabled(o);
          }
        })
        .build();
  }

  /**
   * Flag backed by applyCommercialInvoiceForm. The Taxes / Misc Charge field further down is
   * enabled only while this flag's isTrue() returns true.
   */
  @NotNull
  public static FieldDescription getCommercialInvoiceFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Commercial Invoice")
        .setProperty("applyCommercialInvoiceForm", DBBoolean.class)
        .build();
  }

  /**
   * Instead of supplying its own enabled predicate, this field calls useChildrenEnabledCondition
   * on the builder.
   */
  @NotNull
  public static FieldDescription getNaftaFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("NAFTA Certificate of Origin")
        .setProperty("applyNaftaForm", DBBoolean.class)
        .useChildrenEnabledCondition()
        .build();
  }

  @NotNull
  public static FieldDescription getSedFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("SED")
        .setProperty("applySedForm", DBBoolean.class)
        .build();
  }

  @NotNull
  public static FieldDescription getCertificateOfOriginFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Certificate Of Origin")
        .setProperty("certificateOfOrigin", DBBoolean.class)
        .build();
  }

  /**
   * Options come from TermsOfSaleOption.values as an array, passed the same way as the tax id type
   * options.
   */
  @NotNull
  public static FieldDescription getTermsOfSaleFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Terms Of Sale")
        .setProperty("termsOfSale", TermsOfSaleOption.class)
        .setOptions(TermsOfSaleOption.values.array(), null, false)
        .build();
  }

  /**
   * The only field here with both an enabled predicate and a validity predicate. Both are
   * delegated to the order: isFreightChargeEnabled decides whether the field is enabled, and
   * isFreightChargeValid whether it validates.
   */
  @NotNull
  public static FieldDescription<Order, DBMoney> getFreightChargeFieldDescription() {
    return FieldDescription.<Order, DBMoney>builder()
        .setDisplayName("Freight Charge")
        .setProperty("freightCharge", DBMoney.class, new OrderAccessor<DBMoney>() {
          @Override
          public void setValue(@NotNull Order o, @NotNull DBMoney value) {
            o.setFreightCharge(value);
          }

          @Override
          @NotNull
          public DBMoney getValue(@NotNull Order o) {
            return o.getFreightCharge();
          }
        })
        .setEnabled(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return o.isFreightChargeEnabled();
          }
        })
        .validates(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return o.isFreightChargeValid();
          }
        })
        .build();
  }

  /**
   * Enabled only when isApplyCommercialInvoiceForm().isTrue() holds, so any flag value for which
   * isTrue() is false disables this field. This ties it to the applyCommercialInvoiceForm property
   * described above.
   */
  @NotNull
  public static FieldDescription<Order, DBMoney> getTaxesOrMiscChargeFieldDescription() {
    return FieldDescription.<Order, DBMoney>builder()
        .setDisplayName("Taxes / Misc Charge")
        .setProperty("taxesMiscCharge", DBMoney.class, new OrderAccessor<DBMoney>() {
          @Override
          public void setValue(@NotNull Order o, @NotNull DBMoney value) {
            o.setTaxesMiscCharge(value);
          }

          @Override
          @Nullable
          public DBMoney getValue(@NotNull Order o) {
            return o.getTaxesMiscCharge();
          }
        })
        .setEnabled(new Predicate<Order>() {
          @Override
          public boolean apply(@NotNull Order o) {
            return o.isApplyCommercialInvoiceForm().isTrue();
          }
        })
        .build();
  }

  @NotNull
  public static FieldDescription getInsuranceChargesFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Insurance Charges")
        .setProperty("insuranceCharges", DBMoney.class)
        .build();
  }

  @NotNull
  public static FieldDescription getSEDLicenseNumberFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Number")
        .setProperty("SEDLicenseNumber", DBString.class)
        .setToolTip("The license number that authorizes ship product.")
        .build();
  }

  /**
   * The SED license date is stored as a DBLong but given a Date editor class, like the future ship
   * date.
   */
  @NotNull
  public static FieldDescription getSEDLicenseDateFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Date")
        .setProperty("SEDLicenseDate", DBLong.class)
        .setEditorValueClass(Date.class)
        .setToolTip("License Date")
        .build();
  }

  /**
   * Starts from the builder returned by copy() on the shared orderAddress description, then
   * overrides the display name, tooltip and property. Unlike the ship-from, ship-to and bill-to
   * fields, it supplies no accessor and no database column.
   */
  @NotNull
  public static FieldDescription getImporterAddressFieldDescription() {
    return OrderAddressFieldDescriptions.orderAddress.copy()
        .setDisplayName("Importer Address")
        .setToolTip("Importer Address")
        .setProperty("importerAddress", OrderAddress.class)
        .build();
  }

  /**
   * The property name is given as "ImporterTaxId", with a leading capital. The recipient fields
   * use names that start in lower case.
   */
  @NotNull
  public static FieldDescription getImporterTaxIdFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Importer Tax ID")
        .setProperty("ImporterTaxId", DBString.class)
        .setToolTip("Importer's Tax Identification Number")
        .build();
  }

  /**
   * Reads and writes go through CoreOrderService, as for the recipient type. This field has no
   * effective getter and no enabled predicate, and its setter is annotated not to accept null.
   */
  @NotNull
  public static FieldDescription getImporterTaxIdTypeFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Importer Tax ID Type")
        .setProperty("ImporterTaxIdType", TaxIdType.class, new OrderAccessor<TaxIdType>() {
          @Override
          public void setValue(@NotNull Order o, @NotNull TaxIdType value) {
            CoreOrderService.setImporterTaxIdType(o, value);
          }

          @Override
          @Nullable
          public TaxIdType getValue(@NotNull Order o) {
            return CoreOrderService.getImporterTaxIdType(o);
          }
        })
        .setOptions(TaxIdType.values.array(), null, false)
        .setToolTip("Importer's Tax Identification Number Type")
        .build();
  }

  @NotNull
  public static FieldDescription getOrderNumberStringFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Order #")
        .setProperty("orderNumberString", DBString.class)
        .setToolTip("Order #")
        .build();
  }

  @NotNull
  public static FieldDescription getCustomerNumberFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Customer #")
        .setProperty("customerNumber", DBString.class)
        .setToolTip("Customer #")
        .build();
  }

  /**
   * The Reference 1 and 2 descriptions carry only a name, class and tooltip. The reference
   * accessors and effective getters near the end of the class are separate fields.
   */
  @NotNull
  public static FieldDescription getReference1FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Reference 1")
        .setProperty("reference1", DBString.class)
        .setToolTip("Reference 1")
        .build();
  }

  @NotNull
  public static FieldDescription getReference2FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Reference 2")
        .setProperty("reference2", DBString.class)
        .setToolTip("Reference 2")
        .build();
  }

  /**
   * Maps a zero-based index to a reference field: 0 gives Reference 1 and 1 gives Reference 2. Any
   * other value, such as 2 or -1, throws IllegalArgumentException with a message like "Unsupported
   * reference field index: 2". Each call builds a new description through the getter it delegates
   * to.
   */
  public static FieldDescription getReferenceFieldDescription(int index) {
    if (index == 0) {
      return getReference1FieldDescription();
    } else if (index == 1) {
      return getReference2FieldDescription();
    }
    throw new IllegalArgumentException(String.format("Unsupported reference field index: %d", index));
  }

  /**
   * Custom fields 1 to 5 share one pattern: display name "Custom Field N" bound to property
   * numericCustomFieldN, typed as DBString.
   */
  @NotNull
  public static FieldDescription getCustomField1FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Custom Field 1")
        .setProperty("numericCustomField1", DBString.class)
        .setToolTip("Custom Field 1")
        .build();
  }

  @NotNull
  public static FieldDescription getCustomField2FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Custom Field 2")
        .setProperty("numericCustomField2", DBString.class)
        .setToolTip("Custom Field 2")
        .build();
  }

  @NotNull
  public static FieldDescription getCustomField3FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Custom Field 3")
        .setProperty("numericCustomField3", DBString.class)
        .setToolTip("Custom Field 3")
        .build();
  }

  @NotNull
  public static FieldDescription getCustomField4FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Custom Field 4")
        .setProperty("numericCustomField4", DBString.class)
        .setToolTip("Custom Field 4")
        .build();
  }

  @NotNull
  public static FieldDescription getCustomField5FieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Custom Field 5")
        .setProperty("numericCustomField5", DBString.class)
        .setToolTip("Custom Field 5")
        .build();
  }

  /**
   * Builds a raw source description with no database column. The typed sourceField constant
   * further down adds an explicit accessor and the "source" column.
   */
  @NotNull
  public static FieldDescription getSourceFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Source")
        .setProperty("source", DBString.class)
        .setToolTip("Source")
        .build();
  }

  /**
   * The setter accepts null, so clearing the gift value passes null straight to setGift.
   */
  @NotNull
  public static FieldDescription getGiftFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Gift")
        .setPropertyName("gift")
        .setPropertyClass(DBBoolean.class)
        .setAccessor(new OrderAccessor<DBBoolean>() {
          @Override
          public void setValue(@NotNull Order order, @Nullable DBBoolean value) {
            order.setGift(value);
          }

          @Override
          @Nullable
          public DBBoolean getValue(@NotNull Order order) {
            return order.getGift();
          }
        })
        .setToolTip("Indicates gift wrapped order")
        .build();
  }

  /**
   * The property is a dotted path, so the value is the name reached through
   * effectiveBillingAddress, not a top-level order property.
   */
  @NotNull
  public static FieldDescription getCustomerNameFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Customer Name")
        .setProperty("effectiveBillingAddress.name", DBString.class)
        .build();
  }

  /**
   * Four notification flags follow, one per party, each a bare DBBoolean property. The free-form
   * notify email after them is a DBString.
   */
  @NotNull
  public static FieldDescription getNotifyRecipientFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Notify Recipient")
        .setProperty("notifyRecipient", DBBoolean.class)
        .build();
  }

  @NotNull
  public static FieldDescription getNotifyShipperFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Notify Shipper")
        .setProperty("notifyShipper", DBBoolean.class)
        .build();
  }

  @NotNull
  public static FieldDescription getNotifyBrokerFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Notify Broker")
        .setProperty("notifyBroker", DBBoolean.class)
        .build();
  }

  @NotNull
  public static FieldDescription getNotifyThirdPartyFieldDescription() {
    return FieldDescription.builder()
        .setDisplayName("Notify Third Party")
        .setProperty("notifyThirdParty", DBBoolean.class)
        .build();
  }

  public static FieldDescription getNotifyEmailFieldDescription() {
    return FieldDescription.builder()
            .setDisplayName("Notify Other Email")
            .setProperty("notifyEmail", DBString.class)
            .build();
  }

  /**
   * Built once at class initialization and shared. The accessor reads the actual order number and
   * writes through setOrderNumber, while the effective getter returns getOrderNumberEffective. The
   * database column is "numid", not the property name.
   */
  public static final FieldDescription<Order, DBLong> orderNumber =
      FieldDescription.<Order, DBLong>builder()
          .setDisplayName("Order #")
          .setProperty("orderNumber", DBLong.class, new OrderAccessor<DBLong>() {
            @Override
            @Nullable
            public DBLong getValue(@NotNull Order target) {
              return target.getOrderNumberActual();
            }

            @Override
            public void setValue(@NotNull Order target, @NotNull DBLong value) {
              target.setOrderNumber(value);
            }
          })
          .setEffectiveGetter(new OrderGetter<DBLong>() {
            @Override
            @Nullable
            public DBLong getValue(@NotNull Order order) {
              return order.getOrderNumberEffective();
            }
          })
          .setDbColumn("numid")
          .build();

  /**
   * Both shipped and toShip are backed by the same truestatus column through a bitwise AND
   * expression. Here String.format produces "truestatus & 1", and toShipField below produces
   * "truestatus & 2", so each field tests a different bit.
   */
  public static final FieldDescription<Order, Boolean> shippedField = FieldDescription.<Order, Boolean>builder()
      .setDisplayName("Shipped")
      .setProperty("shipped", Boolean.class, new OrderAccessor<Boolean>() {
        @Override
        @Nullable
        public Boolean getValue(@NotNull Order order) {
          return order.hasShipped();
        }

        @Override
        public void setValue(@NotNull Order order, @NotNull Boolean value) {
          order.setShipped(value);
        }
      })
      .setDbColumn(String.format("truestatus & %d", 1))
      .build();

  /**
   * The setter goes through CoreOrderService.setToShip rather than the order, while the getter
   * reads hasToShip directly.
   */
  public static final FieldDescription<Order, Boolean> toShipField =
      FieldDescription.<Order, Boolean>builder()
          .setDisplayName("To Ship")
          .setProperty("toShip", Boolean.class, new OrderAccessor<Boolean>() {
            @Override
            @Nullable
            public Boolean getValue(@NotNull Order order) {
              return order.hasToShip();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull Boolean value) {
              CoreOrderService.setToShip(order, value);
            }
          })
          .setDbColumn(String.format("truestatus & %d", 2))
          .build();

  /**
   * The accessor reads and writes the order's custom terms directly. No database column is set for
   * this field.
   */
  public static final FieldDescription<Order, DBString> customTermsAndConditionsField =
      FieldDescription.<Order, DBString>builder()
          .setDisplayName("Custom Terms And Conditions")
          .setProperty("customTermsAndConditions", DBString.class, new OrderAccessor<DBString>() {
            @Override
            @Nullable
            public DBString getValue(@NotNull Order order) {
              return order.getCustomTermsAndConditions();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull DBString value) {
              order.setCustomTermsAndConditions(value);
            }
          })
          .setToolTip("The Custom Terms and Conditions for your record")
          .build();

  /**
   * Stored PO zip code plus an effective value from CoreOrderService.
   */
  public static final FieldDescription<Order, DBString> poZipCode =
      FieldDescription.<Order, DBString>builder()
          .setDisplayName("PO Zip Code")
          .setProperty("poZipCode", DBString.class)
          .setEffectiveGetter(new OrderGetter<DBString>() {
            @Override
            @Nullable
            public DBString getValue(@NotNull Order order) {
              return CoreOrderService.getEffectivePoZipCode(order);
            }
          })
          .setToolTip("Endicia Post Office to use for this order")
          .build();

  /**
   * Given only a display name and an accessor, with no property name or class. The accessor is a
   * ValueAccessor rather than an OrderAccessor.
   */
  public static FieldDescription returnFieldDescription =
      FieldDescription.builder()
          .setDisplayName("Return")
          .setAccessor(new ValueAccessor<DBBoolean, Order>() {
            @Override
            @Nullable
            public DBBoolean getValue(@NotNull Order target) {
              return target.isReturn();
            }

            @Override
            public void setValue(@NotNull Order target, @Nullable DBBoolean value) {
              // Null is replaced with DBBoolean.UNSET, so setReturn never receives null. Writing
              // null stores UNSET, while writing UNSET or any other value passes it unchanged.
              target.setReturn(value == null ? DBBoolean.UNSET : value);
            }
          })
          .build();

  /**
   * The explicit accessor maps emailLabel onto isEmailLabel and setEmailLabel.
   */
  public static FieldDescription emailLabelFieldDescription =
      FieldDescription.builder()
          .setDisplayName("Email Label")
          .setProperty("emailLabel", DBBoolean.class, new OrderAccessor<DBBoolean>() {
            @Override
            public void setValue(@NotNull Order order, @NotNull DBBoolean value) {
              order.setEmailLabel(value);
            }

            @Override
            @NotNull
            public DBBoolean getValue(@NotNull Order target) {
              return target.isEmailLabel();
            }
          })
          .build();

  public static FieldDescription rmaReasonFieldDescription =
      FieldDescription.builder()
          .setDisplayName("RMA Reason")
          .setProperty("rmaReason", DBString.class)
          .build();

    /**
     * Typed Boolean rather than DBBoolean. The stored value is bound by property name only, and
     * the effective value comes from CoreOrderService.isEffectiveHiddenPostage.
     */
    public static FieldDescription<Order, Boolean> hiddenPostageFieldDescription =
            FieldDescription.<Order, Boolean>builder()
                    .setDisplayName("Hidden postage")
                    .setProperty("hiddenPostage", Boolean.class)
                    .setEffectiveGetter(new OrderGetter<Boolean>() {
                        @Override
                        public @Nullable Boolean getValue(@NotNull Order order) {
                            return CoreOrderService.isEffectiveHiddenPostage(order);
                        }
                    })
                    .build();

  /**
   * Only the display name is set, taken from Order.getNumericCustomFieldLabel for the given index.
   * No property, class or accessor is attached, and the index is passed through as given.
   */
  public static FieldDescription getNumericCustomFieldDescription(int index) {
    return FieldDescription.builder()
        .setDisplayName(Order.getNumericCustomFieldLabel(index))
        .build();
  }

  /**
   * Typed counterpart of getPrimaryIdFieldDescription: the same name and property, plus an
   * accessor that allows null ids and the "id" database column.
   */
  public static final FieldDescription<Order, String> primaryId =
      FieldDescription.<Order, String>builder()
          .setDisplayName("Primary ID")
          .setProperty("id", String.class, new OrderAccessor<String>() {
            @Override
            @Nullable
            public String getValue(@NotNull Order order) {
              return order.getId();
            }

            @Override
            public void setValue(@NotNull Order order, @Nullable String value) {
              order.setId(value);
            }
          })
          .setDbColumn("id")
          .build();

  /**
   * The database column name matches the property name. The accessor reads and writes the order's
   * message directly.
   */
  public static final FieldDescription<Order, DBString> messageField =
      FieldDescription.<Order, DBString>builder()
          .setDisplayName("Message")
          .setProperty("message", DBString.class, new OrderAccessor<DBString>() {
            @Override
            @Nullable
            public DBString getValue(@NotNull Order order) {
              return order.getMessage();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull DBString value) {
              order.setMessage(value);
            }
          })
          .setDbColumn("message")
          .setToolTip("The message that shows in the Message box on the form")
          .build();

  /**
   * Ship From, Ship To and Bill To each start from a copy of the shared orderAddress builder and
   * get their own database column. Their setters throw UnsupportedOperationException, so any write
   * through these descriptions fails at run time. This one reads through getFromAddress.
   */
  @NotNull
  public static FieldDescription fromAddressFieldDescription =
      OrderAddressFieldDescriptions.orderAddress.copy()
          .setDisplayName("Ship From")
          .setProperty("shipFrom", OrderAddress.class, new OrderAccessor<OrderAddress>() {
            @Override
            public void setValue(@NotNull Order target, @Nullable OrderAddress value) {
              throw new UnsupportedOperationException("Ship From shouldn't be set");
            }

            @Override
            @Nullable
            public OrderAddress getValue(@NotNull Order target) {
              return target.getFromAddress();
            }
          })
          .setDbColumn("ship_from_address")
          .build();

  /**
   * Reads through getShippingAddress; writes throw, as for Ship From.
   */
  @NotNull
  public static FieldDescription shippingAddressFieldDescription = OrderAddressFieldDescriptions.orderAddress.copy()
      .setDisplayName("Ship To")
      .setProperty("shipTo", OrderAddress.class, new OrderAccessor<OrderAddress>() {
        @Override
        public void setValue(@NotNull Order target, @Nullable OrderAddress value) {
          throw new UnsupportedOperationException("Shipping Address shouldn't be set");
        }

        @Override
        @Nullable
        public OrderAddress getValue(@NotNull Order target) {
          return target.getShippingAddress();
        }
      })
      .setDbColumn("ship_to_address")
      .build();

  /**
   * Reads through getBillingAddress; writes throw, as for the other two address fields.
   */
  @NotNull
  public static FieldDescription billingAddressFieldDescription = OrderAddressFieldDescriptions.orderAddress.copy()
      .setDisplayName("Bill To")
      .setProperty("billTo", OrderAddress.class, new OrderAccessor<OrderAddress>() {
        @Override
        public void setValue(@NotNull Order target, @Nullable OrderAddress value) {
          throw new UnsupportedOperationException("Billing Address shouldn't be set");
        }

        @Override
        @Nullable
        public OrderAddress getValue(@NotNull Order target) {
          return target.getBillingAddress();
        }
      })
      .setDbColumn("bill_to_address")
      .build();

  /**
   * Typed source description with an explicit accessor and the "source" column, alongside the raw
   * getSourceFieldDescription above.
   */
  public static final FieldDescription<Order, DBString> sourceField =
      FieldDescription.<Order, DBString>builder()
          .setDisplayName("Source")
          .setProperty("source", DBString.class, new OrderAccessor<DBString>() {
            @Override
            @Nullable
            public DBString getValue(@NotNull Order order) {
              return order.getSource();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull DBString value) {
              order.setSource(value);
            }
          })
          .setDbColumn("source")
          .build();

  public static final FieldDescription<Order, Boolean> archivedField =
      FieldDescription.<Order, Boolean>builder()
          .setDisplayName("Archived")
          .setProperty("archived", Boolean.class, new OrderAccessor<Boolean>() {
            @Override
            @Nullable
            public Boolean getValue(@NotNull Order order) {
              return order.isArchived();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull Boolean value) {
              order.setArchived(value);
            }
          })
          .setDbColumn("archived")
          .build();

  /**
   * Maps to the database column "hold", which differs from the property name onHold.
   */
  public static final FieldDescription<Order, Boolean> onHoldField =
      FieldDescription.<Order, Boolean>builder()
          .setDisplayName("On Hold")
          .setProperty("onHold", Boolean.class, new OrderAccessor<Boolean>() {
            @Override
            @Nullable
            public Boolean getValue(@NotNull Order order) {
              return order.isOnHold();
            }

            @Override
            public void setValue(@NotNull Order order, @NotNull Boolean value) {
              order.setOnHold(value);
            }
          })
          .setDbColumn("hold")
          .build();

  /**
   * A getter on its own, not part of any description, returning the ship-via provider that
   * CoreOrderService resolves for the order.
   */
  public static final ValueGetter<DBString, Order> shipViaProviderGetter = new ValueGetter<DBString, Order>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order target) {
      return CoreOrderService.getEffectiveShipViaProvider(target);
    }
  };
  /**
   * Package-private accessors and getters follow, each built once. This one names the content type
   * property by string and class.
   */
  @NotNull
  static GeneralPropertyAccessor contentTypeProperty = new GeneralPropertyAccessor("contentType",
          DBString.class);
  /**
   * The reference accessors read and write the stored reference values directly and accept null.
   * The effective getters below return CoreOrderService's resolved values for the same references.
   */
  @NotNull
  static final ValueAccessor<DBString, Order> reference1Accessor = new ValueAccessor<DBString, Order>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order target) {
      return target.getReference1();
    }

    @Override
    public void setValue(@NotNull Order target, @Nullable DBString value) {
      target.setReference1(value);
    }
  };
  @NotNull
  static final ValueAccessor<DBString, Order> reference2Accessor = new ValueAccessor<DBString, Order>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order target) {
      return target.getReference2();
    }

    @Override
    public void setValue(@NotNull Order target, @Nullable DBString value) {
      target.setReference2(value);
    }
  };
  @NotNull
  static final ValueGetter<DBString, Order> effectiveReference1Getter = new ValueGetter<DBString, Order>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order target) {
      return CoreOrderService.getEffectiveReference1(target);
    }
  };
  @NotNull
  static final ValueGetter<DBString, Order> effectiveReference2Getter = new ValueGetter<DBString, Order>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order target) {
      return CoreOrderService.getEffectiveReference2(target);
    }
  };
  /**
   * Same stored-versus-effective pairing for the ship-to phone number: a property accessor by name
   * plus an effective getter from CoreOrderService.
   */
  @NotNull
  static GeneralPropertyAccessor shipToPhoneNumberProperty =
      new GeneralPropertyAccessor("shipToPhoneNumber", DBString.class);
  @NotNull
  static ValueGetter<DBString, Order> effectiveShipToPhoneNumberGetter = new OrderGetter<DBString>() {
    @Override
    @Nullable
    public DBString getValue(@NotNull Order order) {
      return CoreOrderService.getEffectiveShipToPhoneNumber(order);
    }
  };
  /**
   * Returns the stored future ship time, unlike the Future Ship Date description above, whose
   * accessor returns the effective time.
   */
  public static OrderGetter<DBLong> futureShipTimeGetter = new OrderGetter<DBLong>() {
    @Override
    @Nullable
    public DBLong getValue(@NotNull Order order) {
      return order.getFutureShipTime();
    }
  };
  /**
   * Derived text built by CoreOrderService from the order. It is a getter only, so nothing can be
   * written back through it.
   */
  public static ValueGetter<String, Order> itemsAndPartNumbersLineSeparated =
      new OrderGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull Order order) {
          return CoreOrderService.getItemsAndPartNumbersLineSeparated(order);
        }
      };
  /**
   * Tracking numbers returned as a single string computed by CoreOrderService. It is read-only
   * like the getter above.
   */
  public static ValueGetter<String, Order> trackingNumbers = new OrderGetter<String>() {
    @Override
    @Nullable
    public String getValue(@NotNull Order order) {
      return CoreOrderService.getTrackingNumbers(order);
    }
  };
}
