/*
 * Wires the Cordage shipping modules into a standalone process. Preferences come either from a
 * library folder through loadPrefs or from JSON through loadPrefsWithJSON, and both publish them
 * through PreferencesProvider. initModules creates and initializes eight ship modules, then
 * registers them with a standalone plugin manager published through PluginManagerProvider. reset
 * deinitializes those modules and drops the manager.
 */
package com.selsavio.cordage.shipping;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.express1.Express1ShipModule;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.noneship.NoneShipModule;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipModule;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.MetaPlugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.usps.USPSShipModule;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sets up the preferences and the Cordage ship modules for standalone use.
 */
public class ShipService {
	
	/**
	 * Non-null only between initModules and reset; reset uses it as its initialized flag.
	 */
	private CorePluginManager pluginManager;
	private NoneShipModule noneShipModule;
	private EndiciaShipModule endiciaModule;
	private UPSOnlineShipModule upsOnlineShipModule;
	private StampsShipModule stampsShipModule;
	private Express1ShipModule express1ShipModule;
	private FedExShipModule fedExShipModule;
	private USPSShipModule uspsShipModule;
	private PitneyBowesShipModule pbShipModule;
	
	// ---------------------------------------
    // load the preferences from the designated folder 
	public void loadPrefs( @NotNull String filePath ) {
		// The library folder is set and the application registered before
		// Preferences.getInstance() runs, and that singleton is then published through
		// PreferencesProvider.
		CoreApplication application = CoreApplication.getInstance();
		application.setCoreLibraryFolder( filePath );
		ApplicationProvider.getInstance().setApplication(application);
		
		PreferencesProvider.getInstance().setPreferences( Preferences.getInstance() );
	}

	// ---------------------------------------
    // load the preferences from a JSON string 
	public void loadPrefsWithJSON( @NotNull String jsonString ) throws JSONException, IOException {
		JSONObject root = new JSONObject( new JSONTokener( jsonString ) ); // before new Preferences(), which becomes the instance
	    // Malformed JSON throws JSONException from the parse above, before any Preferences object
	    // is created or published.
	    Preferences prefs = new Preferences();

	    prefs.load(root);

	    // Replaces whatever preferences loadPrefs or an earlier call had published.
	    PreferencesProvider.getInstance().setPreferences( prefs );
	}

    
    // ---------------------------------------
	// this is a wrapper around the basic cordage initialization.
	public void initModules() {
		// Every module is constructed, then every module is initialized, and only then are they
		// registered, so the plugin manager never receives a module that has not been initialized.
		noneShipModule = new NoneShipModule();
		endiciaModule = new EndiciaShipModule();
		upsOnlineShipModule = new UPSOnlineShipModule();
		stampsShipModule = new StampsShipModule();
		express1ShipModule = new Express1ShipModule();
		fedExShipModule = new FedExShipModule();
		uspsShipModule = new USPSShipModule();
		pbShipModule = new PitneyBowesShipModule();
		
		noneShipModule.initialize();
		endiciaModule.initialize();
		upsOnlineShipModule.initialize();
		stampsShipModule.initialize();
		express1ShipModule.initialize();
		fedExShipModule.initialize();
		uspsShipModule.initialize();
		pbShipModule.initialize();
		
		// Each module is wrapped in a MetaPlugin with a fixed name and handed to a standalone
		// plugin manager.
		pluginManager = CorePluginManager.createStandaloneInstance( new MetaPlugin[] {
				new MetaPlugin( "NoneShipModule", noneShipModule ),
				new MetaPlugin( "EndiciaShipModule", endiciaModule ),
				new MetaPlugin( "UpsOnlineShipModule", upsOnlineShipModule ),
				new MetaPlugin( "StampsShipModule", stampsShipModule ),
				new MetaPlugin( "FedExShipModule", fedExShipModule ),
				new MetaPlugin( "UspsShipModule", uspsShipModule ),
				new MetaPlugin( "Express1ShipModule", express1ShipModule ),
				new MetaPlugin( "PitneyBowesShipModule", pbShipModule ),
		});
		
		// Published so that other code reaching PluginManagerProvider sees these modules.
		PluginManagerProvider.getInstance().setPluginManager(pluginManager);
		
	}
	
	// ---------------------------------------
	// Deinitializes the modules and drops the plugin manager; does nothing if not initialized
	public void reset() {
		// Makes reset do nothing before initModules, when the module fields are still null, and on
		// a repeated reset.
		if (pluginManager == null ) 
			return; 
		
		// Modules are deinitialized before the plugin manager is reset.
		noneShipModule.deinitialize();
		endiciaModule.deinitialize();
		upsOnlineShipModule.deinitialize();
		stampsShipModule.deinitialize();
		express1ShipModule.deinitialize();
		fedExShipModule.deinitialize();
		uspsShipModule.deinitialize();
		pbShipModule.deinitialize();

		pluginManager.reset();
		
		// Clearing this field is what makes a second reset return early; the module fields keep
		// their deinitialized objects.
		pluginManager = null;
	}
	
	
	// ---------------------------------------
	// Getters as applicable
	public EndiciaShipModule getEndiciaModule() {
		// These getters return null before initModules and keep returning the deinitialized
		// modules after reset.
		return endiciaModule;
	}

	public UPSOnlineShipModule getUpsOnlineShipModule() {
		return upsOnlineShipModule;
	}

	public StampsShipModule getStampsShipModule() {
		return stampsShipModule;
	}

	public Express1ShipModule getExpress1ShipModule() {
		return express1ShipModule;
	}

	public FedExShipModule getFedExShipModule() {
		return fedExShipModule;
	}

	public USPSShipModule getUspsShipModule() {
		return uspsShipModule;
	}
}
