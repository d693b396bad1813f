/*
 * Shares one manager for address-book maps, stored under "addressbookmaps" and loaded through
 * AddressBookMapFormat.
 */
package com.selsavio.cordage.addressbook;

import com.selsavio.cordage.mapwizard.GeneralMapManager;

public class AddressBookMapManager extends GeneralMapManager<AddressBookMap> {
	
	private static AddressBookMapManager global;
	
	protected AddressBookMapManager() {
		super("addressbookmaps", new AddressBookMapFormat());
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls get a single instance.
	 */
	public static synchronized AddressBookMapManager getInstance(){
		if (global == null){
			global = new AddressBookMapManager();
		}
		return global;
	}
	
}
