/*
 * Custom field that keeps its value either in its own column or in an object store from
 * LcosProvider, reporting each real change to the owning DatabaseModelEntry before assigning it.
 * setValue decides where the data goes and keeps the column and the descriptor consistent, while
 * getValue reads from the store when a descriptor is set and otherwise from the column.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.selsavio.cordage.lcos.LcosLinkDescriptor;
import com.selsavio.cordage.lcos.LcosProvider;
import com.selsavio.cordage.lcos.ObjectStorage;
import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.log4j.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class CustomFieldBase implements CustomField {

  private static final Logger log = Logger.getLogger(CustomFieldBase.class);

  /**
   * 35 * 1024 = 35840; larger values are still written, and only a warning is logged.
   */
  public static final int MAX_CUSTOM_FIELD_SIZE = 35 * 1024;

  private DatabaseModelEntry databaseModelEntry;

  protected DBString name = DBString.of();
  protected DBString dbValue = DBString.of();

  @Nullable
  protected DBString lcosLinkDescriptor = DBString.of();

  protected DBLong updatedAt = DBLong.of();

  public CustomFieldBase(final DatabaseModelEntry databaseModelEntry) {
    this.databaseModelEntry = databaseModelEntry;
  }

  /**
   * Setters call this with the old and new values only when they differ, and always before
   * assigning.
   */
  private void set(final String key, final Object before, final Object after) {
    databaseModelEntry.willSet(key, before, after);
  }

  @Override
  public DBString getName() {
    return name;
  }

  @Override
  public void setName(final DBString aValue) {
    if (Objects.equal(name, aValue)) {
      return;
    }

    set("name", name, aValue);

    name = aValue;
  }

  @Override
  public DBString getValue() {
    final ObjectStorage storage = LcosProvider.getInstance().getObjectStorage();

    // The store is consulted only when one is configured and a descriptor is held; otherwise the
    // column value is returned.
    if (storage != null && getSerializedLcosLinkDescriptor().isNotEmpty()) {
      return storage.getValue(getSerializedLcosLinkDescriptor());
    }

    return getDbValue();
  }

  @Override
  public void setValue(@NotNull final DBString aValue) {
    if (aValue.length() > MAX_CUSTOM_FIELD_SIZE) {
      // The new Exception only captures the caller's stack for the log.
      log.warn("Too large custom field written: " + aValue.length() + " bytes", new Exception());
    }

    final ObjectStorage lcos = LcosProvider.getInstance().getObjectStorage();

    // Without an object store, the value goes straight to the column and the descriptor is left
    // untouched.
    if (lcos == null) {
      setDbValue(aValue);
      return;
    }

    final LcosLinkDescriptor lcosDescriptor = getLcosLinkDescriptor();
    // The store receives the descriptor built from the name and the current serialized descriptor,
    // and returns the one to keep.
    final DBString serialisedLcosDescriptor = lcos.setValue(lcosDescriptor, aValue);

    setSerializedLcosLinkDescriptor(serialisedLcosDescriptor);

    // A set descriptor means the store holds the value, so the column is cleared and the value
    // lives in one place only.
    if (serialisedLcosDescriptor.isSet()) {
      setDbValue(DBString.of());
    } else {
      setDbValue(aValue);
    }
  }

  @Override
  public void setDbValue(DBString aValue) {
    if (Objects.equal(dbValue, aValue)) {
      return;
    }

    set("dbValue", dbValue, aValue);

    dbValue = aValue;
  }

  @Override
  public DBString getDbValue() {
    return dbValue;
  }

  @Override
  @NotNull
  public LcosLinkDescriptor getLcosLinkDescriptor() {
    return LcosLinkDescriptor.createFrom(getName().toString(), getSerializedLcosLinkDescriptor());
  }

  @Override
  @Nullable
  public DBString getSerializedLcosLinkDescriptor() {
    return lcosLinkDescriptor;
  }

  @Override
  public void setSerializedLcosLinkDescriptor(@Nullable final DBString aValue) {
    if (Objects.equal(lcosLinkDescriptor, aValue)) {
      return;
    }

    set("lcosLinkDescriptor", lcosLinkDescriptor, aValue);

    if (aValue == null) {
      throw new IllegalArgumentException("null lcos link descriptor; use an unset DBString instead");
    }

    lcosLinkDescriptor = aValue;
  }

  @Override
  public DBLong getUpdatedAt() {
    return updatedAt;
  }

  @Override
  public void setUpdatedAt(final DBLong aValue) {
    if (Objects.equal(updatedAt, aValue)) {
      return;
    }

    set("updatedAt", updatedAt, aValue);

    updatedAt = aValue;
  }

  public void updateUpdatedAtIfNeeded() {
    // A clean entry keeps its timestamp; a dirty one gets the current time.
    if (databaseModelEntry.isDirty()) {
      setUpdatedAt(DBLong.of(new DateTime().toDate()));
    }
  }

  @Override
  public String getDebugDescription() {
    // The entry passed to the constructor must itself be a CustomField, or this cast throws
    // ClassCastException.
    return ((CustomField) databaseModelEntry).getDebugDescription();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", getName())
        .add("lcosLinkDescriptor", getLcosLinkDescriptor())
        .omitNullValues()
        .toString();
  }

}
