/*
 * Describes a shipping container as a database model entry with name, description, three
 * dimensions, weight, package type and a URL. META maps column 0 to the hidden primary key and the
 * other seven columns to visible properties. Each setter returns early when the new value equals
 * the current one; otherwise it calls willSet with the property name and the old and new values
 * before assigning, so change tracking sees only real changes.
 */
package com.selsavio.cordage.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.java4swift.annotations.NoSwift;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Container extends DatabaseModelEntry<Container> {
	private static final long serialVersionUID = 1L;

	/**
	 * Each notification name is the same text as its constant's name.
	 */
	public static final String ContainerDidCreateNotification = "ContainerDidCreateNotification";
    public static final String ContainerDidChangeNotification = "ContainerDidChangeNotification";
    public static final String ContainerDidDeleteNotification = "ContainerDidDeleteNotification";

    /**
     * Columns and properties pair by index: "id" goes with "-Pk", whose leading dash keeps it out
     * of the visible properties, and "package_type" goes with "packageType". readycloudUrl appears
     * in neither list, so it is not among META's persisted or visible properties.
     */
    public static final DatabaseModelEntryMeta<Container> META = new DatabaseModelEntryMeta<Container>
            ("containers",
                    new String [] {
                            "id", "name", "description", "width", "height", "length", "weight", "package_type"
                    }, new String [] {
                    "-Pk", "name", "description", "width", "height", "length", "weight", "packageType"
            }, Container.class);

    /**
     * Each field starts from its type's of() factory, so the NotNull contract holds before any
     * setter runs.
     */
    @NotNull
    private DBString name = DBString.of();
    @NotNull
    private DBString description = DBString.of();
    @NotNull
    private DBLength width = DBLength.of();
    @NotNull
    private DBLength height = DBLength.of();
    @NotNull
    private DBLength length = DBLength.of();
    @NotNull
    private DBWeight weight = DBWeight.of();
    @NotNull
    private DBString packageType = DBString.of();
    @NotNull
    private DBString readycloudUrl = DBString.of();

    /**
     * Assigns through the setters, so willSet fires for each argument that differs from its
     * default; package type and URL keep their defaults.
     */
    public Container(@NotNull DBString name, @NotNull DBString description, @NotNull DBLength width, @NotNull DBLength height, @NotNull DBLength length, @NotNull DBWeight weight) {
        this();
        setName(name);
        setDescription(description);
        setWidth(width);
        setHeight(height);
        setLength(length);
        setWeight(weight);
    }

    public Container() {
    }

    public final void setDescription(@NotNull DBString description) {
        // Objects.equal uses equals, so a distinct but equal value is ignored as well and fires no
        // willSet.
        if (Objects.equal(this.description, description)) return;
        willSet("description", this.description, description);
        this.description = description;
    }
    @NotNull
    public DBString getDescription() {
        return description;
    }

    @NotNull
    public DBLength getHeight() {
        return height;
    }

    public final void setHeight(@NotNull DBLength height) {
        if (Objects.equal(this.height, height)) return;
        willSet("height", this.height, height);
        this.height = height;
    }

    @NotNull
    public DBLength getLength() {
        return length;
    }

    public final void setLength(@NotNull DBLength length) {
        if (Objects.equal(this.length, length)) return;
        willSet("length", this.length, length);
        this.length = length;
    }

    @NotNull
    public DBWeight getWeight() {
        return weight;
    }

    public final void setWeight(@NotNull DBWeight weight) {
        if (Objects.equal(this.weight, weight)) return;
        willSet("weight", this.weight, weight);
        this.weight = weight;
    }

    @NotNull
    public DBString getName() {
        return name;
    }

    public final void setName(@NotNull DBString name) {
        if (Objects.equal(this.name, name)) return;
        willSet("name", this.name, name);
        this.name = name;
    }

    @NotNull
    public DBLength getWidth() {
        return width;
    }

    public final void setWidth(@NotNull DBLength width) {
        if (Objects.equal(this.width, width)) return;
        willSet("width", this.width, width);
        this.width = width;
    }

    /**
     * Requires the exact same runtime class and compares the seven value fields; the primary key
     * and readycloudUrl are not compared.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Container other = (Container) obj;
        if (!height.equals(other.height))
            return false;
        if (!length.equals(other.length))
            return false;
        if (!name.equals(other.name))
            return false;
        if (!width.equals(other.width))
            return false;
        if (!description.equals(other.description))
            return false;
        if (!weight.equals(other.weight))
            return false;
        if (!packageType.equals(other.packageType))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Shows only the name and leaves out the key and other fields.
        return name.toString();
    }

    @NotNull
    public final DBString getPackageType() {
        return packageType;
    }

    public final void setPackageType(@NotNull DBString packageType) {
        // Fails with NullPointerException before the comparison, so a null never reaches willSet.
        Preconditions.checkNotNull(packageType);
        if (Objects.equal(this.packageType, packageType)) return;
        willSet("packageType", this.packageType, packageType);
        this.packageType = packageType;
    }

    @NotNull
    @NoSwift
    @Override
    public DatabaseModelEntryMeta<Container> getMeta() {
        // Every Container shares this one static META.
        return META;
    }

    public void setReadyCloudUrl(@NotNull DBString url) {
        // checkNotNull returns its argument, so the null check and the comparison share one
        // expression.
        if (Objects.equal(readycloudUrl, Preconditions.checkNotNull(url))) return;
        willSet("readycloudUrl", readycloudUrl, url);
        readycloudUrl = url;
    }

    @NotNull
    public DBString getReadyCloudUrl() {
        return readycloudUrl;
    }

}
