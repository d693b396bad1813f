package com.selsavio.cordage.model;

import com.google.common.base.Equivalence;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBType;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a single entry in one of our model tables.
 *
 * @param <T> The class we are being extended by.
 */
public abstract class DatabaseModelEntry<T extends DatabaseModelEntry<T>>
        extends ModelEntry
        implements Serializable, com.selsavio.cordage.model.VisualEquivalence {
	/**
     * This method should return the appropriate meta class for the class it is defined in. For
     * example, the Ship class should return Ship.META.
     *
     * @return The meta class for the extending class.
     */
    @NotNull
    public abstract DatabaseModelEntryMeta<T> getMeta();

	private static final long serialVersionUID = 1L;
    /**
     * Uniquely identifies this model entry.
     */
	private DBLong id;
	
	/**
	 * Transient, so this is null after deserialization. removeModelEntryDependentChild recreates
	 * it on demand.
	 */
	private transient ArrayList<DatabaseModelEntry> deletedModelEntryDependentChildren = new ArrayList<DatabaseModelEntry>();

	/**
	 * A funnel which puts the visible content of this DatabaseModelEntry in a guava Hasher.
	 */
	public static enum DatabaseModelEntryFunnel implements Funnel<DatabaseModelEntry> {
		INSTANCE;

		@Override
		public void funnel(@NotNull DatabaseModelEntry entry, @NotNull PrimitiveSink into) {
			// The index byte written after each value separates adjacent properties. For example,
			// "ab","c" and "a","bc" feed different bytes.
			int i = 0;
			for(DatabaseModelEntryProperty property : (List<DatabaseModelEntryProperty>) entry.getMeta()._visibleProperties) {
				final Object v = property.get(entry);
				// Null is written as a single 0 byte. Any type not handled below throws
				// UnsupportedOperationException naming the property.
				if (v == null) {
                    into.putByte((byte) 0);
                } else if (v instanceof String) {
					into.putUnencodedChars((String) v);
                } else if (v instanceof Boolean) {
					into.putBoolean((Boolean) v);
                } else if (v instanceof Long) {
					into.putLong((Long) v);
                } else if (v instanceof Integer) {
					// Widened to long, so Integer 5 and Long 5 feed identical bytes.
					into.putLong((Integer) v);
                } else if (v instanceof DBType) {
					((Funnel) ((DBType) v).getFunnel()).funnel(v, into);
                } else throw new UnsupportedOperationException(
							String.format("Unable to funnel '%s' of type %s.",
                                    property.getName(),
                                    v.getClass()));
				// The byte cast wraps, so the 257th property reuses index 0.
				into.putByte((byte) i++);
			}
		}
	}

	/**
	 * Hashes the entry first and then each dependent child depth-first in list order. Reordering
	 * the children changes the hash.
	 */
	public static enum RecursiveDatabaseModelEntryFunnel implements Funnel<DatabaseModelEntry> {
		INSTANCE;

		@Override
		public void funnel(@NotNull DatabaseModelEntry entry, @NotNull PrimitiveSink into) {
			DatabaseModelEntryFunnel.INSTANCE.funnel(entry, into);
			for(ModelEntry child : entry.getModelEntryDependentChildren())
				RecursiveDatabaseModelEntryFunnel.INSTANCE.funnel((DatabaseModelEntry) child, into);
		}
	}

	/**
	 * Provides a simple way to compare two ModelEntries of the same type by just comparing the
	 * values of the properties returned by {@link #getProperties(DatabaseModelEntryMeta)}.
	 */
	public static abstract class DatabaseModelEntryEquivalence extends Equivalence<DatabaseModelEntry> {
		protected abstract List<DatabaseModelEntryProperty> getProperties(DatabaseModelEntryMeta meta);
		@Override
		protected boolean doEquivalent(@Nullable DatabaseModelEntry a, @Nullable DatabaseModelEntry b) {
			return shallowEquivalent(a, b);
		}
		private boolean shallowEquivalent(@Nullable DatabaseModelEntry a, @Nullable DatabaseModelEntry b) {
			// equals and visualEquals call doEquivalent directly and skip Equivalence's own null
			// handling. That is why this check exists, and a null matches only null.
			if(a == null || b == null) return a == b;
			if(a == b) return true;
			// Only a's meta is used, so b must have the properties a's type declares.
			List<DatabaseModelEntryProperty> properties = getProperties(a.getMeta());
			for(DatabaseModelEntryProperty property : properties) {
				Object aVal = property.get(a);
				Object bVal = property.get(b);
				if(!Objects.equal(aVal, bVal)) return false;
			}
			return true;
		}
		protected boolean doRecursiveEquivalent(@NotNull DatabaseModelEntry a, @NotNull DatabaseModelEntry b) {
			if(!shallowEquivalent(a, b)) return false;
			List<ModelEntry> childrenA = a.getModelEntryDependentChildren();
			List<ModelEntry> childrenB = b.getModelEntryDependentChildren();
			// Children are compared pairwise by position. The same children in a different order
			// are not equivalent.
			if(childrenA.size() != childrenB.size()) return false;
			for(int i = 0; i < childrenA.size(); i++)
				if(!doRecursiveEquivalent((DatabaseModelEntry)childrenA.get(i), (DatabaseModelEntry)childrenB.get(i))) return false;
			return true;
		}
	}
	public static class CompleteEquivalence extends DatabaseModelEntryEquivalence {

		@Override
		protected List<DatabaseModelEntryProperty> getProperties(@NotNull DatabaseModelEntryMeta meta) {
			return meta._persistedProperties;
		}

		@Override
		protected int doHash(@NotNull DatabaseModelEntry a) {
			return a.hashCode();
		}

	}
	/**
	 * An {@link Equivalence} that compares all the persisted properties of each object and 
	 * returns true if they are all equal.
	 */
	public static final CompleteEquivalence completeEquivalence = new CompleteEquivalence();
	public static class VisualEquivalence extends DatabaseModelEntryEquivalence {

		@Override
		protected List<DatabaseModelEntryProperty> getProperties(@NotNull DatabaseModelEntryMeta meta) {
			return meta._visibleProperties;
		}

		@Override
		protected int doHash(@NotNull DatabaseModelEntry a) {
			// Keeps only the low 32 bits of the 64-bit visible hash. Equal visible properties
			// still give equal values.
			return (int) a.visibleHash();
		}

	}
	public static final VisualEquivalence visualEquivalence = new VisualEquivalence();
	public static class VisualRecursiveEquivalence extends VisualEquivalence {

		/**
		 * Requires the dependent children to match as well. doHash below is recursive to stay
		 * consistent with this.
		 */
		@Override
		protected boolean doEquivalent(@NotNull DatabaseModelEntry a, @NotNull DatabaseModelEntry b) {
			return doRecursiveEquivalent(a, b);
		}

		@Override
		protected int doHash(@NotNull DatabaseModelEntry a) {
			return (int) a.visibleRecursiveHash();
		}

	}
    /**
     * Creates a new {@link DatabaseModelEntry}.
     */
	public DatabaseModelEntry() {
		// Starts unset, so a new entry reports isNew until a key is assigned.
		id = DBLong.of();
	}
	/**
     * Gets the value of a specified property.
     *
     * @param propertyName
     *            The property to retrieve the value of.
     * @return The value of the property specified by propertyName
     */
    public Object get(String propertyName) {
        // Names are looked up without any "-" prefix. An unknown name throws
        // IllegalArgumentException.
        DatabaseModelEntryProperty<T> property = getMeta()._propertyByName
                .get(propertyName);
        if (property == null)
            throw new IllegalArgumentException("No such property.");
        return ((DatabaseModelEntryProperty) property).get(this);
    }

    /**
     * Sets the value of a specified property to a specified value.
     *
     * @param propertyName
     *            The property to set.
     * @param value
     *            The value to set the property to.
     */
    public void set(String propertyName, Object value) {
        DatabaseModelEntryProperty<T> property = getMeta()._propertyByName
                .get(propertyName);
        if (property == null)
            throw new IllegalArgumentException("No such property.");
        ((DatabaseModelEntryProperty) property).set(this, value);
    }

    /**
     * Sets the value of the given property.
     */
    public void set(@NotNull DatabaseModelEntryProperty property, Object value) {
        property.set(this, value);
    }

    public void setAttr(String property, Object value) {
        CoreUtil.setAttr(this, property, value);
    }
    
    public DBLong getPk() {
    	return id;
    }
    
    /**
     * Reports and assigns only when the new value differs from the current one.
     */
    protected void setIfNeeded(String property, Object value) {
		Object current = get(property);
		if(Objects.equal(current, value)) return;
		willSet(property, current, value);
		setAttr(property, value);
	}
    /**
     * Sets the primary key for this model entry.
     *
     * @param id
     *            The new primary key.
     * @throws IllegalArgumentException
     *             if the new primary key is negative.
     */
    public final void setPk(@NotNull DBLong id) {
    	// An equal id returns before validation. A set id must not be negative: 0 is accepted and
    	// -3 throws. An unset id is always accepted.
    	if(Objects.equal(this.id, id)) return;
        if (id.isSet() && id.longValue(-1L) < 0L) {
            throw new IllegalArgumentException(
                    "Primary key must be positive.");
        }
        willSet("id", this.id, id);
    	this.id = id;
    }
    /**
     * Returns true if this ModelEntry has not been persisted yet, or if it hasn't been retrieved
     * from the database yet.
     *
     * @return True if this entry is new and has not been recently persisted.
     */
    public boolean isNew() {
        return !getPk().isSet();
    }

	/**
	 * Removes the child from the list of children and also adds the child to the list of deleted
	 * children.
	 */
	@Override
	public void removeModelEntryDependentChild(@NotNull ModelEntry child) {
		// Only DatabaseModelEntry children are remembered as deleted. Other ModelEntry children
		// are just removed.
		super.removeModelEntryDependentChild(child);
		if (child instanceof DatabaseModelEntry) {
			if (deletedModelEntryDependentChildren == null) {
				deletedModelEntryDependentChildren = new ArrayList<DatabaseModelEntry>();
			}
			deletedModelEntryDependentChildren.add((DatabaseModelEntry) child);
		}
	}
	/**
	 * May return null after deserialization if no child has been removed since.
	 */
	public ArrayList<DatabaseModelEntry> getDeletedModelEntryDependentChildren() {
		return deletedModelEntryDependentChildren;
	}
	public void setDeletedModelEntryDependentChildren(
			ArrayList<DatabaseModelEntry> deletedModelEntryDependentChildren) {
		this.deletedModelEntryDependentChildren = deletedModelEntryDependentChildren;
	}
	public void readObjectExtra(ObjectInputStream inputStream) {
		// Resets the key to unset, so a deserialized entry reports isNew.
		id = DBLong.of();
	}

	/**
	 * Creates a hash code for this DatabaseModelEntry which only takes into consideration the
	 * visible properties of this entry. Note that this is different than hashCode, which also
	 * factors in invisible and meta properties of this class. So the hash code returned by this
	 * method must be the same between two ModelEntries A and B if they are considered
	 * equivalent via {@link #visualEquals(com.selsavio.cordage.model.VisualEquivalence)}. Invisible
	 * and meta properties are not factored in "on purpose".
	 */
	public long visibleHash() {
		// asLong takes the first 64 bits of the 128-bit murmur3 result.
		HashFunction hf = Hashing.murmur3_128();
		return hf.newHasher().putObject(this, DatabaseModelEntryFunnel.INSTANCE).hash().asLong();
	}
	/**
	 * Similar to {@link #visibleHash()} but factors in the children recursively.
	 */
	public long visibleRecursiveHash() {
		HashFunction hf = Hashing.murmur3_128();
		return hf.newHasher().putObject(this, RecursiveDatabaseModelEntryFunnel.INSTANCE).hash().asLong();
	}

    @Override
    public boolean equals(Object o) {
        // Delegates to completeEquivalence, which compares every persisted property including the
        // id.
        return (o instanceof DatabaseModelEntry) && completeEquivalence.doEquivalent(this, (DatabaseModelEntry) o);
        
    }
	/**
	 * Checks if the given object is visually equivalent to the current model, i.e. has the same visible
	 * properties. The ModelEntries are allowed to refer to different objects. Also the invisible and meta
	 * properties are not checked. Note that this is different than the normal {@link #equals(Object)} method,
	 * which does check the invisible and meta properties of this class.
	 * @param o The other VisualEquivalence we want to check this object against.
	 * @return True if this DatabaseModelEntry is visually equivalent to the given VisualEquivalence and false otherwise.
	 */
	@Override
	public boolean visualEquals(@Nullable com.selsavio.cordage.model.VisualEquivalence o) {
		// o must be a DatabaseModelEntry. Any other VisualEquivalence implementation throws
		// ClassCastException here.
		return o != null && visualEquivalence.doEquivalent(this, (DatabaseModelEntry) o);
	}
	@Override
	public int hashCode() {
		HashFunction hf = Hashing.murmur3_32();
		// The id is fed first, followed by the visible properties. Hidden properties other than
		// the id are left out, so equal persisted properties always give equal hashes.
		return hf.newHasher().putObject(id, id.getFunnel()).putObject(this, DatabaseModelEntryFunnel.INSTANCE).hash().asInt();
	}
    /**
     * Returns a string representation of this DatabaseModelEntry for debugging.
     *
     * @return The text representation of the id of this entry.
     */
    @Nullable
    @Override
    public String toString() {
    	return MoreObjects.toStringHelper(this)
				          .add("id", id)
				          .toString();
    }
	/**
	 * Copies all the visible, persisted properties of this entry to the provided copy entry of the same type.
	 * @param copy The copy to copy all properties to.
	 */
	public void copyVisiblePersistedPropertiesTo(DatabaseModelEntry copy) {
		// Iterates this entry's visible properties, so copy must accept every one of them.
		for(DatabaseModelEntryProperty<T> p : getMeta()._visibleProperties) {
			copy.set(p, get(p.getName()));
		}
	}
}
