/*
 * Stores one named custom field at order level, kept in the custom_fields table without a box
 * number. Every CustomField accessor forwards to a CustomFieldBase helper built with this entry,
 * so name, value, serialized link descriptor and update time live there. The trueid comes from the
 * inherited order entry. The META arrays pair columns and properties by position; for example, the
 * value column feeds dbValue and updated_at feeds updatedAt.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.lcos.LcosLinkDescriptor;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderCustomField extends OrderDatabaseModelEntry<OrderCustomField> implements CustomField {
	private static final long serialVersionUID = 1;
	public static final DatabaseModelEntryMeta<OrderCustomField> META =
			new DatabaseModelEntryMeta<>("custom_fields",
					new String[] {"internalid", "trueid", "name", "value", "lcos_link", "updated_at"},
					new String[] {"-Pk", "-trueid", "name", "dbValue", "serializedLcosLinkDescriptor", "updatedAt"},
					OrderCustomField.class);

	/**
	 * The helper is given this entry so that it can act on its owner; it holds all field state
	 * apart from trueid.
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
	public void setDbValue(DBString value) {
		customFieldBase.setDbValue(value);
	}

	@Override
	public DBString getDbValue() {
		return customFieldBase.getDbValue();
	}

	@Override
	@NotNull
	public LcosLinkDescriptor getLcosLinkDescriptor() {
		// Builds a new descriptor on each call from the field name and the stored serialized form,
		// so nothing is cached.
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
	public DBLong getUpdatedAt() {
		return customFieldBase.getUpdatedAt();
	}

	@Override
	public void setUpdatedAt(DBLong updatedAt) {
		customFieldBase.setUpdatedAt(updatedAt);
	}

	public void updateUpdatedAtIfNeeded() {
		customFieldBase.updateUpdatedAtIfNeeded();
	}

	@Override
	public String getDebugDescription() {
		// An unset trueid prints as "unset".
		return String.format("trueid: %s field: %s", getTrueid().toString("unset"), getName());
	}

	@Override
	public String toString() {
		// Uses the helper's text, which unlike getDebugDescription is not built from trueid here.
		return customFieldBase.toString();
	}

	@Override
	@NotNull
	@NoSwift
	public DatabaseModelEntryMeta<OrderCustomField> getMeta() {
		return META;
	}
}
