/*
 * Fixed set of shipment content labels held as DBString values; every instance, predefined or
 * created later, adds itself to the shared all list.
 */
package com.selsavio.orders;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.List;

public class ContentType extends DBString{

	private static final long serialVersionUID = 1L;
	/**
	 * The constructor adds to this list, so it must be declared before the constants below, since
	 * static fields initialise in declaration order.
	 */
	public static final List<ContentType> all = new ArrayList<ContentType>();
	public static final ContentType
		GIFT = new ContentType("Gift"),
		SALE = new ContentType("Sale"),
		SAMPLE = new ContentType("Sample"),
		RETURN = new ContentType("Return"),
		REPAIR = new ContentType("Repair"),
		DOCUMENT = new ContentType("Document");
			
	public ContentType(String inString){
		super(inString);
		ContentType.all.add(this);
	}

}
