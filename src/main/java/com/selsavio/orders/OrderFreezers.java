/*
 * Lists the freezers that pin order and box values, each constant exposing one Order.Freezer
 * through myFreezer. Freezing writes a value into the stored field and records in custom
 * properties what defrosting needs to put back. Most constants are built from an
 * EffectiveValueFreezer, given the stored field, the source of the effective value,
 * custom-property storage, a default and a condition, then adapted by forOrder to act on the order
 * or by forOrderBoxes to act on each of its boxes. FROM_ADDRESS is written out by hand because it
 * saves a whole address object.
 */
package com.selsavio.orders;

import com.selsavio.cordage.endicia.EndiciaOrder;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderAccessor;
import com.selsavio.cordage.orders.OrderBase;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxBase;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.criteria.PropertyCriteria;
import com.selsavio.cordage.util.criteria.PropertyValuesNotEqual;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum OrderFreezers {
  /**
   * Stored subtotal, its setter and CoreOrderService's calculated subtotal, with the freeze marker
   * in "_FR_SUBTOTAL", null in the data slot, and a condition that the stored subtotal is not set.
   */
  SUB_TOTAL(new EffectiveValueFreezer<DBMoney, Order>(
      OrderBase::getSubTotal,
      OrderBase::setSubTotal,
      CoreOrderService::getCalculatedSubTotal,
      (order) -> order.getCustom("_FR_SUBTOTAL"),
      (order, value) -> order.setCustom("_FR_SUBTOTAL", value),
      null,
      DBMoney.of(),
      new PropertyCriteria<DBMoney, Order>(
        OrderBase::getSubTotal,
        DBType.isNotSet
      )
  ).forOrder()),

  /**
   * Same shape as SUB_TOTAL but per box, taking weights from CoreOrderBoxService.calculateWeight
   * and marking each box with "_FR_BOX_WEIGHT".
   */
  SUB_BOX_WEIGHTS(new EffectiveValueFreezer<DBWeight, OrderBox>(
      OrderBoxBase::getWeight,
      OrderBoxBase::setWeight,
      CoreOrderBoxService::calculateWeight,
      box -> box.getCustom("_FR_BOX_WEIGHT"),
      (box, value) -> box.setCustom("_FR_BOX_WEIGHT", value),
      null,
      DBWeight.of(),
      new PropertyCriteria<DBWeight, OrderBox>(
        OrderBoxBase::getWeight,
        DBType.isNotSet
      )
  ).forOrderBoxes()),

  FROM_ADDRESS(new Order.Freezer() {
    @Override
    public void doFreeze(@NotNull Order or) {
      OrderAddress effectiveFromAddress = or.getEffectiveFromAddress();
      OrderAddress orderFromAddress = or.getFromAddress();

      // Keep the original from address so it can be restored on defrost
      if ( effectiveFromAddress != orderFromAddress && effectiveFromAddress != null && !effectiveFromAddress.isEmpty() ) {
        String oaSerial;
        try {
          // The current stored address is serialized before it is overwritten, so defrost can put
          // it back.
          oaSerial = CoreUtil.serializeBase64(or.getFromAddress());
        } catch ( IOException e ) {
          // The checked IOException becomes an AssertionError, which stops the freeze before
          // either custom property is written.
          throw new AssertionError("Unable to serialize address.");
        }

        or.setCustom("_FR_ORIGIN_DATA", oaSerial);
        or.setCustom("_FR_ORIGIN", "1");
        // A clone is stored so the order does not share the effective address instance.
        or.setFromAddress(effectiveFromAddress.clone());
      } else {
        or.setCustom("_FR_ORIGIN", null);
        or.setCustom("_FR_ORIGIN_DATA", null);
      }
    }

    // Frozen state depends only on whether "_FR_ORIGIN" is present; the "1" written by doFreeze is
    // never read.
    public boolean isFrozen(@NotNull Order or) {
      return or.hasCustom("_FR_ORIGIN");
    }

    @Override
    public void doDefrost(@NotNull Order or) {
      // Orders without the marker are left unchanged.
      if ( isFrozen(or) ) {
        String oaSerial = or.getCustom("_FR_ORIGIN_DATA");
        OrderAddress oa = null;

        // With the marker present but no saved data, the address is kept as it is and only the
        // markers are cleared.
        if ( oaSerial != null ) {
          try {
            oa = (OrderAddress)CoreUtil.deserializeBase64(oaSerial);
          } catch ( IOException e ) {
            throw new AssertionError("Unable to deserialize address.");
          }

          or.setFromAddress(oa);
        }

        or.setCustom("_FR_ORIGIN", null);
        or.setCustom("_FR_ORIGIN_DATA", null);
      }
    }
  }),

  /**
   * Uses the shorter form: stored accessor, effective getter, a flag property, a data property
   * read as DBString, and a condition that the two values differ. REFERENCE1 keeps its data under
   * "_FR_REFERENCE_0" keys and REFERENCE2 under "_FR_REFERENCE_1".
   */
  REFERENCE1(new EffectiveValueFreezer<>(
      OrderFieldDescriptions.reference1Accessor,
      OrderFieldDescriptions.effectiveReference1Getter,
      new CustomPropertyAccessor("_FR_REFERENCE_0_FLG"),
      new CustomPropertyAccessor("_FR_REFERENCE_0").withConversionTo(DBString.class),
      new PropertyValuesNotEqual(
          OrderFieldDescriptions.reference1Accessor,
          OrderFieldDescriptions.effectiveReference1Getter
      )
  ).forOrder()),

  REFERENCE2(new EffectiveValueFreezer<>(
      OrderFieldDescriptions.reference2Accessor,
      OrderFieldDescriptions.effectiveReference2Getter,
      new CustomPropertyAccessor("_FR_REFERENCE_1_FLG"),
      new CustomPropertyAccessor("_FR_REFERENCE_1").withConversionTo(DBString.class),
      new PropertyValuesNotEqual(
          OrderFieldDescriptions.reference2Accessor,
          OrderFieldDescriptions.effectiveReference2Getter
      )
  ).forOrder()),

  /**
   * Per box, with DBString.of() in place of a data accessor and a condition that the general
   * description is empty.
   */
  BOX_DESCRIPTIONS(new EffectiveValueFreezer<>(
      OrderBoxFieldDescriptions.generalDescriptionProperty,
      OrderBoxFieldDescriptions.effectiveGeneralDescriptionProperty,
      new CustomPropertyAccessor("_FR_BOX_DESC"),
      DBString.of(),
      new PropertyCriteria(
          OrderBoxFieldDescriptions.generalDescriptionProperty,
          DBString.isEmpty
      )
  ).forOrderBoxes()),

  DECLARED_VALUE(new EffectiveValueFreezer<>(
      OrderBoxFieldDescriptions.declaredValueProperty,
      OrderBoxFieldDescriptions.effectiveDeclaredValueProperty,
      new CustomPropertyAccessor("_FR_DECLVALUE"),
      DBMoney.of(),
      new PropertyCriteria(
          OrderBoxFieldDescriptions.declaredValueProperty,
          DBType.isNotSet
      )
  ).forOrderBoxes()),

  /**
   * Written out with anonymous classes: the marker is read and written through
   * "_FR_FUTURESHIPTIME", and the earlier time is kept as text in "_FR_FUTURESHIPTIME_DATA".
   */
  FUTURE_SHIP_TIME(new EffectiveValueFreezer<>(
      OrderFieldDescriptions.futureShipTimeGetter,
      new OrderSetter<DBLong> () {
        @Override
        public void setValue(@NotNull Order order, @Nullable DBLong value) {
          order.setFutureShipTime(value);
        }
      },
      OrderFieldDescriptions.getEffectiveFutureShipTimeFieldDescription().getAccessor(),
      new OrderGetter<String>() {
        @Nullable
        @Override
        public String getValue(@NotNull Order order) {
          return order.getCustom("_FR_FUTURESHIPTIME");
        }
      },
      new OrderSetter<String>() {
        @Override
        public void setValue(@NotNull Order order, @Nullable String value) {
          order.setCustom("_FR_FUTURESHIPTIME", value);
        }
      },
      new OrderAccessor<DBLong>() {
        @Override
        public @Nullable DBLong getValue(@NotNull Order order) {
          // Parses the saved text back into a DBLong.
          return DBLong.of(order.getCustom("_FR_FUTURESHIPTIME_DATA"), true);
        }

        @Override
        public void setValue(@NotNull Order order, @Nullable DBLong value) {
          // A null time is written as a null custom value rather than as text.
          order.setCustom("_FR_FUTURESHIPTIME_DATA", value != null ? value.toString(null) : null);
        }
      },
      DBLong.of(),
      new PropertyValuesNotEqual(
          OrderFieldDescriptions.futureShipTimeGetter,
          OrderFieldDescriptions.getEffectiveFutureShipTimeFieldDescription().getAccessor()
      )
  ).forOrder()),

  /**
   * The effective value comes from the content type field description's absolute effective value
   * getter, and the condition is that the stored content type is not set.
   */
  CONTENT_TYPE(new EffectiveValueFreezer<>(
      OrderFieldDescriptions.contentTypeProperty,
      OrderFieldDescriptions.getEffectiveContentTypeFieldDescription().getAbsoluteEffectiveValueGetter(),
      new CustomPropertyAccessor("_FR_CONTENTTYPE"),
      DBString.of(),
      new PropertyCriteria(
        OrderFieldDescriptions.contentTypeProperty,
        DBType.isNotSet
      )
  ).forOrder()),

  /**
   * The PropertyValuesNotEqual arguments are given effective first and stored second, the reverse
   * of the other constants' order.
   */
  SHIPPER_RELEASE(new EffectiveValueFreezer<DBBoolean, OrderBox>(
    OrderBoxFieldDescriptions.shipperReleaseProperty,
    OrderBoxFieldDescriptions.effectiveShipperReleaseProperty,
    new CustomPropertyAccessor("_FR_SHIPPER_RELEASE"),
    new CustomPropertyAccessor("_FR_SHIPPER_RELEASE_DATA").withConversionTo(DBBoolean.class),
    new PropertyValuesNotEqual(
      OrderBoxFieldDescriptions.effectiveShipperReleaseProperty,
      OrderBoxFieldDescriptions.shipperReleaseProperty
    )
  ).forOrderBoxes()),

  /**
   * Keeps only a flag property, "_FR_SHIP_TO_PHONE_FLG", with DBString.of() in the data slot.
   */
  SHIP_TO_PHONE_NUMBER(new EffectiveValueFreezer<>(
      OrderFieldDescriptions.shipToPhoneNumberProperty,
      OrderFieldDescriptions.effectiveShipToPhoneNumberGetter,
      new CustomPropertyAccessor("_FR_SHIP_TO_PHONE_FLG"),
      DBString.of(),
      new PropertyValuesNotEqual(
          OrderFieldDescriptions.shipToPhoneNumberProperty,
          OrderFieldDescriptions.effectiveShipToPhoneNumberGetter
      )
  ).forOrder()),

  /**
   * The stored field is reached by property name through GeneralPropertyAccessor, and a second
   * accessor of the same kind is built for the condition.
   */
  PO_ZIP_CODE(new EffectiveValueFreezer<>(
      new GeneralPropertyAccessor("poZipCode", DBString.class),
      OrderFieldDescriptions.poZipCode.getAbsoluteEffectiveGetter(),
      new CustomPropertyAccessor("_FR_POZIPCODE"),
      DBString.of(),
      new PropertyCriteria(
        new GeneralPropertyAccessor("poZipCode", DBString.class),
        DBType.isNotSet
      )
  ).forOrder()),

  /**
   * The effective value comes from EndiciaOrder's entry facility field description.
   */
  ENTRY_FACILITY(new EffectiveValueFreezer<>(
      new GeneralPropertyAccessor("entryFacility", DBString.class),
      EndiciaOrder.entryFacilityFieldDescription.getAbsoluteEffectiveGetter(),
      new CustomPropertyAccessor("_FR_ENTRYFACILITY"),
      DBString.of(),
      new PropertyCriteria(
        new GeneralPropertyAccessor("entryFacility", DBString.class),
        DBType.isNotSet
      )
  ).forOrder()),

  /**
   * SHIP_VIA and SHIP_TYPE both read the field description's accessor and absolute effective
   * getter, with the condition that the stored string is not set.
   */
  SHIP_VIA(new EffectiveValueFreezer<>(
    OrderFieldDescriptions.getShipViaFieldDescription().getAccessor(),
    OrderFieldDescriptions.getShipViaFieldDescription().getAbsoluteEffectiveGetter(),
    new CustomPropertyAccessor("_FR_SHIPVIA"),
    DBString.of(),
    new PropertyCriteria(
      OrderFieldDescriptions.getShipViaFieldDescription().getAccessor(),
      DBString.isNotSet
    )
  ).forOrder()),

  SHIP_TYPE(new EffectiveValueFreezer<>(
    OrderFieldDescriptions.getShipTypeFieldDescription().getAccessor(),
    OrderFieldDescriptions.getShipTypeFieldDescription().getAbsoluteEffectiveGetter(),
    new CustomPropertyAccessor("_FR_SHIPTYPE"),
    DBString.of(),
    new PropertyCriteria(
      OrderFieldDescriptions.getShipTypeFieldDescription().getAccessor(),
      DBString.isNotSet
    )
  ).forOrder());

  /**
   * Callers reach each constant's freezer through this field.
   */
  public Order.Freezer myFreezer;

  OrderFreezers(Order.Freezer myFreezer) {
    this.myFreezer = myFreezer;
  }
}
