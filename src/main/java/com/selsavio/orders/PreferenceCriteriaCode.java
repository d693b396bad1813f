/*
 * Restricts preference criteria codes to the six letters "A" through "F". fromString first parses
 * its input with DBString.fromString, then keeps the result only if it is in domain. For example,
 * "B" stays "B", while "Z" becomes DBString.of() with no argument.
 */
package com.selsavio.orders;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Arrays;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;

public class PreferenceCriteriaCode {
	@NotNull public static DBString[] domain = new DBString[] {DBString.of("A"), DBString.of("B"), DBString.of("C"), DBString.of("D"), DBString.of("E"), DBString.of("F")};
	@NotNull
	public static Transformer fromString = new Transformer() {
	@NotNull
	@Override
	public Object transform(Object o) {
		DBString v = (DBString) DBString.fromString.transform(o);
		if (Arrays.asList(domain).contains(v)) {
			return v;
		}
		else {
			return DBString.of();
		}
	}
};
}
