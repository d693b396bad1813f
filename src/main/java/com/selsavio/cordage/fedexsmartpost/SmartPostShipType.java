/*
 * Defines the SmartPost shipping services as ShipType constants, each carrying a two-character
 * class-and-subclass code and an indicia top string. The arrays group the constants as all, U.S.
 * only and Canada only. getClassLetter and getSubclassLetter split the code into its two
 * characters.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.Nullable;


public class SmartPostShipType extends ShipType {

	public static final SmartPostShipType US_StandardMail = new SmartPostShipType("Standard Mail", "U.S. Standard Mail", "AP", "PRSRT STD");
	/**
	 * IntlCanada has no indicia string, so getIndiciaTopString returns null for it; its code *P
	 * holds no real class letter, so SmartPostOrderBox chooses one by weight instead.
	 */
	@Nullable
	public static final SmartPostShipType IntlCanada = new SmartPostShipType("Canada", "International","*P", null);
	public static final SmartPostShipType US_ParcelSelect = new SmartPostShipType("Parcel Select", "U.S. Parcel Select", "BP", "PARCEL SELECT");
	public static final SmartPostShipType US_BoundPrintedMatter = new SmartPostShipType("Bound Printed Matter", "U.S. Bound Printed Matter", "BB", "PRSRT BPM");
	public static final SmartPostShipType US_MediaMail = new SmartPostShipType("Media Mail", "U.S. Media Mail", "BM", "PRSRT MEDIA MAIL");
	
	/**
	 * Must stay below the constants: static fields initialize in textual order, so an array
	 * declared earlier would hold nulls.
	 */
	public static final SmartPostShipType[] allShipTypes=new SmartPostShipType[] {
			US_StandardMail, US_ParcelSelect, US_BoundPrintedMatter, US_MediaMail, IntlCanada
	};

	public static final SmartPostShipType[] usShipTypes=new SmartPostShipType[] {
			US_StandardMail, US_ParcelSelect, US_BoundPrintedMatter, US_MediaMail
	};

	public static final SmartPostShipType[] canadaShipTypes=new SmartPostShipType[] {
		IntlCanada
	};
	
	private String classAndSubclass;
	private String indiciaTopString;
	
	public SmartPostShipType(String name, String displayName, String classAndSubclass, String indiciaTopString) {
		super(name, displayName, true);
		this.classAndSubclass = classAndSubclass;
		this.indiciaTopString = indiciaTopString;
	}
	
	/**
	 * classAndSubclass needs at least two characters, or these substring calls throw; for BM, the
	 * class is B and the subclass is M.
	 */
	public DBString getClassLetter() {
		return DBString.of(classAndSubclass.substring(0, 1));
	}
	
	public DBString getSubclassLetter() {
		return DBString.of(classAndSubclass.substring(1, 2));
	}
	
	public String getIndiciaTopString() { return this.indiciaTopString; }
}
