package com.selsavio.cordage.fedex;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.fedex.ws.ShipService;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.automation.Action;
import com.selsavio.cordage.plugins.automation.AutomationPlugin;
import com.selsavio.cordage.plugins.automation.OrderAction;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.orders.CoreOrderService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.jetbrains.annotations.NotNull;

/**
 * Provides shipping transactions for Orders using the FedEx web services.
 */
public class Shipper {
	
	private static final String ERROR_HEADER = "FedEx Error";
	
	/** Module through which the shipment will be created. */
	private final FedExShipModule module;

    /**
     * @param module the module through which the shipment will be created.
     */
    public Shipper(@NotNull FedExShipModule module){
        this.module = module;
    }

    /**
     * Ships all the package in a Order, using the FedEx web services.  If anything goes wrong, return false, else return true
     * info no packages to ship, return true.  Otherwise attempt to ship each package, and return the logical AND of the
     * results.
     * 
     * @see #shipAndHandleErrors(Order)
     * @param o the order to ship
     * @return true if all boxes on the order shipped successfully.
     */
    public boolean ship(@NotNull Order o) {
		return shipAndHandleErrors(o);
    }

    /**
     * Any exception is reported to the message console and turned into false.
     */
    public boolean validateShipment(@NotNull Order o)
    {
        try
        {
            return validateShipmentWithExceptions(o);
        }
        catch (Exception e)
        {
            MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", ERROR_HEADER,
                            MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, e.getMessage()));
            return false;
        }
    }

    private boolean validateShipmentWithExceptions(Order o) throws IncompleteDataException, ServiceException, RemoteException
    {
        ShipService shipService = new ShipService(module.getLogin(), module);

        // The order stays frozen while its boxes are validated and is unfrozen in the finally
        // block, even on an early false or an exception.
        CoreOrderService.freeze(o);
        try
        {
            // Validation stops at the first box that fails.
            for (int i = 0; i < o.getBoxes().length; i++)
            {
                if (!shipService.validateShipment(o, i))
                {
                    return false;
                }
            }

            return true;
        }
        finally
        {
            CoreOrderService.unfreeze(o);
        }
    }

    /**
     * Specific exception types get their own console text; they must stay ahead of the Exception
     * clause, which catches everything else.
     */
    private boolean shipAndHandleErrors(@NotNull Order o) {
		try {
			return shipWithExceptions(o);
		} catch (IncompleteDataException e) {
			MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", ERROR_HEADER,
                    "<font color='blue'><b>Order " + o.getId() + "</b> lacks critical data for shipping:</font>" + "<br>"
							+ "<br>" + " " + e.getMessage());
			
			return false;
		} catch (RemoteException e) {
			MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", ERROR_HEADER,
                    "<font color='blue'><b>Order " + o.getId() + "</b> has a critical error:</font>"
							+ "<br>" + "<br>" + " " + e.getMessage());
			
			return false;
		} catch (ServiceException e) {
			MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", ERROR_HEADER,
                    "<font color='blue'><b>Order " + o.getId() + "</b> has a critical error:</font>"
							+ "<br>" + "<br>" + " " + e.getMessage());
			
			return false;
		} catch (Exception e) 
        {
            MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", ERROR_HEADER,
                    MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, e.getMessage()));
			
			return false;
		}
	}

	private boolean shipWithExceptions(@NotNull Order o) throws Exception {
        // The account check runs before anything is sent; its exceptions reach the generic
        // handler.
        module.checkAccount();

        // Attempt to ship all the package that need to be
		List<OrderBox> boxes = new ArrayList<OrderBox>();
		// The same options map and box list are handed to every box, so each box's call sees what
		// earlier ones added.
		Map<ShipService.OrderOptions,Object> options = new HashMap<ShipService.OrderOptions,Object>();

		// Check/Run the address validation
		if (module.getFedExAccount().isAdvanceAddressValidation()) {
			// A blocked address validation returns false before any box is shipped.
			if (!runAddressValidation(o)) {
				return false;
			}
		}

        // Orders flagged for an emailed return label create pending open shipments instead of
        // immediate ones.
        boolean openShipment = new FedExOrder(o).isEmailReturnLabel();

		// Stops on the first box that fails; boxes already processed are then not written back,
		// since setBoxes runs only after every box succeeds.
		for (int i=0; i<o.getBoxes().length; i++) {
			if (!ship(o, i, options, boxes, openShipment)) {
				return false;
			}
		}

        CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
		// The order is re-fetched and locked from the buffer, and the boxes are written to that
		// instance; the lock is released even if setBoxes throws.
		o = buffer.getAndLockOrder(o);
        try {
            o.setBoxes(boxes.toArray(new OrderBox[boxes.size()]));
        } finally {
            buffer.releaseOrderLock(o);
        }
		return true;
	}

	private boolean ship(@NotNull Order o, int i, @NotNull Map<ShipService.OrderOptions, Object> options, @NotNull List<OrderBox> boxes, boolean openShipment)
            throws RemoteException, ServiceException, IncompleteDataException {
        return openShipment ?
                new OpenShipService(module.getLogin(), module).createPendingShipment(o, i, boxes) :
                new ShipService(module.getLogin(), module).shipRequest(o, i, options, boxes);
	}

	/**
	 * Runs the Address Validation action
	 * @param o the order to validate
	 * @return true if it made it through; false if it was blocked
	 */
	private boolean runAddressValidation(Order o) {
		// If the plugin or its action is absent, validation counts as passed.
		Plugin p = PluginManagerProvider.getInstance().getPluginManager().getPluginById("Address Validation V1");
		
		if (p instanceof AutomationPlugin) {
			for (Action a : ((AutomationPlugin)p).getActions()) {
				if (a instanceof OrderAction && "Address Validation".equalsIgnoreCase(a.getName())) {
					return ((OrderAction) a).performNow(o);
				}
			}
		}
		
		return true;
	}

}
