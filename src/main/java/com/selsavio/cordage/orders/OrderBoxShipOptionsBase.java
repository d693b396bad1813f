/*
 * Keeps the raw stored values behind the ship-options entry and reports each change through
 * willSet. Every setter compares the new value with the current one and returns early when they
 * are equal, so willSet sees only real changes. willSet is called with the old value before the
 * field is overwritten. The COD payment and confirmation type stay integers here and become enums
 * only in the subclass.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

abstract public class OrderBoxShipOptionsBase<T extends OrderDatabaseModelEntry<T>>
		extends OrderBoxDatabaseModelEntry<T> {
	@NotNull
	private DBBoolean cod;
	private DBBoolean codAddShippingCost;
	private DBInt codAcceptablePayment;
	private DBMoney codAmount;
	/**
	 * Kept as a plain boolean rather than a DBBoolean. The setter turns an unset value into false,
	 * and the getter wraps the boolean in a new DBBoolean on every call.
	 */
	private boolean shipperRelease;
	private DBInt confirmationType;
	@NotNull
	private DBString generalDescription = DBString.of();

	@Override
	@NotNull
	public Object clone() {
		// Always builds an OrderBoxShipOptions, starting from that class's constructor defaults.
		// Only the option fields are copied through their setters, so box number and trueid keep
		// their defaults.
		OrderBoxShipOptions r = new OrderBoxShipOptions();
		r.setCod(cod);
		r.setCodAcceptablePaymentOrdinal(codAcceptablePayment);
		r.setCodAddShippingCost(codAddShippingCost);
		r.setCodAmount(getCodAmount());
		r.setShipperRelease(getShipperRelease());
		r.setConfirmationTypeCode(confirmationType);
		r.setGeneralDescription(getGeneralDescription());
		return r;
	}

	public void setCod(@NotNull DBBoolean cod) {
		// checkNotNull throws NullPointerException on null before any comparison is made.
		if (Objects.equal(this.cod, Preconditions.checkNotNull(cod))) return;
		willSet("cod", this.cod, cod);
		this.cod = cod;
	}

	public void setCodAddShippingCost(DBBoolean codAddShippingCost) {
		if (Objects.equal(this.codAddShippingCost, codAddShippingCost)) return;
		willSet("codAddShippingCost", this.codAddShippingCost, codAddShippingCost);
		this.codAddShippingCost = codAddShippingCost;
	}

	public DBMoney getCodAmount() {
		return codAmount;
	}

	public void setCodAmount(DBMoney codAmount) {
		if (Objects.equal(this.codAmount, codAmount)) return;
		willSet("codAmount", this.codAmount, codAmount);
		this.codAmount = codAmount;
	}

	@NotNull
	public DBBoolean getShipperRelease() {
		return DBBoolean.of(shipperRelease);
	}

	public void setShipperRelease(@NotNull DBBoolean dbShipperRelease) {
		// An unset value counts as false, so setting an unset value on an entry that is already
		// false reports no change.
		boolean shipperRelease = dbShipperRelease.booleanValue(false);
		if (Objects.equal(this.shipperRelease, shipperRelease)) return;
		willSet("shipperRelease", this.shipperRelease, shipperRelease);
		this.shipperRelease = shipperRelease;
	}

	@NotNull
	public DBString getGeneralDescription() {
		return generalDescription;
	}

	public void setGeneralDescription(@NotNull DBString generalDescription) {
		// Null is rejected before the equality check, which keeps the field non-null.
		Preconditions.checkNotNull(generalDescription);
		if (Objects.equal(this.generalDescription, generalDescription)) return;
		willSet("generalDescription", this.generalDescription, generalDescription);
		this.generalDescription = generalDescription;
	}

	/**
	 * Describes the generalDescription property as a DBString with the display label
	 * "Description".
	 */
	public static FieldDescription generalDescriptionFieldDescription =
			FieldDescription.builder()
					.setDisplayName("Description")
					.setProperty("generalDescription", DBString.class)
					.build();

	@NotNull
	public DBBoolean getCod() {
		return cod;
	}

	public DBBoolean getCodAddShippingCost() {
		return codAddShippingCost;
	}

	public void setCodAcceptablePaymentOrdinal(DBInt codAcceptablePayment) {
		if (Objects.equal(this.codAcceptablePayment, codAcceptablePayment)) return;
		// The change is reported under the field name codAcceptablePayment, not the
		// codAcceptablePaymentOrdinal property name used in META; confirmationType below follows
		// the same pattern.
		willSet("codAcceptablePayment", this.codAcceptablePayment, codAcceptablePayment);
		this.codAcceptablePayment = codAcceptablePayment;
	}

	public DBInt getCodAcceptablePaymentOrdinal() {
		return codAcceptablePayment;
	}

	public void setConfirmationTypeCode(DBInt confirmationType) {
		if (Objects.equal(this.confirmationType, confirmationType)) return;
		willSet("confirmationType", this.confirmationType, confirmationType);
		this.confirmationType = confirmationType;
	}

	public DBInt getConfirmationTypeCode() {
		return confirmationType;
	}
}
