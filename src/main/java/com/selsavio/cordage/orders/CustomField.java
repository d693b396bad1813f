/*
 * A named custom value whose content may sit in a database column or be reached through a
 * serialized link descriptor; separate accessors exist for the logical value, the column value and
 * the descriptor, plus an update timestamp.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.lcos.LcosLinkDescriptor;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.Nullable;

public interface CustomField {

  public DBString getName();

  public void setName(DBString name);

  public DBString getValue();

  public void setValue(DBString aValue);

  public DBString getDbValue();

  public void setDbValue(DBString aValue);

  public LcosLinkDescriptor getLcosLinkDescriptor();

  @Nullable
  public DBString getSerializedLcosLinkDescriptor();

  public void setSerializedLcosLinkDescriptor(DBString aValue);

  public DBLong getUpdatedAt();

  public void setUpdatedAt(DBLong aValue);

  public String getDebugDescription();

}
