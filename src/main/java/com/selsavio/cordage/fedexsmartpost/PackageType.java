/*
 * Defines the fixed package types, each pairing a display name with a three-letter code. Every
 * instance registers itself in the shared values list at construction, and that list is what
 * callers use to list or look up the options.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;

import org.jetbrains.annotations.NotNull;

public class PackageType extends Option {
	/**
	 * Declared before the constants so it is already set when their constructors run; moved below
	 * them, values.add would hit a null list.
	 */
	@NotNull
	public static OptionList values = new OptionList();

	public static final PackageType Bag = new PackageType("Bag","BAG");
	public static final PackageType Bundle = new PackageType("Bundle","BDL");
	public static final PackageType Bulk = new PackageType("Bulk","BLK");
	public static final PackageType Box = new PackageType("Box","BOX");
	public static final PackageType Case = new PackageType("Case","CAS");
	public static final PackageType Carton = new PackageType("Carton","CTN");
	public static final PackageType Envelope = new PackageType("Envelope","ENV");
	public static final PackageType Skid = new PackageType("Skid","SKD");
	public static final PackageType Tube = new PackageType("Tube","TBE");
	public static final PackageType Unit = new PackageType("Unit","UNT");

	public PackageType(String name, String code) {
		super(name, code);

		// Any PackageType built later, not only the constants above, is added to the list as well.
		values.add(this);
	}

}
