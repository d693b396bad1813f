package com.selsavio.cordage.lcos;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage for field values kept outside the database, addressed by descriptors; LcosProvider holds
 * the instance in use, which may be null.
 */
public interface ObjectStorage {

	boolean hasLcosLink(@NotNull String objectPath);

	@Nullable
	LargeCustomObjectLink linkForKey(@NotNull String filename);

	/**
	 * Links are registered and unregistered by their LargeCustomObjectLink.
	 */
	void register(@NotNull LargeCustomObjectLink link);

	void unregister(@NotNull LargeCustomObjectLink link);

	// is this object ready to store data linked to the given descriptor
	boolean canStore(@NotNull LcosLinkDescriptor linkDescriptor);

	// store an object for the given descriptor
	@NotNull
	DBString setValue(@NotNull LcosLinkDescriptor linkDescriptor, DBString base64Value);

	// get the value for the given descriptor json string
	@NotNull
	DBString getValue(@NotNull DBString dbString);

	// maintenance call that removes stored objects for the descriptor
	// that are no longer referenced
	void vacuum(@NotNull LcosLinkDescriptor linkDescriptor);

	@NotNull
	Collection<String> getFieldNames();
}
