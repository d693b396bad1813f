package com.selsavio.cordage.plugins;

import com.selsavio.cordage.util.DefaultTransformers;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessorTransformer;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Property accessor for settings.
 */
public class SettingPropertyAccessor implements PropertyAccessor<String> {

  /** Setting name. */
  private String setting;

  /**
   * Create new property accessor for setting.
   * @param setting Name of setting
   */
  public SettingPropertyAccessor(String setting) {
    this.setting = setting;
  }

  @Override
  public void setValue(@NotNull Object target, String value) {
    getPlugin(target).setSetting(setting, value);
  }

  /**
   * Get the plugin object.
   * @param target Target object
   * @return Plugin object
   */
  @NotNull private Plugin getPlugin(@NotNull Object target) {
    // The cast is unchecked, so any target that is not a Plugin fails with ClassCastException.
    return (Plugin) target;
  }

  @Override
  @Nullable public String getValue(@NotNull Object target) {
    return getPlugin(target).getSetting(setting);
  }

  /**
   * clazz is not read here and only fixes the type T. The returned accessor reads and writes this
   * same setting through the two transformers.
   */
  @NotNull public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz, Transformer from, Transformer to) {
    return new PropertyAccessorTransformer<T>(this, from, to);
  }

  @NotNull public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz) {
    // This uses the default string conversions for clazz in both directions.
    return withConversionTo(clazz, DefaultTransformers.getFromStringTransformer(clazz), DefaultTransformers.getToStringTransformer(clazz));
  }

}
