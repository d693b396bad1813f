/*
 * Supplies one shared UPSAccount that stands for having no UPS account at all. Its getters return
 * null or false, so callers see an account that is neither configured nor authenticated, and
 * areAllRequiredPropertiesMissing is the one that answers true. Every setter, along with modernize
 * and updateAccountWithInvoiceData, throws UnsupportedOperationException, so the object cannot be
 * changed. The instance is created lazily by getInstance and is passed a null module and null
 * settings.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.AccountSettingsSupport;
import com.selsavio.cordage.upsonline.ws.registration.RegistrationService;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Placeholder UPSAccount: getters return empty values
 * and setters throw.
 *
 */
public class NoUPSAccount extends UPSAccount {
	
	/**
	 * Null until the first getInstance call, then holds the single shared placeholder.
	 */
	@Nullable
	private static NoUPSAccount _instance;
	
	/**
	 * Double-checked lazy creation: the outer null test skips locking once the instance exists,
	 * and the second test inside the lock stops two threads that both saw null from each building
	 * an instance.
	 */
	public static NoUPSAccount getInstance() {
		if (_instance == null) {
			synchronized(NoUPSAccount.class) {
				if (_instance == null) {
					_instance = new NoUPSAccount(null,null);
				}
			}
		}
		return _instance;
	}

	/**
	 * Private, so instances come only from getInstance, which passes null for both arguments.
	 */
	private NoUPSAccount(ShippingModule module, ModuleConfiguration settings) {
		super(module, settings);
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public void setUsername(String username) {
		// Like every setter here, this throws instead of storing, so code that edits an account
		// must first make sure it does not hold the placeholder.
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public void setPassword(String password) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getAccessKey() {
		return null;
	}

	@Override
	public void setAccessKey(String accessKey) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getAccountNumber() {
		return null;
	}

	@Override
	public void setAccountNumber(String accountNumber) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public boolean isThirdPartyBilling() {
		return false;
	}

	@Override
	public void setThirdPartyBilling(boolean thirdPartyBilling) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getThirdPartyAccountNum() {
		return null;
	}

	@Override
	public void setThirdPartyAccountNum(String thirdPartyAccountNum) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getThirdPartyZipCode() {
		return null;
	}

	@Override
	public void setThirdPartyZipCode(String thirdPartyZipCode) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public String getThirdPartyCountryCode() {
		return null;
	}

	@Override
	public void setThirdPartyCountryCode(String thirdPartyCountryCode) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public DBString getPickupType() {
		return null;
	}

	@Override
	public void setPickupType(DBString pickupType) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public DBString getCustomerClassification() {
		return null;
	}

	@Override
	public void setCustomerClassification(DBString customerClassification) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public void setAddressValidation(boolean b) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public boolean isAddressValidation() {
		return false;
	}

	@Override
	public String getDefaultPackageType() {
		return null;
	}

	@Override
	public void setDefaultPackageType(String value) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public boolean isNotifyShipper() {
		return false;
	}

	@Override
	public boolean isNotifyRecipient() {
		return false;
	}

	@Override
	public void setNotifyShipper(boolean notify) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public void setNotifyRecipient(boolean notify) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	/**
	 * No shipper address exists; getAddress below also returns null, so callers that reach either
	 * must cope with a missing address.
	 */
	@Override
	protected OrderAddress getEffectiveShipperAddress() {
		return null;
	}

	@Override
	public UPSAccountAddress getAddress() {
		return null;
	}

	@Override
	public boolean isAuthenticated() {
		return false;
	}

	@Override
	public void setAuthenticated(boolean value) {
		throw new UnsupportedOperationException("Can't set property to NoUPSAccount!");
	}

	@Override
	public boolean isConfigured() {
		return false;
	}

	/**
	 * The only check answering true: with nothing stored, every required property counts as
	 * missing.
	 */
	@Override
	public boolean areAllRequiredPropertiesMissing() {
		return true;
	}

	/**
	 * Reports that no modernizing is needed, so a caller that checks this first never reaches
	 * modernize, which throws.
	 */
	@Override
	public boolean needsModernizing() {
		return false;
	}

	@Override
	public void modernize() {
		throw new UnsupportedOperationException("Can't set modernize NoUPSAccount!");
	}

	/**
	 * Throws UnsupportedOperationException, not the declared UPSException, so a caller that
	 * catches only UPSException will not catch it.
	 */
	@Override
	public RegistrationService.RegisterResult updateAccountWithInvoiceData(InvoiceData invoiceData) throws UPSException {
		throw new UnsupportedOperationException("Can't set update NoUPSAccount!");
	}

	/**
	 * The placeholder has no settings controller; callers get null.
	 */
	@Override
	public AccountSettingsSupport getSettingsController() {
		return null;
	}

}
