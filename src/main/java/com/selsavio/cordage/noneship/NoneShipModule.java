package com.selsavio.cordage.noneship;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.DefaultPluginUIFactoryProvider;
import com.selsavio.cordage.plugins.DefaultShippingModuleUIFactoryProvider;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.UnformattedImage;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoneShipModule extends ShippingModule {
	private static Logger log = Logger.getLogger(NoneShipModule.class);

	/**
	 * Only this type gets the "None" alias and the true flag. The others use the single-name
	 * constructor.
	 */
	private static final ShipType NONE_SHIP_TYPE = new ShipType("Default", "Default", new String[]{"None"}, true);
	private static final ShipType PICK_UP_SHIP_TYPE = new ShipType("Pick Up");
    private static final ShipType FREIGHT_SHIP_TYPE = new ShipType("Freight");
    private static final ShipType INTERNATIONAL_SHIP_TYPE = new ShipType("International");
    private static final ShipType LOCAL_DELIVERY_SHIP_TYPE = new ShipType("Local Delivery");

	/**
	 * Created and started in initialize. Null before that.
	 */
	@Nullable
	private NoneUpdateThread noneUpdateThread = null;


	public NoneShipModule() {
		super();
	}



	@Override
	public String getName() {

		return "None Shipper";
	}

	@Override
	public String getDescription() {

		return "Enables the 'Form Only' ship via.";
	}

	@Override
	public String getShipName() {

		return "Form Only";
	}

	@Override
	public ShipType[] getAllShipTypes() {

		// A new array is built on every call, so a caller changing it does not affect later calls.
		return new ShipType[] {
				NONE_SHIP_TYPE,
				PICK_UP_SHIP_TYPE,
				FREIGHT_SHIP_TYPE,
				INTERNATIONAL_SHIP_TYPE,
				LOCAL_DELIVERY_SHIP_TYPE
		};
	}

	// batch settings have no effect on this module
	public void setBatch(int interval) {
	}


	/**
	 * Creates a label for the given order and box.  The label is always
	 * rendered at 300 dpi.
	 *
	 * @param box
	 * 		a box to generate label for
	 * @param dpi -
	 * 		the requested dpi
	 *
	 * @return
	 * 		the label image
	 *
	 * @throws com.selsavio.cordage.plugins.IncompleteDataException
	 * 		if data required to generate the label is missing
	 */
	@Override
	@NotNull
	public UnformattedImage makeLabel(
			@NotNull OrderBox box,
			int dpi) throws IncompleteDataException
	{
		// IncompleteDataException is rethrown unchanged so the caller can report the missing data.
		// Any other failure is logged and becomes an Error, which ordinary catch (Exception)
		// handlers do not catch.
		try {
			long t = System.currentTimeMillis();
			BufferedImage img = NoneLabel.makeLabel(box, 300);
			CoreUtil.multiTock(t, "Label Generation");

			return new UnformattedImage(img);
		} catch (IncompleteDataException e) {
			throw e;
		} catch (Exception e) {
			log.error(e, e);
			throw new Error("Image generation failure in makeLabel.");
		}
	}

	/**
	 * Verifies the given order's data for rejection.
	 *
	 * @param o
	 * 		an order to verify
	 *
	 * @return
	 * 		true if the order is verified
	 */
	@Override
	public boolean verifyAndMakeWarnings(Order o) {
		// Always true, and no warnings are added.
		return true;
	}

	@Override
	public ShippingModuleQueueBuilder getQueueBuilder() {

		return new NoneQueueBuilder();
	}

	@Override
	public String getDebugName() {

		return "None Shipping Module V" + getVersion();
	}

	//---------------------------------------------------------------------
	/**
	 * Initializes the Shipping Module.  This method sets up the UI rendering
	 * functionality of the shipping plugin and starts the update thread.
	 *
	 * @return
	 * 		true if the initialize succeeded, false if not
	 */
	@Override
	public boolean initialize() {

		// initialize the UI
		pluginUI = DefaultPluginUIFactoryProvider.getInstance().getShippingModuleUIFactory().makePluginUI(this);
		// The rules come from NoneShipModuleRules, which drops the weight rule. This matches
		// isWeightRequired returning false.
		shippingModuleUIProvider =
				DefaultShippingModuleUIFactoryProvider.getInstance().getShippingModuleUIFactory().makeShippingModuleUI(
						null, null, new NoneShipModuleRules());

		// The thread starts before super.initialize and keeps running even if that returns false.
		// Each call starts another thread, and all of them take from the same static queue.
		noneUpdateThread = new NoneUpdateThread();
		noneUpdateThread.start();

		return super.initialize();
	}

	/**
	 * Weight is not required information for this module.
	 */
	@Override
	public boolean isWeightRequired() {
		return false;
	}

	@Override
	public boolean isHeadlessCompatiblePlugin() {
		return true;
	}
}
