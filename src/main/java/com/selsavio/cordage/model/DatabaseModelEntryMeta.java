package com.selsavio.cordage.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents some of the meta data information about our different model tables. The
 * only function of this class should be to declare what columns exist in the table and what their
 * corresponding properties are.
 * <p/>
 * For example the Ship class has a META member variable that looks like this:
 * <p/>
 * 
 * <pre>
 *         new DatabaseModelEntryMeta&lt;Ship&gt;(
 *         // Table name.
 *         "ships", 
 *         // Columns.
 *         new String[] { 
 *         		"id",                    // Unique id of this ship.
 *         		"pallets_name", 
 *         		"man_ref", 
 *         		"recipient_info_source", 
 *         		"recipient_info_id",
 *         		"consigner_name",
 *         		"sender_info_source",
 *         		"sender_info_id", 
 *         		"ship_via",              // Old integer representing the shipping type; deprecated in favor of string below.
 *         		"ship_via_name", 
 *         		"ship_name",
 *         		"order_id", 
 *         		"offer_id", 
 *         		"ship_date"  }, 
 *         // Properties.
 *         new String[] { // using "-" handles non-print values
 *         		"-Pk", 
 *         		"id", 
 *         		"manifestRef", 
 *         		"customerId", 
 *         		"customerUniqueId",
 *         		"consignerName", 
 *         		"consignerId", 
 *         		"consignerUniqueId", 
 *         		"-shipVia",
 *         		"shipVia", 
 *         		"shipType", 
 *         		"orderId", 
 *         		"offerId", 
 *         		"-shipDate" }, 
 *         // Class this meta data represents.
 *         Ship.class);
 * </pre>
 * 
 *             The columns and properties must have a one to one corresponding order. The properties
 *            must be the name used the object representing that row. The column at index 0 is the
 *            primary key (which is always numeric at the time of this writing so you should just
 *            leave '-Pk' as the first column all the time). Properties with a '-' at the beginning
 *            of them are not visible.
 * 
 *            This meta data information has the extra benefit of helping automate some of the tasks
 *            needed to read and write our database model classes (Ship, Offer etc.).
 * 
 * 
 * @param <T> The class our metadata is describing.
 */
public class DatabaseModelEntryMeta<T extends DatabaseModelEntry<T>> {
	/**
	 * The name of the table in the database.
	 */
	@NotNull
	public final String tableName;
	/**
	 * The names of the meta columns.
	 */
	@NotNull
	public final String[] databaseColumns;
	/**
	 * The properties associated with each column.
	 */
	@NotNull
	public final String[] properties;
	/**
	 * The DatabaseModelEntry that is associated with this meta data.
	 */
	@NotNull
	public final Class<T> targetClass;
    /**
     * The class with appropriate service methods.
     */
    @Nullable
    public Class<T> serviceClass;
    /**
     * An associated {@link DatabaseModelEntryProperty} for each column and each property.
     */
    @NotNull
    public final DatabaseModelEntryProperty<T>[] _properties;
    /**
     * All the columns in the database that are used to track the persisted state of this class.
     */
    public final List<DatabaseModelEntryProperty<T>> _persistedProperties;
	/**
	 * All the columns in the database that are used to track the persisted state of this class and
	 * do not start with '-'.
	 */
	public final List<DatabaseModelEntryProperty<T>> _visibleProperties;
    /**
     * A map from the DatabaseModelEntryProperty name to the {@link DatabaseModelEntryProperty}.
     */
    public final Map<String, DatabaseModelEntryProperty<T>> _propertyByName;

    /**
     * Initializes a new DatabaseModelEntryMeta object.
     *
     * @param tableName
     *              The name of the table in the database.
     * @param databaseColumns
     *              The names of the columns of our table.
     * @param properties
     *              The DatabaseModelEntry property names, in the same order as the columns. The
     *              column in index 0 must be the id column in the database, and the property in
     *              index 0 must be the id property in the DatabaseModelEntry.
     * @param targetClass
     *              The class that the meta data class we are describing refers to.
     */
	public DatabaseModelEntryMeta(
			@NotNull final String tableName, 
			@NotNull final String[] databaseColumns,
			@NotNull final String[] properties,
			@NotNull final Class<T> targetClass) {
		this.tableName = tableName;
		this.databaseColumns = databaseColumns;
		this.properties = properties;
		this.targetClass = targetClass;
		// The arrays pair by index, so an empty array or a length mismatch is rejected before
		// anything is built.
		if (databaseColumns.length == 0)
			throw new IllegalArgumentException(
					"Must have at least a primary key column.");
		if (databaseColumns.length != properties.length)
			throw new IllegalArgumentException(
					"Must have as many properties as database columns.");
		_properties = new DatabaseModelEntryProperty[properties.length];
		HashMap<String, DatabaseModelEntryProperty<T>> nameMap = Maps.newHashMap();
		List<DatabaseModelEntryProperty<T>> visibleProperties = Lists.newArrayList();
		for (int i = 0; i < properties.length; i++) {
            boolean visible = false;
			String propertyName = properties[i];
			// A leading "-" marks a hidden property and is stripped. For example, "-Pk" on column
			// "id" becomes hidden property "Pk".
			if(propertyName.startsWith("-")) {
				propertyName = propertyName.substring(1);
			} else visible = true;
			_properties[i] = new DatabaseModelEntryProperty<>(
					targetClass,
					tableName,
					propertyName,
					databaseColumns[i],
                    visible);
			// Hidden properties are still persisted. They are only left out of the visible list
			// used for visual hashing and equivalence.
			if(visible) {
				visibleProperties.add(_properties[i]);
			}
			// Keyed by the stripped name, so a repeated name keeps the last one. In the Ship
			// example, "-shipVia" and "shipVia" both map to "shipVia", and the visible one wins.
			// Both remain in _persistedProperties.
			nameMap.put(propertyName, _properties[i]);
		}
		// Both lists keep column order, which the funnels rely on for their per-property index
		// byte.
		_persistedProperties = ImmutableList.copyOf(_properties);
		_visibleProperties = ImmutableList.copyOf(visibleProperties);
		_propertyByName = ImmutableMap.copyOf(nameMap);
	}
    /**
     * Sets the service class of this meta.
     *
     * @param serviceClass The class that provides the service methods for this type of
     *                     DatabaseModelEntry.
     * @return A reference to this class for chaining.
     */
    @NotNull
    public DatabaseModelEntryMeta withServiceClass(@NotNull final Class serviceClass) {
        // serviceClass is not final, so this can be called again and replace an earlier value.
        this.serviceClass = serviceClass;
        return this;
    }
    /**
     * Sets the getter for specified property to the 'effective getter'
     * defined in the service class for this meta. If this method is
     * called with a class, then the database model entry property defined
     * for the specified property would use the effective getter in
     * this meta class to retrieve effective values for the property.
     *
     * @param property The property to use an effective getter when retrieving.
     *                 If the given property is not valid, then the method does
     *                 nothing.
     * @return A reference to this meta object for chaining.
     * @throws UnsupportedOperationException If the service class is not set.
     * @see #withServiceClass(Class).
     */
    @NotNull
    public DatabaseModelEntryMeta setPropertyGetterToEffectiveGetterOnly(@NotNull String property) {
        // Throws if withServiceClass has not been called. Only the first property with a matching
        // name changes, and an unknown name leaves everything untouched.
        if(serviceClass == null)
            throw new UnsupportedOperationException("Service class is null. Cant set property" +
                    " to use effective getter.");
        for(DatabaseModelEntryProperty prop : _properties) {
            if(prop.getName().equals(property)) {
                prop.useEffectiveGetter(serviceClass);
                break;
            }
        }
        return this;
    }
}
