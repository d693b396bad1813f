/*
 * Converts between ISO-8601 strings and Joda DateTime values in both directions through a single
 * commons-collections Transformer, available as a shared instance. The generic transform picks the
 * direction from the argument's runtime type.
 */
package com.selsavio.cordage.util;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeISOStringTransformer implements Transformer {
	public static final DateTimeISOStringTransformer instance = new DateTimeISOStringTransformer();

	@Override
	public @Nullable
	Object transform(@Nullable Object o) {
		if (o == null)
			return null;
		if (o instanceof String) {
			// The cast selects the String overload; without it, the call would recurse into this
			// same method.
			return transform((String) o);
		}
		if (o instanceof DateTime) {
			return transform((DateTime) o);
		}
		throw new IllegalArgumentException("Argument is of invalid type "
				+ (o.getClass()) + ". String or DateTime expected");
	}

	public @Nullable
	DateTime transform(String s) {
		try {
			return ISODateTimeFormat.dateTime().parseDateTime(s);
		} catch (IllegalArgumentException iae) {
			// Text that the ISO dateTime formatter cannot parse yields null instead of an
			// exception.
			return null;
		}
	}

	public @Nullable
	String transform(@Nullable DateTime dt) {
		return (dt != null) ? dt.toString(ISODateTimeFormat.dateTime()) : null;
	}
}
