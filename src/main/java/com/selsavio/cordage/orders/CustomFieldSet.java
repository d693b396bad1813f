/*
 * Keeps a parent model entry's custom fields in a map keyed by upper-cased name, so lookups ignore
 * case. Changes are reported to the parent through willSet, and stored fields are registered with
 * the parent as dependent children, so the map and the parent's children change together.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.model.ModelEntry;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomFieldSet<E extends CustomField> {

  /**
   * For example, "Color" and "COLOR" share one entry.
   */
  private final transient HashMap<String, E> customFields = new HashMap<>();
  private ModelEntry parent;
  private Class<E> customFieldClass;

  public CustomFieldSet(final ModelEntry parent, final Class<E> customFieldClass) {
    this.parent = parent;
    this.customFieldClass = customFieldClass;
  }

  public E createCustomField() {
    try {
      // Needs an accessible no-argument constructor; any reflection failure becomes an
      // AssertionError.
      return customFieldClass.newInstance();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  protected synchronized void setCustomFields(@NotNull final Collection<E> customFields) {
    set("customFields", this.customFields, customFields);

    // Old fields are detached from the parent before the map is refilled, so none stays
    // registered.
    for (final CustomField cf : this.customFields.values()) {
      removeModelEntryDependentChild(cf);
    }

    this.customFields.clear();

    for (final E cf : customFields) {
      addModelEntryDependentChild(cf);
      this.customFields.put(cf.getName()
          .toString()
          .toUpperCase(), cf);
    }
  }

  private void addModelEntryDependentChild(final CustomField cf) {
    parent.addModelEntryDependentChild("customFields", (ModelEntry) cf);
  }

  private void removeModelEntryDependentChild(final CustomField cf) {
    parent.removeModelEntryDependentChild((ModelEntry) cf);
  }

  private void set(final String key, final String description) {
    parent.willSet(key, description);
  }

  private void set(@NotNull final String key, @Nullable final Object before, @Nullable final Object after) {
    parent.willSet(key, before, after);
  }

  @Nullable
  public E getCustom(@Nullable final String name) {
    if (name == null) {
      return null;
    }

    return customFields.get(name.toUpperCase());
  }

  public boolean hasCustom(@Nullable final String name) {
    return name != null && customFields.containsKey(Preconditions.checkNotNull(name.toUpperCase()));
  }

  public ImmutableCollection<E> getAllCustom() {
    return ImmutableList.copyOf(customFields.values());
  }

  public synchronized void setCustom(@NotNull final String name, @Nullable final String data) {
    // A null name fails here with a NullPointerException.
    final String key = Preconditions.checkNotNull(name).toUpperCase();
    E cf = customFields.get(key);

    if (cf != null) {
      set("customField." + name,
          cf.getSerializedLcosLinkDescriptor().isEmpty()
              ? cf.getValue()
              : "<LCOS>",
          StringUtils.abbreviateMiddle(data, "...", 64));

      cf.setValue(DBString.of(data));

      // Writing null drops and detaches the field unless setValue left a descriptor into the
      // object store.
      if (data == null && cf.getSerializedLcosLinkDescriptor().isEmpty()) {
        this.customFields.remove(key);
        removeModelEntryDependentChild(cf);
      }
    } else {
      set("customField." + name, null, StringUtils.abbreviateMiddle(data, "...", 64));

      cf = createCustomField();
      cf.setName(DBString.of(key));
      cf.setValue(DBString.of(data));

      // A new field is kept only if it has data or got a descriptor; writing null for an unknown
      // name records the change and nothing else.
      if (data != null || cf.getSerializedLcosLinkDescriptor().isNotEmpty()) {
        this.customFields.put(key, cf);
        addModelEntryDependentChild(cf);
      }
    }
  }

}
