/*
 * Holds per-box shipping options for the box_options table: cash-on-delivery settings, shipper
 * release, delivery confirmation and a description. The base class stores the enum choices as
 * plain integers, with the accepted COD payment kept as its ordinal and the confirmation type kept
 * as its code. The getters here turn those integers back into enums and throw InvalidOrderData on
 * a number they do not know. The constructor sets a default for every option, so a new box starts
 * fully populated.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBoxShipOptions extends OrderBoxShipOptionsBase<OrderBoxShipOptions> {
	private static final long serialVersionUID = 1;
	public static final DatabaseModelEntryMeta<OrderBoxShipOptions> META =
			new DatabaseModelEntryMeta<>("box_options",
					new String[] {
							"internalid",
							"trueid",
							"boxnumber",
							"cod",
							"cod_co",
							"cod_add_sh",
							"cod_amount",
							"shipper_release",
							"confirmation_type",
							"general_description"},
					new String[] {
							"-Pk",
							"-trueid",
							"-boxNumber",
							"cod",
							"codAcceptablePaymentOrdinal",
							"codAddShippingCost",
							"codAmount",
							"shipperRelease",
							"confirmationTypeCode",
							"generalDescription"},
					OrderBoxShipOptions.class);

	/**
	 * Each constant has a display text, returned by toString, and a short code string. Lookups by
	 * either one scan all constants and return null when nothing matches. Rows store the ordinal,
	 * and the getter maps 0, 1 and 2 through a fixed switch, so reordering these constants changes
	 * what saved rows mean.
	 */
	public enum CodAcceptablePayment {
		CASH("Cash (Canada Only)", "cash"),
		CASHIERS_CHECK_MONEY_ORDER("Money Order", "cashiers_ck_or_mo"),
		PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER("Personal Check / Money Order", "personal_ck_or_cashiers_ck_or_mo");

		String desc;
		String code;

		private CodAcceptablePayment(String desc, String code) {
			this.desc = desc;
			this.code = code;
		}

		@Override
		public String toString() {
			return desc;
		}

		@Nullable
		public static CodAcceptablePayment getByDesc(@NotNull String desc) {
			for (CodAcceptablePayment value : values())
				if (value.toString().equals(desc))
					return value;
			return null;
		}

		@Nullable
		public static CodAcceptablePayment getByCode(@NotNull String code) {
			for (CodAcceptablePayment value : values())
				if (value.code.equals(code))
					return value;
			return null;
		}

		@NotNull
		public static List<String> getNames() {
			List<String> names = new ArrayList<>();
			for (CodAcceptablePayment value : CodAcceptablePayment.values())
				names.add(value.toString());
			return names;
		}

		@NotNull
		public String getCode() {
			return code;
		}
	}

	/**
	 * Starts a box with COD off, personal check or money order accepted, no added shipping cost
	 * and an empty amount. It also sets no shipper release, a NOT_SET confirmation type and an
	 * empty description.
	 */
	public OrderBoxShipOptions() {
		super();
		setCod(false);
		setCodAcceptablePayment(CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER);
		setCodAddShippingCost(false);
		setCodAmount(DBMoney.of());
		setShipperRelease(DBBoolean.of(false));
		setConfirmationType(DeliveryConfirmationType.NOT_SET);
		setGeneralDescription(DBString.of());
	}

	public boolean isCod() {
		// booleanValue(false) makes an unset flag read as false.
		return getCod().booleanValue(false);
	}

	public void setCod(boolean cod) {
		setCod(DBBoolean.of(cod));
	}

	public boolean isCodAddShippingCost() {
		return getCodAddShippingCost().booleanValue(false);
	}

	public void setCodAddShippingCost(boolean codAddShippingCost) {
		setCodAddShippingCost(DBBoolean.of(codAddShippingCost));
	}

	@NotNull
	public CodAcceptablePayment getCodAcceptablePayment() {
		// 0 is the fallback passed to intValue, so an unset ordinal returns CASH. Any number other
		// than 0, 1 or 2 throws.
		int ap = getCodAcceptablePaymentOrdinal().intValue(0);
		switch (ap) {
			case 0: return CodAcceptablePayment.CASH;
			case 1: return CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER;
			case 2: return CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
		}
		throw new InvalidOrderData("Unknown cod acceptable payment type: " + ap + ".");
	}

	public void setCodAcceptablePayment(@NotNull CodAcceptablePayment codAcceptablePayment) {
		// Stores the ordinal, so CASHIERS_CHECK_MONEY_ORDER is saved as 1.
		setCodAcceptablePaymentOrdinal(DBInt.of(codAcceptablePayment.ordinal()));
	}

	@NotNull
	public DeliveryConfirmationType getConfirmationType() {
		DBInt ct = getConfirmationTypeCode();
		// Compares the stored number with each type's code, using -1 as the fallback. An unset
		// code therefore throws unless some type has code -1.
		int ap = ct.intValue(-1);
		for (DeliveryConfirmationType dt : DeliveryConfirmationType.values())
			if (dt.code == ap)
				return dt;
		throw new InvalidOrderData("Unknown delivery confirmation type (#" + ap + ").");
	}

	public void setConfirmationType(@NotNull DeliveryConfirmationType confirmationType) {
		setConfirmationTypeCode(DBInt.of(confirmationType.code));
	}

	@Override
	public String toString() {
		// Calls both enum getters, so an unknown stored payment ordinal or confirmation code makes
		// this method throw as well.
		return String.format("COD: %b AP: %s CO: %b AMT: %s SR: %b CONF: %s ",
				getCod(),
				getCodAcceptablePayment(),
				getCodAddShippingCost(),
				getCodAmount().toString(),
				getShipperRelease(),
				getConfirmationType());
	}

	@Override
	@NotNull
	@NoSwift
	public DatabaseModelEntryMeta<OrderBoxShipOptions> getMeta() {
		return META;
	}
}
