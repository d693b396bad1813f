/*
 * Represents a UPS OnLine shipper account whose credentials and options live in the inherited
 * module settings. Static property accessors and the inherited getSetting/setSetting read and
 * write those settings. modernize() fills blank accounts from the "UPS" key info set, and removes
 * the account when that set lacks credentials. The nested address class adds title and company URL
 * fields. toJSONObject() exports everything. updateAccountWithInvoiceData() sends the address,
 * credentials and an InvoiceData to the registration service chosen by the test-environment flag.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.MapPropertyAccessor;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.registration.KeyInfoSet;
import com.selsavio.cordage.registration.accounts.AccountAddress;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.updater.Modernizable;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;
import com.selsavio.cordage.upsonline.ws.registration.RegistrationService;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OriginDefinition;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class UPSAccount extends ShipperAccount implements Modernizable
{
	private static final Logger trace = Logger.getLogger("trace");
	/**
	 * Shared by every UPS account; setOrder(4) gives this type's position among the account types.
	 */
	public static AccountType UPS_ACCOUNT_TYPE = UPSAccountTypeFactoryProvider.getInstance().getUPSAccountTypeFactory().makeAccountType("UPS OnLine", Icons.upsSmallIcon, Icons.upsMediumIcon).setOrder(4);

	static final String USERNAME = "username";
	static final String PASSWORD = "password";
	static final String ACCESS_KEY = "accessKey";
	static final String ACCOUNT_NUMBER = "accountNumber";
	static final String AUTHENTICATED = "authenticated";
	static final String ADDRESS = "address";
	static final String INVOICE = "invoice";
	static final String INVOICE_DATE = "invoiceDate";
	static final String INVOICE_AMOUNT = "invoiceAmount";
	static final String CONTROL_ID = "controlId";

	static final String USPS_ENDORSEMENT_SERVICE = "USPS_ENDORSEMENT_SERVICE";

	public static final String UPS_IMPORT_COST_CENTER = "UPS_IMPORT_COST_CENTER";
	public static final String UPS_COST_CENTER = "UPS_COST_CENTER";
	public static final String UPS_COST_CENTER_IMPORT_FIELD_NAME = "UPS_COST_CENTER_IMPORT_FIELD_NAME";

	/**
	 * Held only in memory: the setter never writes it to settings, so it is not part of
	 * toJSONObject() and is lost with the instance.
	 */
	private boolean surePosteEnabled = false;

	/**
	 * The accessors are static and hold only a key; each call passes this account's settings, so
	 * values stay per account.
	 */
	@NotNull
	private static PropertyAccessor<String> username = new MapPropertyAccessor(USERNAME);

	@NotNull
	private static PropertyAccessor<String> password = new MapPropertyAccessor(PASSWORD);

	@NotNull
	private static PropertyAccessor<String> accessKey = new MapPropertyAccessor(ACCESS_KEY);

	@NotNull
	private static PropertyAccessor<String> accountNumber = new MapPropertyAccessor(ACCOUNT_NUMBER);

	private static PropertyAccessor<DBBoolean> authenticated = new MapPropertyAccessor(AUTHENTICATED).withConversionTo(DBBoolean.class);

	@NotNull
	private final UPSAccountAddress address;

	public UPSAccount(final ShippingModule module, final ModuleConfiguration settings)
	{
		super(UPS_ACCOUNT_TYPE, module, settings);
		address = new UPSAccountAddress(settings);
	}

	@Nullable
	@Override
	public String getDescription()
	{
		// Until username, password and account number are all non-blank, the inherited description
		// is shown instead of the account number.
		return isConfigured() ? getAccountNumber() : super.getDescription();
	}

	@Override
	@Nullable
	public String getUsername()
	{
		return username.getValue(settings);
	}

	@Override
	public void setUsername(String username)
	{
		UPSAccount.username.setValue(settings, username);
	}

	@Override
	@Nullable
	public String getPassword()
	{
		return password.getValue(settings);
	}

	@Override
	public void setPassword(String password)
	{
		UPSAccount.password.setValue(settings, password);
	}

	@Nullable
	public String getAccessKey()
	{
		return accessKey.getValue(settings);
	}

	public void setAccessKey(String accessKey)
	{
		UPSAccount.accessKey.setValue(settings, accessKey);
	}

	@Nullable
	public String getAccountNumber()
	{
		return accountNumber.getValue(settings);
	}

	public void setAccountNumber(String accountNumber)
	{
		UPSAccount.accountNumber.setValue(settings, accountNumber);
	}

	static final String THIRD_PARTY_ZIP_CODE = "third party zip code";
	static final String THIRD_PARTY_COUNTRY_CODE = "third party country code";
	static final String THIRD_PARTY_ACCT_NUM = "third party account num";
	static final String THIRD_PARTY_ACCT_BILLING = "third party account billing";
	static final String PICKUP_TYPE = "pickup type";
	static final String CUSTOMER_CLASSIFICATION = "customer classification";
	static final String ADDRESS_VALIDATION = "address validation";
	static final String NOTIFY_SHIPPER = "UPS_NOTIFY_SHIPPER";
	static final String NOTIFY_RECIPIENT = "UPS_NOTIFY_RECIPIENT";
	static final String DEFAULT_PACKAGE_TYPE = "UPS Default Package Type";

	public boolean isThirdPartyBilling()
	{
		// Boolean.valueOf returns true only for "true", ignoring case, so an unset (null) or other
		// value reads as false.
		return Boolean.valueOf(getSetting(THIRD_PARTY_ACCT_BILLING));
	}

	public void setThirdPartyBilling(boolean thirdPartyBilling)
	{
		setSetting(THIRD_PARTY_ACCT_BILLING, Boolean.toString(thirdPartyBilling));
	}

	public String getThirdPartyAccountNum()
	{
		return getSetting(THIRD_PARTY_ACCT_NUM);
	}

	public void setThirdPartyAccountNum(@Nullable final String thirdPartyAccountNum)
	{
		// An empty string is stored as null, so an unset value and a cleared value both read back
		// as null.
		setSetting(THIRD_PARTY_ACCT_NUM, thirdPartyAccountNum != null && thirdPartyAccountNum.length() > 0 ? thirdPartyAccountNum : null);
	}

	public String getThirdPartyZipCode()
	{
		return getSetting(THIRD_PARTY_ZIP_CODE);
	}

	public void setThirdPartyZipCode(@Nullable final String thirdPartyZipCode)
	{
		setSetting(THIRD_PARTY_ZIP_CODE, thirdPartyZipCode != null && thirdPartyZipCode.length() > 0 ? thirdPartyZipCode : null);
	}

	public String getThirdPartyCountryCode()
	{
		return getSetting(THIRD_PARTY_COUNTRY_CODE);
	}

	public void setThirdPartyCountryCode(@Nullable final String thirdPartyCountryCode)
	{
		setSetting(THIRD_PARTY_COUNTRY_CODE, thirdPartyCountryCode != null && thirdPartyCountryCode.length() > 0 ? thirdPartyCountryCode : null);
	}

	public DBString getPickupType()
	{
		// The value is wrapped in a DBString. The setter stores toString(null), so both ends go
		// through DBString.
		return DBString.of(getSetting(PICKUP_TYPE));
	}

	public void setPickupType(@NotNull final DBString pickupType)
	{
		setSetting(PICKUP_TYPE, pickupType.toString(null));
	}

	public DBString getCustomerClassification()
	{
		return DBString.of(getSetting(CUSTOMER_CLASSIFICATION));
	}

	public void setCustomerClassification(@NotNull final DBString customerClassification)
	{
		setSetting(CUSTOMER_CLASSIFICATION, customerClassification.toString(null));
	}

	@NotNull
	public DBString getInvoice()
	{
		return DBString.of(getSetting(INVOICE));
	}

	public void setInvoice(@NotNull final DBString invoice)
	{
		setSetting(INVOICE, invoice.toString(null));
	}

	@NotNull
	public DBString getInvoiceDate()
	{
		return DBString.of(getSetting(INVOICE_DATE));
	}

	public void setInvoiceDate(@NotNull final DBString invoiceDate)
	{
		setSetting(INVOICE_DATE, invoiceDate.toString(null));
	}

	@NotNull
	public DBString getInvoiceAmount()
	{
		return DBString.of(getSetting(INVOICE_AMOUNT));
	}

	public void setInvoiceAmount(@NotNull final DBString invoiceAmount)
	{
		setSetting(INVOICE_AMOUNT, invoiceAmount.toString(null));
	}

	@NotNull
	public DBString getControlId()
	{
		return DBString.of(getSetting(CONTROL_ID));
	}

	public void setControlId(@NotNull final DBString controlId)
	{
		setSetting(CONTROL_ID, controlId.toString(null));
	}

	public void setAddressValidation(boolean enabled)
	{
		setSetting(ADDRESS_VALIDATION, Boolean.toString(enabled));
	}

	/**
	 * Defaults to enabled. With no stored value the result is true; "false" gives false; any other
	 * text such as "yes" also gives false through Boolean.valueOf.
	 */
	public boolean isAddressValidation()
	{
		if (getSetting(ADDRESS_VALIDATION) == null)
		{
			return true;
		}
		else
		{
			return Boolean.valueOf(getSetting(ADDRESS_VALIDATION));
		}
	}

	public String getDefaultPackageType()
	{
		// With no stored value this falls back to UPSPackageType.PACKAGE's name, so callers never
		// get null from an unset setting.
		if (getSetting(DEFAULT_PACKAGE_TYPE) == null)
		{
			return UPSPackageType.PACKAGE.name;
		}
		else
		{
			return getSetting(DEFAULT_PACKAGE_TYPE);
		}
	}

	public void setDefaultPackageType(String value)
	{
		setSetting(DEFAULT_PACKAGE_TYPE, value);
	}

	@Override
	public boolean isConfigured()
	{
		// Access key is not required here, although needsModernizing() also checks it.
		return StringUtils.isNotBlank(getUsername()) &&
			StringUtils.isNotBlank(getPassword()) &&
			StringUtils.isNotBlank(getAccountNumber());
	}

	@Override
	public boolean areAllRequiredPropertiesMissing()
	{
		// Not the negation of isConfigured(): with only a username set, both methods return false.
		return StringUtils.isBlank(getUsername()) &&
			StringUtils.isBlank(getPassword()) &&
			StringUtils.isBlank(getAccountNumber());
	}

	public boolean isUseCIE()
	{
		// True when either the test environment or test mode is on.
		return isTestEnvironment() || isTestMode();
	}

	public boolean isNotifyShipper()
	{
		// Unset means no notification; a stored value goes through Boolean.valueOf.
		return getSetting(NOTIFY_SHIPPER) != null ? Boolean.valueOf(getSetting(NOTIFY_SHIPPER)) : false;
	}

	public boolean isNotifyRecipient()
	{
		return getSetting(NOTIFY_RECIPIENT) != null ? Boolean.valueOf(getSetting(NOTIFY_RECIPIENT)) : false;
	}

	public void setNotifyShipper(boolean notify)
	{
		setSetting(NOTIFY_SHIPPER, Boolean.toString(notify));
	}

	public void setNotifyRecipient(boolean notify)
	{
		setSetting(NOTIFY_RECIPIENT, Boolean.toString(notify));
	}

	/**
	 * The UPS Account address is a complete address just like all other OrderAddresses
	 * but has an extra few fields like title and url.
	 * The effective address takes company and names from the active ship origin when one is set.
	 */
	protected OrderAddress getEffectiveShipperAddress()
	{
		// Overrides go onto the object returned by clone(), not onto getAddress() itself.
		final OrderAddress oa = getAddress().clone();
		final OriginDefinition origin = Preferences.getInstance().getActiveShipOrigin();
		// Only company and first and last name come from the origin; street, city, zip and contact
		// details stay the account's own.
		if (origin != null && origin.getAddress() != null)
		{
			oa.setCompany(origin.getAddress().getCompany());
			oa.setNameFirst(origin.getAddress().getNameFirst());
			oa.setNameLast(origin.getAddress().getNameLast());
		}
		return oa;
	}

	public static class UPSAccountAddress extends AccountAddress
	{
		private static final long serialVersionUID = -4944350388179384220L;

		/**
		 * Keys are built from the inherited prefix, so these fields sit beside the other address
		 * keys in the same source.
		 */
		private static PropertyAccessor<DBString> title = new MapPropertyAccessor(prefix + "Title").withConversionTo(DBString.class);
		private static PropertyAccessor<DBString> companyUrl = new MapPropertyAccessor(prefix + "CompanyUrl").withConversionTo(DBString.class);

		public UPSAccountAddress()
		{
			super();
			// Only the no-argument constructor sets a default title; the settings and address
			// constructors leave it as stored.
			setTitle(DBString.of("Mr."));
		}

		public UPSAccountAddress(ModuleConfiguration settings)
		{
			super(settings);
		}

		public UPSAccountAddress(OrderAddress address)
		{
			super(address);
		}

		@Nullable
		public DBString getTitle()
		{
			return title.getValue(source);
		}

		public void setTitle(DBString title)
		{
			UPSAccountAddress.title.setValue(source, title);
		}

		@Nullable
		public DBString getCompanyUrl()
		{
			return companyUrl.getValue(source);
		}

		public void setCompanyUrl(DBString url)
		{
			companyUrl.setValue(source, url);
		}

		protected static JSONObject toJSONObject(@NotNull final UPSAccountAddress address)
		{
			try
			{
				// putOpt skips null values, so an unset title or URL adds no key to the object.
				// JSONException is rethrown unchecked so callers need no throws clause.
				return OrderAddress.toJSONObject(address)
					.putOpt("title", address.getTitle() != null ? address.getTitle().toString(null) : null)
					.putOpt("company_url", address.getCompanyUrl() != null ? address.getCompanyUrl().toString(null) : null);
			}
			catch(JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public UPSAccountAddress getAddress()
	{
		return address;
	}

	public boolean isAuthenticated()
	{
		// A false flag is stored as the empty DBBoolean.of(), and isTrue() reads both empty and
		// false as false.
		return authenticated.getValue(settings).isTrue();
	}

	public void setAuthenticated(boolean value)
	{
		// Read before the write so the change event carries the real previous value.
		final boolean oldValue = isAuthenticated();
		authenticated.setValue(settings, value ? DBBoolean.of(true) : DBBoolean.of());
		propertyChangeSupport.firePropertyChange(AUTHENTICATED, oldValue, value);
	}

	public boolean needsModernizing()
	{
		// True when any of username, password, access key or account number is empty as judged by
		// DBString.isEmpty(), so one missing credential is enough to trigger modernize().
		return DBString.of(getUsername()).isEmpty() || 		
			DBString.of(getPassword()).isEmpty() || 		
			DBString.of(getAccessKey()).isEmpty() || 		
			DBString.of(getAccountNumber()).isEmpty();
	}

	public static KeyInfoSet getUPSKey()
	{
		return KeyHandlerProvider.getInstance().getKeyHandler().getKeyInfoSet("UPS");
	}

	@Override
	public void modernize()
	{
		trace.info("Modernizing UPS Account");
		final KeyInfoSet upsKey = getUPSKey();
		// A missing key info set leaves no source for credentials, so the account is removed from
		// the application and the method stops without touching settings.
		if(upsKey == null) //Remove Account if KeyInfo UPS is null
		{
			ApplicationProvider.getInstance().getApplication().removeAccount(this);
			trace.error("UPS KeyInfoSet is null, account removed.");
			return;
		}
		
		final String accessKey = upsKey.get("access key");
		final String login = upsKey.get("login");
		final String pass = upsKey.get("pass");
		
		// All three of access key, login and pass must be non-empty. The account number is not
		// checked and may be stored as null.
		if(accessKey == null || accessKey.isEmpty() || login == null || login.isEmpty() || pass == null || pass.isEmpty())
		{
			//Remove Account if KeyInfo UPS lacks login, pass or access key
			ApplicationProvider.getInstance().getApplication().removeAccount(this);
			trace.error("UPS KeyInfoSet lacks login, pass or access key, account removed.");
			return;
		}
		
		trace.info("UPS KeyInfoSet is not empty");
		// Each key info entry is copied as is. Note the mapping: "title" goes into the first name
		// and "contact" into the last name.
		setAccountNumber(upsKey.get("account number"));
		setAccessKey(accessKey);
		setUsername(login);
		setPassword(pass);
		getAddress().setCompany(DBString.of(upsKey.get("company")));
		getAddress().setNameFirst(DBString.of(upsKey.get("title")));
		getAddress().setNameLast(DBString.of(upsKey.get("contact")));
		getAddress().setAddress1(DBString.of(upsKey.get("address1")));
		getAddress().setAddressApt(DBString.of(upsKey.get("address2")));
		getAddress().setCity(DBString.of(upsKey.get("city")));
		getAddress().setState(DBString.of(upsKey.get("state")));
		getAddress().setZip(DBString.of(upsKey.get("zip")));
		getAddress().setCountryString(DBString.of(upsKey.get("country")));
		getAddress().setPhone(DBString.of(upsKey.get("phone")));
		getAddress().setEmail(DBString.of(upsKey.get("email")));
		trace.info("UPS Account Modernized. Account Number: " + getAccountNumber() + ". ");
	}

	/**
	 * Invoice values passed to the registration service; currency is fixed at USD.
	 */
	public static class InvoiceData
	{
		public final String number;
		public final String date;
		public final String amount;
		public final String currencyCode = "USD";
		public String controlID;

		public InvoiceData(String invoiceNumber, String invoiceDate, String invoiceAmount)
		{
			this.number = invoiceNumber;
			this.date = invoiceDate;
			this.amount = invoiceAmount;
		}

		public InvoiceData(String invoiceNumber, String invoiceDate, String invoiceAmount, String controlID)
		{
			this(invoiceNumber, invoiceDate, invoiceAmount);
			this.controlID = controlID;
		}

		public boolean isEmpty()
		{
			// Number and amount must be non-empty, but date only non-null: ("1", "", "5") is not
			// empty, while ("1", null, "5") is. controlID is not checked.
			return number == null || number.isEmpty() || date == null || amount == null || amount.isEmpty();
		}
	}

	@Nullable
	public RegistrationService.RegisterResult updateAccountWithInvoiceData(InvoiceData invoiceData) throws UPSException
	{
		// The cast requires the owning module to be a UPSOnlineShipModule. isTestEnvironment()
		// chooses which registration service handles the call.
		final RegistrationService registrationService = ((UPSOnlineShipModule) getModule()).services.getRegistrationService(isTestEnvironment());
		return registrationService.manageAccount(getAddress(), getAccountNumber(), new UPSCredentials(getUsername(), getPassword(), getAccessKey()), invoiceData);
	}

	@Override
	public JSONObject toJSONObject() throws JSONException
	{
			// putOpt drops null values, so unset strings such as the third-party fields are simply
			// absent. The boolean getters always give a value, so those keys are always present.
			return super.toJSONObject()
				.putOpt(USERNAME, getUsername())
				.putOpt(PASSWORD, getPassword())
				.putOpt(ACCESS_KEY, getAccessKey())
				.putOpt(ACCOUNT_NUMBER, getAccountNumber())
				.putOpt(AUTHENTICATED, isAuthenticated())
				.putOpt(THIRD_PARTY_ZIP_CODE, getThirdPartyZipCode())
				.putOpt(THIRD_PARTY_COUNTRY_CODE, getThirdPartyCountryCode())
				.putOpt(THIRD_PARTY_ACCT_NUM, getThirdPartyAccountNum())
				.putOpt(THIRD_PARTY_ACCT_BILLING, isThirdPartyBilling())
				.putOpt(PICKUP_TYPE, getPickupType() != null ? getPickupType().toString(null) : null)
				.putOpt(CUSTOMER_CLASSIFICATION, getCustomerClassification() != null ? getCustomerClassification().toString(null) : null)
				.putOpt(ADDRESS_VALIDATION, isAddressValidation())
				.putOpt(NOTIFY_SHIPPER, isNotifyShipper())
				.putOpt(NOTIFY_RECIPIENT, isNotifyRecipient())
				.putOpt(DEFAULT_PACKAGE_TYPE, getDefaultPackageType())
				.putOpt(ADDRESS, UPSAccountAddress.toJSONObject(getAddress()))
				.putOpt(USPS_ENDORSEMENT_SERVICE, getUSPSEndorsementService().toString())
				.putOpt(INVOICE, getInvoice().toString())
				.putOpt(INVOICE_DATE, getInvoiceDate().toString())
				.putOpt(INVOICE_AMOUNT, getInvoiceAmount().toString())
				.putOpt(CONTROL_ID, getControlId().toString())
				;
	}

	@Override
	public boolean matchesSettings(@NotNull final JSONObject settings)
	{
		// isConfigured() runs first and guarantees non-blank username, password and account
		// number, so the equals calls on them cannot hit null. optString returns "" for a missing
		// key. defaultString turns a null access key into "", so it matches a missing or empty
		// ACCESS_KEY.
		return isConfigured() && getUsername().equals(settings.optString(USERNAME)) && getPassword().equals(settings.optString(PASSWORD))
			&& StringUtils.defaultString(getAccessKey()).equals(settings.optString(ACCESS_KEY))
			&& getAccountNumber().equals(settings.optString(ACCOUNT_NUMBER));
	}

	@Override
	@NotNull
	public String getTrueKeyServiceName()
	{
		return "UPS OnLine";
	}

	/**
	 * USPS Endorsements
	 */

	public void setUSPSEndorsementService(@NotNull final USPSEndorsementService service)
	{
		// Stored as service.toString(); the getter looks the value up by description.
		setSetting(USPS_ENDORSEMENT_SERVICE, service.toString());
	}

	@Nullable
	public USPSEndorsementService getUSPSEndorsementService()
	{
		final DBString service = DBString.of(getSetting(USPS_ENDORSEMENT_SERVICE));
		// An unset setting yields the default service rather than a lookup.
		if (service.isEmpty())
		{
			return USPSEndorsementService.getDefaultService();
		}
		return (USPSEndorsementService) USPSEndorsementService.services.getByDescription(service);
	}


	/**
	 * Sure Post Related Calls
	 */

	public void setSurePostEnabled(boolean enabled)
	{
		surePosteEnabled = enabled;
	}

	public boolean isSurePostEnabled()
	{
		return surePosteEnabled;
	}

	public boolean isMailInnovationsEnabled()
	{
		// Enabled unless the key handler reports the "Mail Innovations Shipping Module V1" module
		// as restricted.
		return !KeyHandlerProvider.getInstance().getKeyHandler().isModuleRestricted("Mail Innovations Shipping Module V1");
	}

	public void setImportCostCenter(boolean importCostCenter)
	{
		setSetting(UPS_IMPORT_COST_CENTER, Boolean.toString(importCostCenter));
	}

	public boolean getImportCostCenter()
	{
		return Boolean.valueOf(getSetting(UPS_IMPORT_COST_CENTER));
	}

	public void setCostCenter(@NotNull String costCenter)
	{
		setSetting(UPS_COST_CENTER, costCenter);
	}

	@NotNull
	public String getCostCenter()
	{
		// Never null: an unset cost center reads as "".
		return StringUtils.defaultString(getSetting(UPS_COST_CENTER));
	}

	public void setCostCenterImportFieldName(@NotNull String costCenterImportFieldName)
	{
		setSetting(UPS_COST_CENTER_IMPORT_FIELD_NAME, costCenterImportFieldName);
	}

	@Nullable
	public String getCostCenterImportFieldName()
	{
		return getSetting(UPS_COST_CENTER_IMPORT_FIELD_NAME);
	}

	@NotNull
	public String getCostCenterForOrder(@NotNull Order order)
	{
		// With import off, every order gets the account's fixed cost center. With import on, the
		// order's custom field named by getCostCenterImportFieldName() is used. For example, with
		// the field name "Dept" and an order whose Dept is "42", the result is "42"; if the order
		// has no value there, the result is "".
		if (!getImportCostCenter()) return getCostCenter();
		return StringUtils.defaultString(order.getCustom(getCostCenterImportFieldName()));
	}
}
