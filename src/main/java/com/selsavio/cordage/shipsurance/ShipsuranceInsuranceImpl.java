/*
 * Connects the generic insurance base class to the plugin module. Account settings (policy number,
 * email, environment, credentials) and the value-inclusion flags are read from and written to the
 * module, so nothing is stored here. Record and void requests built by the base class are stamped
 * with the module's policy number, email and environment before they are sent. doVoidRequest
 * performs a whole void: it sends the request and, when the request is accepted, re-reads the box
 * under the order lock and marks it void.
 */
package com.selsavio.cordage.shipsurance;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.insurance.insure.InsureException;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.shipsurance.rates.Rates;
import com.selsavio.cordage.shipsurance.rates.ShipsuranceRatesDownloader;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentRequest;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentResponse;
import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;
import com.selsavio.cordage.shipsurance.ws.Environment;
import com.selsavio.cordage.shipsurance.ws.Response;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ShipsuranceInsuranceImpl extends ShipsuranceInsurance {
    /**
     * Owning module; every setting getter and setter here delegates to it, so it is the only
     * holder of the state shared with the module's own settings.
     */
    private ShipsuranceModule module;

    public ShipsuranceInsuranceImpl(ShipsuranceModule module) {
        setShipsuranceModule(module);
        // Rates are downloaded through the module, so the rate cache follows the same account
        // settings; the module clears it when the policy or email changes.
        setRates(new Rates(new ShipsuranceRatesDownloader(module)));
    }

    @Override
    protected boolean checkLogin() {
        // The module's plugin UI defines a login as having both email and policy number set, and
        // the module assigns that UI before constructing this object.
        return module.getPluginUI().checkLogin();
    }

    public void setShipsuranceModule(ShipsuranceModule module) {
        this.module = module;
    }

    @NotNull
    public DBString getPolicyNo() {
        return module.getPolicyNo();
    }

    public DBString getEmailId() {
        return module.getEmailId();
    }

    public Environment getEnvironment() {
        return module.getEnvironment();
    }

    public String getUsername() {
        return module.getUsername();
    }

    public String getPassword() {
        return module.getPassword();
    }

    @Override
    public void setIncludeSubtotalAsInsuranceValue(boolean include) {
        module.setIncludeSubtotalAsInsuranceValue(include);
    }

    @Override
    public boolean isIncludeSubTotalSaleAsInsuredValue() {
        return module.isIncludeSubTotalSaleAsInsuredValue();
    }

    @Override
    public void setIncludeShippingAndHandlingInInsuranceValue(boolean include) {
        module.setIncludeShippingAndHandlingInInsuranceValue(include);
    }

    @Override
    public boolean isIncludeShippingAndHandlingInInsuranceValue() {
        return module.isIncludeShippingAndHandlingInInsuranceValue();
    }

    @Override
    public boolean isUseItemDescriptionForBox() {
        return module.isUseItemDescriptionForBox();
    }

    @Override
    public void setUseItemDescriptionForBox(boolean useItemDescriptionForBox) {
        module.setUseItemDescriptionForBox(useItemDescriptionForBox);
    }

    @Override
    public void doVoidRequest(OrderBox box) throws ShipsuranceException {
        // The request is built here rather than through prepareVoidRequest, so the account fields
        // must be set explicitly.
        VoidShipmentRequest request = new VoidShipmentRequest();
        request
                .setEnvironment(getEnvironment())
                .setExtPolicyId(getPolicyNo().toString())
                .setPersonEmail(getEmailId().toString());

        // The transaction id stored on the box when it was insured identifies the shipment to
        // void.
        request
                .setRecordedShipmentId(new ShipsuranceOrderBox(box).getTransactionId())
                .setShipmentCancelledReason();

        Response response;
        try {
            response = request.send();
        } catch (IOException e) {
            // Network failures reach callers as ShipsuranceException carrying only the I/O
            // message.
            throw new ShipsuranceException("Connection error: " + e.getMessage());
        }
        if (response.isAccepted()) {
            Logger.getLogger("trace").info("Voiding is accepted with response " + response.getCode());
            // The order is fetched from the shared order buffer and locked, and the box is looked
            // up again by primary key, so markVoid changes the buffered instance rather than the
            // caller's object.
            Order o = OrderBufferProvider.getInstance().getOrderBuffer().getAndLockOrder(box.getOrder());
            try {
                if (o != null) {
                    box = o.getBoxByPk(box.getPk());
                    if (box != null) {
                        markVoid(box);
                    }
                }
            } finally {
                // Releasing in finally keeps the order from staying locked if the lookup or
                // markVoid throws.
                OrderBufferProvider.getInstance().getOrderBuffer().releaseOrderLock(o);
            }
        }
        // Acceptance and error are checked separately; a response that is neither returns without
        // marking the box or throwing.
        if (response.isError()) {
            throw new ShipsuranceException("Error voiding box " + box + " of " + box.getOrder() + ": " + response.getCode());
        }
    }

    @Override
    protected RecordShipmentRequest prepareRequest(OrderBox orderBox) throws InsureException {
        // The base class fills in the shipment details; this override adds only the account
        // fields.
        RecordShipmentRequest recordShipment = super.prepareRequest(orderBox);
        recordShipment
                .setExtPolicyId(getPolicyNo().toString())
                .setPersonEmail(getEmailId().toString())
                .setEnvironment(getEnvironment());
        return recordShipment;
    }

    @Override
    public RecordShipmentResponse sendRecordShipmentRequest(RecordShipmentRequest recordShipment, OrderBox orderBox) throws IOException {
        // IOException from sending propagates unchanged to the caller.
        RecordShipmentResponse response = recordShipment.send();
        return response;
    }

    @Override
    protected VoidShipmentRequest prepareVoidRequest(OrderBox box) {
        // Same account fields as prepareRequest, added on top of the base class's void request.
        VoidShipmentRequest request = super.prepareVoidRequest(box);
        request
                .setEnvironment(getEnvironment())
                .setExtPolicyId(getPolicyNo().toString())
                .setPersonEmail(getEmailId().toString());
        return request;
    }

    @Override
    public Response sendVoidRequest(VoidShipmentRequest request, OrderBox box) throws IOException {
        Response response = request.send();
        return response;
    }
}
