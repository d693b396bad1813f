/*
 * Sends a FedEx version capture for the module's account, using a RegistrationService built from
 * the module's integration data and its effective account data.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.fedex.ws.RegistrationService;

import org.jetbrains.annotations.NotNull;

/**
 * Task that sends a version capture request to FedEx for the module's account.
 */
public class VersionCaptureTask extends Task {
	
	/**
	 * Must be assigned before call runs; call reads the account and data from it.
	 */
	public FedExShipModule module;

	@Override
	public Object call() throws Exception {
		FedExAccount account = module.getFedExAccount();
		RegistrationService rs = new RegistrationService(module.getIntegrationData());
		rs.versionCapture(account, module.getEffectiveAccountData());

        return null;
	}

    @Override
    @NotNull
	public String getWorkTask() {
		// Fixed progress text, whatever work task was set.
		return "Sending version capture...";
	}

}
