/*
 * Background task that validates the shipment of one order, found by primary key. It locks the
 * order in the order buffer, asks the module's shipper to validate it, and on success posts a
 * "successfully validated." message to the console. The lock is released in a finally block even
 * when validation throws. If no order is found, the task returns at once; call always returns
 * null.
 */
package com.selsavio.cordage.fedex.ws;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.MessageConsoleProvider;

public class ValidateShipmentTask extends Task {

  private FedExShipModule module;
  private long id;

  public ValidateShipmentTask(FedExShipModule module, long id) {
    super("FedEx Shipment Validation");
    setWorkTask("Validating...");
    this.module = module;
    this.id = id;
  }

  @Override public Object call() throws Exception {
    Order o = OrderBufferProvider.getInstance().getOrderBuffer().getAndLockOrderByPk(id);
    // No order for this key means nothing was locked, so the task returns without releasing.
    if (o == null) return null;
    try {
      setWorkTask("Validating order " + o.getOrderNumberEffective() + "...");
      // A false result posts nothing here; only success adds a console message.
      if (module.getShipper().validateShipment(o)) {
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings",
            "FedEx", MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, "successfully validated."));
      }
    } finally {
      OrderBufferProvider.getInstance().getOrderBuffer().releaseOrderLock(o);
    }
    return null;
  }
}
