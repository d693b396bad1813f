/*
 * Creates a UPS account either by getting a license and registering a new user profile, or by
 * reusing the first stored account's credentials and adding this account number to that profile.
 * call() picks the path, each step fills the public fields, and saveAccount() turns those fields
 * into createdAccount. On the new-profile path the first call() only fetches the license agreement
 * text and returns. call() must then run again with licenseAgreementText set to finish. Each step
 * announces itself to listeners as a "workTask" property change.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;
import com.selsavio.cordage.upsonline.ws.accesslicense.AccessLicenseService;
import com.selsavio.cordage.upsonline.ws.registration.RegistrationService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.security.SecureRandom;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles flow for creating new accounts
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UPSAccountCreationWorkflow extends Task {

	private static final Logger trace = Logger.getLogger("trace");
	private static final String ABC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	// Both services are looked up on every use, so changing isTestEnvironment before a step
	// switches the environment that step talks to.
	private RegistrationService getRegistrationService() { return upsOnline.services.getRegistrationService(isTestEnvironment); }
	private AccessLicenseService getAccessLicenseService() { return upsOnline.services.getAccessLicenseService(isTestEnvironment); }

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@NotNull public UPSAccount.UPSAccountAddress address = new UPSAccount.UPSAccountAddress();
	public String accountNumber;
	@Nullable public String licenseAgreementText;
	@Nullable public String licenseNumber;
	@Nullable public String username;
	@Nullable public String password;
	public UPSAccount createdAccount;
	public boolean authenticated;
	public boolean isTestEnvironment;

	private final UPSOnlineShipModule upsOnline;
	public String accountRegisteredMessage;
	@Nullable public UPSAccount.InvoiceData invoiceData;

	public UPSAccountCreationWorkflow(UPSOnlineShipModule upsOnline) {
		setWorkTask("Creating UPS account...");
		this.upsOnline = upsOnline;
	}

	public void requestLicenseAgreement() throws UPSException {
		trace.info(setWorkTaskAndReturn("Requesting License Agreement..."));
		// The country code is fixed to "US"; a null reply becomes a UPSException, so call() cannot
		// go on without agreement text.
		licenseAgreementText = getAccessLicenseService().getLicenseAgreement("US");
		if (licenseAgreementText == null) {
			throw new UPSException("Unable to get License Agreement.");
		}
	}

	public void requestLicense() throws UPSException {
		trace.info(setWorkTaskAndReturn("Requesting License..."));
		// licenseNumber may stay null here; saveAccount() rejects that later through
		// assertUserCredentials().
		licenseNumber = getAccessLicenseService().getLicense(address, licenseAgreementText);
	}

	public void createNewProfile() throws UPSException {
		trace.info(setWorkTaskAndReturn("Registering account..."));
		boolean registered = false;
		// Makes up to three attempts, each with a fresh username of the literal prefix "true" plus
		// 10 random characters and an 8-character password, and stops at the first result flagged
		// registered. The fields are written only from that attempt, so after three failures they
		// keep their old values and a UPSException follows.
		for (int attempts = 3; !registered && attempts > 0; attempts--) {
			String customerUsername = "true" + generateRandomString(10);
			String customerPassword = generateRandomString(8);
			final RegistrationService.RegisterResult registerResult = getRegistrationService().registerAccount(address,
					address, accountNumber, customerUsername, customerPassword, invoiceData);
			if (registerResult.registered) {
				registered = true;
				username = customerUsername;
				password = customerPassword;
				accountRegisteredMessage = registerResult.message;
				authenticated = registerResult.authenticated;
			}
		}
		if (!registered) {
			throw new UPSException("Registration failed.");
		}
	}

	public void addAccountToExistingProfile() throws UPSException {
		trace.info(setWorkTaskAndReturn("Adding account..."));
		// Sends the credentials copied from the existing account, with licenseNumber as the third
		// credential value; invoiceData is not sent on this path.
		final RegistrationService.RegisterResult registerResult =
				getRegistrationService().manageAccount(address, accountNumber,
						new UPSCredentials(username, password, licenseNumber), null);
		if (registerResult.registered) {
			accountRegisteredMessage = registerResult.message;
		} else {
			throw new UPSException("Adding account failed.");
		}
	}

	public void saveAccount() {
		setWorkTaskAndReturn("Account created.");
		// Validation comes first so that no half-filled account object is created when a
		// credential is missing.
		assertUserCredentials();
		createdAccount = (UPSAccount) upsOnline.createEmptyAccount();
		createdAccount.setUsername(username);
		createdAccount.setPassword(password);
		createdAccount.setAccessKey(licenseNumber);
		createdAccount.setAccountNumber(accountNumber);
		createdAccount.setTestEnvironment(isTestEnvironment);
		createdAccount.setAuthenticated(authenticated);
		// Copies field by field into the account's own address object rather than sharing the
		// workflow's address, so later edits to address do not reach createdAccount.
		copyAddress(address, createdAccount.getAddress());
	}

	// Throws the unchecked IllegalStateException, not UPSException, and names the first value
	// found null or empty, checking username, then password, then license number.
	private void assertUserCredentials() {
		final String baseMsg = "UPS account is missing %s.";
		if (username == null || username.isEmpty()) {
			throw new IllegalStateException(String.format(baseMsg, "username"));
		}
		if (password == null || password.isEmpty()) {
			throw new IllegalStateException(String.format(baseMsg, "password"));
		}
		if (licenseNumber == null || licenseNumber.isEmpty()) {
			throw new IllegalStateException(String.format(baseMsg, "license number"));
		}
	}

	private void copyAddress(@NotNull UPSAccount.UPSAccountAddress from, @NotNull UPSAccount.UPSAccountAddress to) {
		to.setCompany(from.getCompany());
		to.setNameFirst(from.getNameFirst());
		to.setNameLast(from.getNameLast());
		to.setAddress1(from.getAddress1());
		to.setAddressApt(from.getAddressApt());
		to.setCity(from.getCity());
		to.setState(from.getState());
		to.setZip(from.getZip());
		to.setCountryString(from.getCountryString());
		to.setPhone(from.getPhone());
		to.setEmail(from.getEmail());
		to.setTitle(from.getTitle());
		to.setCompanyUrl(from.getCompanyUrl());
	}

	// Draws each character independently from the 62-character ABC alphabet with the shared
	// SecureRandom. A length of 10 gives 62^10 possible strings, and a zero or negative length
	// gives an empty string.
	@NotNull public static String generateRandomString(int length) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			s.append(
					UPSAccountCreationWorkflow.ABC.charAt(
							RANDOM.nextInt(UPSAccountCreationWorkflow.ABC.length())
					)
			);
		}
		return s.toString();
	}

	public boolean needsToGetNewLicenseAndCreateUserProfile() {
		// True only when the module has no stored accounts, which sends call() down the license
		// and new-profile path.
		return upsOnline.getAccounts().size() == 0;
	}

	public void copyLicenseAndCredentialsFromExistingAccount() {
		// Reads index 0, so it relies on at least one stored account; call() runs it only when the
		// check above is false.
		final UPSAccount firstAccount = (UPSAccount) upsOnline.getAccounts().get(0);
		username = firstAccount.getUsername();
		password = firstAccount.getPassword();
		licenseNumber = firstAccount.getAccessKey();
		assertUserCredentials();
	}

	@Override public Object call() throws Exception {
		setWorkTask("UPS Account Registration...");
		boolean needsLicenseAndUserKeyPass = needsToGetNewLicenseAndCreateUserProfile();
		if (needsLicenseAndUserKeyPass) {
			// Without agreement text the run stops after fetching it and leaves createdAccount
			// unset. A later call() with the text present skips this branch.
			if (licenseAgreementText == null) {
				requestLicenseAgreement();
				return null;
			}
			requestLicense();
			createNewProfile();
		} else {
			copyLicenseAndCredentialsFromExistingAccount();
			addAccountToExistingProfile();
		}
		saveAccount();
		return null;
	}

	private String setWorkTaskAndReturn(@NotNull String workTask) {
		final String oldValue = getWorkTask();
		setWorkTask(workTask);
		// PropertyChangeSupport sends no event when the old and new texts are equal and non-null,
		// so repeating the same step message notifies no one.
		propertyChangeSupport.firePropertyChange("workTask", oldValue, workTask);
		return workTask;
	}

}
