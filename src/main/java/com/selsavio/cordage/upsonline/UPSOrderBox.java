/*
 * Wraps an OrderBox with UPS-specific views of it. These views are container dimensions reordered
 * so the longest side is the length, verbal-confirmation and additional-handling options,
 * insurance and delivery-confirmation checks, the resolved UPS package type, and the stored
 * shipping label decoded into an image. Dimensions are read once in the constructor, so later
 * changes to the box are not seen by an existing wrapper. Every other getter and setter goes
 * straight to the box's custom string fields or its order. Flags are stored in those fields as
 * text and read back with Boolean.parseBoolean, so a missing field reads as false.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSOrderBox
{
	/**
	 * The wrapped box; every custom field below is read from and written to it.
	 */
	public OrderBox self;

	private DBLength length;
	private DBLength width;

	private DBLength height;

	/**
	 * Keys of the box's custom string fields that hold the UPS options.
	 */
	@NotNull
	public static String CUSTOM_VERBAL_CONFIRMATION = "UPS_VERBAL_CONFIRMATION";
	public static String CUSTOM_VERBAL_CONFIRMATION_OVERRIDE_DEFAULT_PERSON = "UPS_VERBAL_CONFIRMATION_OVERRIDE";
	public static String CUSTOM_VERBAL_CONFIRMATION_NAME = "UPS_VERBAL_CONFIRMATION_NAME";
	public static String CUSTOM_VERBAL_CONFIRMATION_PHONENUMBER = "UPS_VERBAL_CONFIRMATION_PHONENUMBER";
	public static String CUSTOM_ADDITIONAL_HANDLING = "UPS_ADDITIONAL_HANDLING";

	public UPSOrderBox(OrderBox orderBox)
	{
		this.self = orderBox;

		// Dimensions are computed once here; the three getters return these cached values.
		canonizePackageSize();
	}

	/**
	 * Moves the largest of the three effective container dimensions into length with at most two
	 * swaps; width and height are not ordered between themselves. E.g. 10 x 20 x 30 becomes length
	 * 20, width 10 after the first swap, then length 30, height 20, giving 30 x 10 x 20.
	 */
	private void canonizePackageSize()
	{
		length = CoreOrderBoxService.getEffectiveContainerLength(self);
		width = CoreOrderBoxService.getEffectiveContainerWidth(self);
		height = CoreOrderBoxService.getEffectiveContainerHeight(self);

		// move the longest side into length
		try
		{
			// If either side is unset, asBigDecimal throws DBUnsetException and this swap is
			// skipped, leaving those two sides as read.
			if(width.asBigDecimal().compareTo(length.asBigDecimal()) > 0)
			{
				DBLength t = length;
				length = width;
				width = t;
			}
		}
		catch(DBUnsetException e)
		{
		};
		try
		{
			if(height.asBigDecimal().compareTo(length.asBigDecimal()) > 0)
			{
				DBLength t = length;
				length = height;
				height = t;
			}
		}
		catch(DBUnsetException e)
		{
		};
	}

	public DBLength getLength()
	{
		return length;
	}

	public DBLength getWidth()
	{
		return width;
	}

	public DBLength getHeight()
	{
		return height;
	}

	public boolean hasDimensions()
	{
		// The swaps only move values between sides, so which values are set is the same as on the
		// box.
		return length.isSet() && width.isSet() && height.isSet();
	}

	public boolean hasUPSInsurance()
	{
		// Requires both the insurance type named UPS Insurance and a nonzero insured value.
		return "UPS Insurance".equals(CoreOrderBoxService
				.getEffectiveInsuranceType(self).toString())
				&& CoreOrderBoxService.getEffectiveInsuredValue(self)
						.isNonZero();
	}

	public boolean hasVerbalConfirmation()
	{
		// The stored flag counts only when the order's effective ship type is Next Day Air Early
		// AM; with any other service this returns false even if the flag is true.
		return Boolean.parseBoolean(self
				.getCustom(CUSTOM_VERBAL_CONFIRMATION)) && this.isNextDayAirEarlyAm();
	}

	public void setVerbalConfirmation(DBBoolean verbalConfirmation)
	{
		self.setCustom(CUSTOM_VERBAL_CONFIRMATION, verbalConfirmation.toString());
	}

	public DBString getVerbalConfirmationName()
	{
		return DBString.of(self.getCustom(CUSTOM_VERBAL_CONFIRMATION_NAME));
	}

	public void setVerbalConfirmationName(DBString name)
	{
		self.setCustom(CUSTOM_VERBAL_CONFIRMATION_NAME, name.toString(null));
	}

	public DBString getVerbalConfirmationPhoneNumber()
	{
		return DBString.of(self.getCustom(CUSTOM_VERBAL_CONFIRMATION_PHONENUMBER));
	}

	public void setVerbalConfirmationPhoneNumber(DBString phoneNumber)
	{
		self.setCustom(CUSTOM_VERBAL_CONFIRMATION_PHONENUMBER, phoneNumber.toString(null));
	}

	public boolean isVerbalConfirmationOverrideDefaultPerson()
	{
		return Boolean.parseBoolean(self.getCustom(CUSTOM_VERBAL_CONFIRMATION_OVERRIDE_DEFAULT_PERSON));
	}

	public void setVerbalConfirmationOverrideDefaultPerson(DBBoolean overrideDefaultPerson)
	{
		self.setCustom(CUSTOM_VERBAL_CONFIRMATION_OVERRIDE_DEFAULT_PERSON, overrideDefaultPerson.toString());
	}

	public DBString getEffectiveVerbalConfirmationName()
	{
		// Without the override flag, the name comes from the order's effective from-address rather
		// than the stored field; the phone number below follows the same rule.
		return this.isVerbalConfirmationOverrideDefaultPerson() ?
				getVerbalConfirmationName() :
				self.getOrder().getEffectiveFromAddress().getName();
	}

	public DBString getEffectiveVerbalConfirmationPhoneNumber()
	{
		return this.isVerbalConfirmationOverrideDefaultPerson() ?
				getVerbalConfirmationPhoneNumber() :
				self.getOrder().getEffectiveFromAddress().getPhone();
	}

	public boolean isNextDayAirEarlyAm()
	{
		return CoreOrderService.getEffectiveShipType(self.getOrder())
				.equals(UPSShipType.NEXT_DAY_AIR_EARLY_AM);
	}

	public boolean hasAdditionalHandling()
	{
		return Boolean.parseBoolean(self.getCustom(CUSTOM_ADDITIONAL_HANDLING));
	}

	public void setAdditionalHandling(DBBoolean additionalHandling)
	{
		self.setCustom(CUSTOM_ADDITIONAL_HANDLING, additionalHandling.toString());
	}

	/**
	 * Convenience method to get a Label as an Image.
	 * For an invisible box this returns the High Value Report as an Image.
	 * @throws IncompleteDataException
	 */
	public UnformattedImage makeLabel() throws IncompleteDataException
	{
		// Boxes that still hold the old label field are read from it; all others use the new
		// fields.
		final boolean oldLabel = self.hasCustom(UPSOnlineShipModule.OLD_UPS_LABEL);
		return oldLabel ? makeLabelFromOldFields() : makeLabelFromNewFields();
	}

	private UnformattedImage makeLabelFromNewFields() throws IncompleteDataException
	{
		// For an invisible box the image comes from the order-level high value report, stored as
		// Base64-encoded HTML, not from the box's own label.
		if(self.isInvisible())
		{
			String highValueReportEncoded = self.getOrder().getCustom(UPSOnlineShipModule.HIGH_VALUE_REPORT);
			if(highValueReportEncoded == null || highValueReportEncoded.length() == 0)
				throw new IncompleteDataException("No label has been generated.");
			return new HtmlToImageConverter().convert(new String(Base64.base64Decode(highValueReportEncoded)));
		}
		else
		{
			String label = self.getCustom(UPSOnlineShipModule.UPS_LABEL);
			if(label == null || label.length() == 0)
				throw new IncompleteDataException("No label has been generated.");
			return new UnformattedImage(Base64.base64Decode(label));
		}
	}

	@SuppressWarnings("deprecation")
	private UnformattedImage makeLabelFromOldFields() throws IncompleteDataException
	{
		// The old field holds both kinds of label, so emptiness is checked before branching on
		// visibility.
		final String label = self.getCustom(UPSOnlineShipModule.OLD_UPS_LABEL);
		if(label == null || label.length() == 0)
			throw new IncompleteDataException("No label has been generated.");

		if(self.isInvisible())
		{
			// invisible boxes store an HTML label
			return new HtmlToImageConverter().convert(new String(Base64.base64Decode(label)));
		}
		else
		{
			// otherwise the stored label is used as image data directly
			return new UnformattedImage(Base64.base64Decode(label));
		}
	}

	/**
	 * Whether the box is flagged as USPS non-machinable.
	 */
	public boolean isNonMachinable()
	{
		// An absent field reads as false.
		return DBBoolean.of(self.getCustom(OrderBox.CustomNames.USPS_NON_MACHINABLE.getName())).booleanValue(false);
	}

	public boolean hasDeliveryConfirmation()
	{
		OrderBoxShipOptions boxShipOptions = self.getShipOptions();
		// Both DISABLED and NOT_SET count as no confirmation; any other type counts.
		return boxShipOptions.getConfirmationType() != DeliveryConfirmationType.DISABLED && boxShipOptions.getConfirmationType() != DeliveryConfirmationType.NOT_SET;
	}

	@Nullable
	public UPSPackageType getEffectiveUPSPackageType()
	{
		DBString packageType = CoreOrderBoxService.getEffectivePackageType(self);
		// An empty package type gives null. A non-empty name that matches no UPSPackageType makes
		// getByName throw IllegalArgumentException instead.
		if (packageType.isEmpty())
			return null;
		return UPSPackageType.getByName(packageType.toString(""));
	}
}
