package com.selsavio.orders;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enumerates the tax id types as self-registering options. `values` is declared before the
 * constants so that each constructor can add itself to the list during class initialization.
 * transformer converts in both directions: a String code is looked up in values, for example
 * "BUSINESS_STATE" gives BUSINESS_STATE, and a TaxIdType gives back its code. null passes through
 * as null, and any other type throws IllegalArgumentException.
 */
public class TaxIdType extends Option {
	@NotNull
	public static OptionList values = new OptionList();
	@NotNull
	public static TaxIdType BUSINESS_NATIONAL = new TaxIdType("Business National", "BUSINESS_NATIONAL");
	@NotNull
	public static TaxIdType BUSINESS_STATE = new TaxIdType("Business State", "BUSINESS_STATE");
	@NotNull
	public static TaxIdType BUSINESS_UNION = new TaxIdType("Business Union", "BUSINESS_UNION");
	@NotNull
	public static TaxIdType PERSONAL_NATIONAL = new TaxIdType("Personal National", "PERSONAL_NATIONAL");
	@NotNull
	public static TaxIdType PERSONAL_STATE = new TaxIdType("Personal State", "PERSONAL_STATE");

	public TaxIdType(String description, String code) {
		super(description, code);
		values.add(this);
	}


	@NotNull
	public static Transformer transformer = new Transformer() {
		@Nullable
		@Override
		public Object transform(@Nullable Object o) {
			if(o == null) {
				return null;
			}

			if(o instanceof String) {
				String taxIdCode = (String)o;
				return values.getByCode(DBString.of(taxIdCode));
			}
			else if(o instanceof TaxIdType) {
				TaxIdType tidType = (TaxIdType)o;
				return tidType.code;
			}
			else {
				throw new IllegalArgumentException("The object should be either string or TaxIDType");
			}
		}
	};
}
