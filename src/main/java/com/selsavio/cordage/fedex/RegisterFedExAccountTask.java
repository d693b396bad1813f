/*
 * Registers a FedEx account as a background Task, calling the registration service's register,
 * subscribe and version-capture steps in that order against one FedExAccount. Each step first
 * updates the work-task text, and every update is also published as a "workTask" property change
 * to registered listeners. The service can be injected or is created on first use. The success
 * flag turns true only after all three steps return; an exception from any step propagates out of
 * call and leaves it false.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.fedex.ws.RegistrationService;
import com.selsavio.orders.OrderAddress;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task builder for creating new FedEx accounts.
 */
public class RegisterFedExAccountTask extends Task {

	/**
	 * Delivers the "workTask" changes fired by the setWorkTask override.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Collects the account number, address and test-environment choice through the setters before
	 * call sends it to the service.
	 */
	private FedExAccount account;
	/**
	 * May be null until call needs it; getRegistrationService then creates a default one.
	 */
	private RegistrationService registrationService;
	
	/**
	 * Cleared at the start of each call and set only after the last step succeeds.
	 */
	private boolean finishedSuccessfully = false;
	
	public RegisterFedExAccountTask() {
		// The cast selects the RegistrationService constructor, since a bare null would match both
		// one-argument constructors.
		this((RegistrationService) null);
	}

	public RegisterFedExAccountTask(@Nullable RegistrationService registrationService) {
		this(registrationService, new FedExAccount());
	}

    public RegisterFedExAccountTask(@NotNull FedExAccount account) {
        this(null, account);
    }

    public RegisterFedExAccountTask(@Nullable RegistrationService registrationService, @NotNull FedExAccount account) {
		super("Creating FedEx account");
		// This goes through the overriding setWorkTask; the support object already exists, but no
		// listener can have been added yet.
		setWorkTask("Creating FedEx account...");
		
		this.registrationService = registrationService;
		setAccount(account);
	}

	@NotNull
	public FedExAccount getAccount() {
		return account;
	}

    public boolean isFinishedSuccessfully() {
        return finishedSuccessfully;
    }

    private void setAccount(FedExAccount account) {
		this.account = account;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public String getAccountNumber() {
		return getAccount().getAccountNumber();
	}

	@NotNull
	public OrderAddress getAddress() {
		return getAccount().getAddress();
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public Object call() throws Exception {
		// Reset first so a rerun that throws does not keep an earlier success.
		finishedSuccessfully = false;

        RegistrationService registrationService = getRegistrationService();
		
		setWorkTask("Registering FedEx account...");
		// The steps run in this order; if one throws, the later ones are skipped.
		registrationService.register(getAccount());

        setWorkTask("Subscribing FedEx account...");
        registrationService.subscribe(getAccount());

		setWorkTask("Sending Version capture....");
		registrationService.versionCapture(getAccount());
		
		setWorkTask("Successfully registered....");
		finishedSuccessfully = true;
		
		return null;
	}

    @NotNull
    private RegistrationService getRegistrationService() {
        // Created once on first use and reused by later calls.
        if (registrationService == null) {
            registrationService = new RegistrationService();
        }

        return registrationService;
    }

    public void setAccountNumber(@NotNull String accountNumber) {
		getAccount().setAccountNumber(accountNumber);
	}

	public void setAddress(@NotNull OrderAddress address) {
		getAccount().setAddress(address);
	}

	public void setUseTestEnvironment(boolean useTestEnvironment) {
		// Stores the environment choice on the account, which is what the service receives.
		getAccount().setTestEnvironment(useTestEnvironment);
	}

	@Override
	public void setWorkTask(@NotNull String workTask) {
		// The old text is read before the update so the event carries both values;
		// PropertyChangeSupport fires nothing when old and new are equal and non-null.
		String oldValue = getWorkTask();
		super.setWorkTask(workTask);
		propertyChangeSupport.firePropertyChange("workTask", oldValue, workTask);
	}

}
