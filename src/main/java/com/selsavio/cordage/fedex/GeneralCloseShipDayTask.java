package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.fedex.ws.RegistrationService;

public class GeneralCloseShipDayTask extends Task {
    protected FedExShipModule module;

    public GeneralCloseShipDayTask(String name, FedExShipModule module) {
        super(name);
        setWorkTask("Closing Ship Day...");
        this.module = module;
    }

    /**
     * The account check runs first, and closeOperations runs only if that check returns normally.
     * The task always yields null.
     */
    @Override
    public Object call() throws Exception {
        module.checkAccount();

        closeOperations();

        return null;
    }

    // overriden by subclasses to run their own close operations methods
    public void closeOperations() throws Exception {
    }

    // send a versionCapture transaction for the configured FedEx account
    protected void sendVersionCapture() {
        // Each call builds a new RegistrationService from the module's integration data.
        RegistrationService rs = new RegistrationService(module.getIntegrationData());
        rs.versionCapture(module.getFedExAccount(), module.getEffectiveAccountData());
    }
}
