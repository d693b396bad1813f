/*
 * Adapts one named custom field into a PropertyAccessor, reading and writing it through
 * CustomAccessor on the target, and can wrap itself in a converting accessor for typed values.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.DefaultTransformers;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessorTransformer;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomPropertyAccessor implements PropertyAccessor<String> {

	private String fieldName;

	public CustomPropertyAccessor(final String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public void setValue(@NotNull final Object target, final String value) {
		// The target must implement CustomAccessor, or this cast throws ClassCastException.
		final CustomAccessor o = (CustomAccessor) target;
		o.setCustom(fieldName, value);
	}

	@Nullable
	@Override
	public String getValue(@NotNull final Object target) {
		final CustomAccessor o = (CustomAccessor) target;
		return o.getCustom(fieldName);
	}

	@SuppressWarnings("unchecked")
	@NotNull
	public <T> PropertyAccessor<T> withConversionTo(final Class<T> t,
	                                                final Transformer fromStringtoValue,
	                                                final Transformer fromValueToString) {
		// The class argument only fixes the type parameter; both transformers are handed to the
		// wrapper as given, with this accessor as the string source.
		return new PropertyAccessorTransformer<>(this, fromStringtoValue, fromValueToString);
	}

	@NotNull
	public <T> PropertyAccessor<T> withConversionTo(final Class<T> clazz) {
		// Convenience form that picks both string conversions for clazz from DefaultTransformers.
		return withConversionTo(clazz,
				DefaultTransformers.getFromStringTransformer(clazz),
				DefaultTransformers.getToStringTransformer(clazz));
	}

}
