/*
 * Reads and writes one fixed key of a Map target, so the Map itself acts as a string property.
 * Values go in as strings, and the withConversionTo methods wrap this accessor in a
 * PropertyAccessorTransformer to expose other types.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.util.DefaultTransformers;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessorTransformer;

import java.util.Map;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MapPropertyAccessor implements PropertyAccessor<String> {

	private String key;

	public MapPropertyAccessor(String key) {
		this.key = key;
	}

	@Override
	public void setValue(@NotNull Object target, String value) {
		((Map) target).put(key, value);
	}

	@Override
	@Nullable
	public String getValue(@NotNull Object target) {
		// A missing key gives null, and a non-string value under the key throws
		// ClassCastException.
		return (String) ((Map) target).get(key);
	}

	@NotNull
	public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz,
			Transformer from, Transformer to) {
		return new PropertyAccessorTransformer<T>(this, from, to);
	}

	@NotNull
	public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz) {
		// The default transformers for clazz convert values to and from the stored string form.
		return withConversionTo(clazz,
				DefaultTransformers.getFromStringTransformer(clazz),
				DefaultTransformers.getToStringTransformer(clazz));
	}

}
