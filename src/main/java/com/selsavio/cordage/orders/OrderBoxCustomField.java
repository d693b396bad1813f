/*
 * Stores one named custom field that belongs to a single box of an order, kept in the
 * box_custom_fields table. Name, value, serialized link descriptor and update time all live in a
 * CustomFieldBase helper, and every CustomField accessor here forwards to it. The trueid and box
 * number come from the inherited order and box entry classes. The META column and property arrays
 * pair up by position, so the value column feeds the dbValue property and lcos_link feeds
 * serializedLcosLinkDescriptor.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.lcos.LcosLinkDescriptor;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBoxCustomField extends OrderBoxDatabaseModelEntry<OrderBoxCustomField> implements CustomField {
	private static final long serialVersionUID = 1;
	public static final DatabaseModelEntryMeta<OrderBoxCustomField> META =
			new DatabaseModelEntryMeta<>(
					"box_custom_fields",
					new String[] {"internalid", "trueid", "boxnumber", "name", "value", "lcos_link", "updated_at"},
					new String[] {"-Pk", "-trueid", "boxNumber", "name", "dbValue", "serializedLcosLinkDescriptor", "updatedAt"},
					OrderBoxCustomField.class);

	/**
	 * The helper is built with this entry so that it can act on its owner; each CustomField method
	 * below only delegates to it.
	 */
	private CustomFieldBase customFieldBase = new CustomFieldBase(this);

	@Override
	public DBString getName() {
		return customFieldBase.getName();
	}

	@Override
	public void setName(DBString name) {
		customFieldBase.setName(name);
	}

	@Override
	public DBString getValue() {
		return customFieldBase.getValue();
	}

	@Override
	public void setValue(@NotNull DBString value) {
		customFieldBase.setValue(value);
	}

	@Override
	public DBString getDbValue() {
		return customFieldBase.getDbValue();
	}

	@Override
	public void setDbValue(DBString value) {
		customFieldBase.setDbValue(value);
	}

	@Override
	@NotNull
	public LcosLinkDescriptor getLcosLinkDescriptor() {
		// Builds a new descriptor on every call from the field name and the stored serialized
		// form, so nothing is cached between calls.
		return LcosLinkDescriptor.createFrom(getName().toString(), getSerializedLcosLinkDescriptor());
	}

	@Override
	@Nullable
	public DBString getSerializedLcosLinkDescriptor() {
		return customFieldBase.getSerializedLcosLinkDescriptor();
	}

	@Override
	public void setSerializedLcosLinkDescriptor(DBString value) {
		customFieldBase.setSerializedLcosLinkDescriptor(value);
	}

	@Override
	public void setUpdatedAt(DBLong updatedAt) {
		customFieldBase.setUpdatedAt(updatedAt);
	}

	@Override
	public DBLong getUpdatedAt() {
		return customFieldBase.getUpdatedAt();
	}

	public void updateUpdatedAtIfNeeded() {
		customFieldBase.updateUpdatedAtIfNeeded();
	}

	@Override
	public String getDebugDescription() {
		// An unset trueid or box number prints as "unset", so a field not yet saved shows as
		// "trueid: unset box: ..." followed by its name.
		return String.format("trueid: %s box: %s field: %s", getTrueid().toString("unset"), getBoxNumber().toString("unset"), getName());
	}

	@Override
	@NotNull
	public DatabaseModelEntryMeta<OrderBoxCustomField> getMeta() {
		return META;
	}
}
