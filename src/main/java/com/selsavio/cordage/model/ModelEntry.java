package com.selsavio.cordage.model;

import com.selsavio.cordage.base.RSObject;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements some core internal functionality for "smarter" model objects. In particular, they keep track
 * of changes to their object graph through revisions, dirty flags and a change log.
 */
public abstract class ModelEntry extends RSObject {
	/**
	 * Every recorded change is traced here when trace level is enabled.
	 */
	private static final Logger trace = Logger.getLogger("trace");

	/**
	 * Class describing internal revision changes made to a model object
	 */
	public class RevisionHistoryEntry {
		final Class cls;
		final long recursiveRevision;
		public final String keyPath;
		public final String description;

		private RevisionHistoryEntry(Class cls, long recursiveRevision, String keyPath, String description) {
			this.cls = cls;
			this.recursiveRevision = recursiveRevision;
			this.keyPath = keyPath;
			this.description = description;
		}

		@Override
		public String toString() {
			return String.format("%s(%d) %s: %s", cls.getSimpleName(), recursiveRevision, keyPath, description);
		}
	}

	public enum ChangeType {
		SET_VALUE, SET_NULL, ADD_BOX, REMOVE_BOX, ADD_ITEM, REMOVE_ITEM
	}

	public class ChangeLogEntry {
		public final String keyPath;
		public final ChangeType changeType;

		public ChangeLogEntry(@NotNull String keyPath, @NotNull ChangeType changeType) {
			this.keyPath = keyPath;
			this.changeType = changeType;
		}
	}

	public class ChangeLog {
		@NotNull
		private ArrayDeque<ChangeLogEntry> log = new ArrayDeque<>();

		public synchronized void add(@NotNull ChangeLogEntry entry) {
			log.add(entry);
		}

		public synchronized void clear() {
			log.clear();
		}

		public synchronized void clearEntriesWithPrefix(@NotNull String prefix) {
			log.removeIf(e -> e.keyPath.startsWith(prefix));
		}

		public boolean contains(@NotNull String field) {
			return log.stream().anyMatch(entry -> entry.keyPath.equals(field));
		}

		@NotNull
		public List<String> getDeletedEntriesWithPrefix(@NotNull String prefix) {
			// Pattern.quote makes dots and brackets in the prefix literal. Since the key path
			// starts with the prefix, the first match is the leading one, e.g. prefix
			// "customField." and "customField.color" give "color".
			return log.stream()
					.filter(entry -> entry.keyPath.startsWith(prefix) && entry.changeType == ChangeType.SET_NULL)
					.map(entry -> entry.keyPath.replaceFirst(Pattern.quote(prefix), "")).collect(Collectors.toList());
		}

		public boolean hasAddOrRemoveBoxEntries() {
			return log.stream().anyMatch(rev -> haveAddedOrRemovedBox(rev));
		}

		public boolean hasAddOrRemoveItemEntries(@NotNull OrderBox box) {
			return log.stream().anyMatch(e -> wasAnyItemRemovedOrAdded(e, box));
		}

		public boolean hasBoxSpecificFieldsEntries(@NotNull OrderBox box) {
			return log.stream().anyMatch(e -> isAnyBoxFieldDirty(e, box));

		}

		private boolean isAnyBoxFieldDirty(@NotNull ChangeLogEntry e, @NotNull OrderBox box) {
			// Matches box fields other than url, item paths and anything ending in boxNumber, e.g.
			// "boxes.[u].weight" matches and "boxes.[u].items.[x].qty" does not.
			String prefix = "boxes." + "[" + box.getReadyCloudUrl() + "]";
			return e.keyPath.startsWith(prefix) && !e.keyPath.equalsIgnoreCase(prefix + ".url")
					&& !e.keyPath.startsWith(prefix + ".items") && !e.keyPath.endsWith("boxNumber");
		}

		public boolean hasDeleteItemEntries(@NotNull OrderBox box) {
			return log.stream().anyMatch(rev -> wasAnyItemRemoved(rev, box));
		}

		private boolean wasAnyItemRemoved(@NotNull ChangeLogEntry e, @NotNull OrderBox box) {
			// Matches only the items collection key itself, case-insensitively, not paths inside
			// it.
			return e.keyPath.equalsIgnoreCase("boxes." + "[" + box.getReadyCloudUrl() + "].items")
					&& e.changeType == ChangeType.REMOVE_ITEM;
		}

		private boolean wasAnyItemRemovedOrAdded(@NotNull ChangeLogEntry e, @NotNull OrderBox box) {
			return e.keyPath.equalsIgnoreCase("boxes." + "[" + box.getReadyCloudUrl() + "].items")
					&& (e.changeType == ChangeType.REMOVE_ITEM || e.changeType == ChangeType.ADD_ITEM);
		}

		public boolean hasDeleteCustomFieldEntry(Order.CustomNames customName) {
			return log.stream().anyMatch(entry -> isRevisionForDeletedCustomField(entry, customName));
		}

		private boolean isRevisionForDeletedCustomField(@NotNull ChangeLogEntry entry,
				@NotNull Order.CustomNames customName) {
			return entry.keyPath.equals("customField." + customName.getName())
					&& entry.changeType == ChangeType.SET_NULL;
		}

		public boolean hasRemoveBoxEntries() {
			return log.stream().anyMatch(e -> haveRemovedBox(e));
		}

		boolean haveRemovedBox(@NotNull ChangeLogEntry entry) {
			return entry.changeType == ChangeType.REMOVE_BOX;
		}

		boolean haveAddedOrRemovedBox(@NotNull ChangeLogEntry entry) {
			return haveAddedBox(entry) || haveRemovedBox(entry);
		}

		boolean haveAddedBox(@NotNull ChangeLogEntry entry) {
			return entry.changeType == ChangeType.ADD_BOX;
		}
	}

	/**
	 * A simple boolean indicating if this object has been changed
	 */
	private transient boolean dirty = false;

	/**
	 * A simple boolean indicating if the set of dependent children has changed
	 */
	private transient boolean dirtyChildren = false;

	/**
	 * The current revision for this object only. Note this value is generated and maintained by this base model
	 * at runtime. It's a integer indicating the revision of this object instance.
	 */
	private transient long revision = 0;

	/**
	 * The current recursive revision, which depends on the revisions of the dependent children. So when a child
	 * revision changes, so does this.
	 */
	private transient long recursiveRevision = 0;

	/**
	 * The maximum number of entries to store in the revision history
	 */
	private static final int revisionHistoryLength = 10;

	/**
	 * A stack trace like revision history, but a fixed maximum depth
	 */
	@NotNull
	private transient ArrayDeque<RevisionHistoryEntry> revisionHistory = new ArrayDeque<RevisionHistoryEntry>(
			revisionHistoryLength);

	/**
	 * Log of the key paths changed on this object graph
	 */
	@NotNull
	private transient final ChangeLog changeLog = new ChangeLog();

	/**
	 * Writable models should be held by a lock whenever they are changed.
	 */
	@Nullable
	private transient ReentrantLock lock = null;

	/**
	 * The buffer of this object. If null, then this object is not buffered.
	 */
	@Nullable
	private transient ModelBuffer buffer = null;

	/**
	 * List of model entry dependent children, which have to be considered in a recursive revision check on this model.
	 * This is used when one model parents an internal one which may change.
	 */
	@NotNull
	private ArrayList<ModelEntry> modelEntryDependentChildren = new ArrayList<ModelEntry>();

	/**
	 * Parent dependency
	 */
	@Nullable
	private ModelEntry modelEntryDependentParent = null;
	@Nullable
	private String modelEntryDependentParentKey = null;

	/**
	 * Identifier used to share the highest known revision between instances of the same class representing the same
	 * object. -1 means no id is set.
	 */
	private long revisionId = -1;
	/**
	 * The map key is this name followed by the revision id, e.g. "a.b.Order" and 42 give
	 * "a.b.Order42".
	 */
	private transient final String canonicalName = getClass().getCanonicalName();

	/**
	 * Shared by all instances. Each value is the last recursive revision written by any instance
	 * with that class and id.
	 */
	protected static final ConcurrentHashMap<String, Long> maxRevisionByClassAndId = new ConcurrentHashMap<String, Long>();

	public boolean isBuffered() {
		return buffer != null;
	}

	public void setBuffer(ModelBuffer newBuffer) {
		// Setting the same buffer again is allowed, as is buffering an unbuffered model. Any other
		// change, including back to null, throws.
		if (isBuffered() && buffer != newBuffer) {
			throw new IllegalArgumentException("The buffer of an order can't change in a model instance's lifetime.");
		}

		buffer = newBuffer;
	}

	@Nullable
	public ModelBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Explicitly sets the lock. Currently this does two things: updates a revision in case something has
	 * changed already, and sets the lock.
	 * 
	 * @param lock the lock of the locked object
	 */
	public synchronized void setLock(ReentrantLock lock) {
		if (this.dirty) {
			increaseRevision(1l); //something changed before locking, so count it as a new revision
		}

		this.lock = lock;
	}

	/**
	 * Indicates this object has changed internally. Changes in children spread upstream to the topmost parent,
	 * with the key path decorated by each parent key on the way.
	 * 
	 * @param key basic identifier indicating which part of the object changed
	 * @param changeDescription description of the change
	 */
	public synchronized void willSet(String key, String changeDescription) {
		// Throws ModelNotLockedError before anything is marked dirty. The check also walks up
		// through every dependent parent.
		assertCanWrite();
		setDirty(true);

		// Walks to the topmost parent, prefixing one parent key per level. Decoration is always
		// done by this object, or by its direct parent for an indirect "boxes" key, so those
		// overrides of decorateKeyPath set the format.
		String keyPath = key; //it gets modified by this loop
		ModelEntry parent = this;
		for (; parent.modelEntryDependentParent != null; parent = parent.modelEntryDependentParent) {
			String parentKey = parent.modelEntryDependentParentKey;

			if (isBoxIndirectProperty(parentKey)) {
				keyPath = modelEntryDependentParent.decorateKeyPath(parentKey, keyPath);
			} else {
				keyPath = decorateKeyPath(parentKey, keyPath);
			}
		}
		//update revision
		parent.willChangeValueForKeyPath(keyPath, changeDescription);
	}

	/**
	 * Returns true if the parent key is "boxes" and the class calling this isn't OrderBox.
	 *
	 * @param parentKey the parent key
	 * @return true if the parentKey is "boxes" and this object is not an OrderBox
	 */
	boolean isBoxIndirectProperty(@NotNull String parentKey) {
		// The key comparison ignores case.
		return !(this instanceof OrderBox) && "boxes".equalsIgnoreCase(parentKey);
	}

	/**
	 * Return a new decorated key, which is used for transferring responsibility for reporting changes to this object in
	 * the future.
	 *
	 * @param modelEntryDependentParentKey name of parent, like 'rfqItems'
	 * @param keyPath                      rest of the key path so far, something like '[<index>].quantity'
	 * @return decorated key path, something like 'rfqItems.[<index>].quantity'
	 */
	@NotNull
	protected String decorateKeyPath(@NotNull String modelEntryDependentParentKey, @NotNull String keyPath) {
		return modelEntryDependentParentKey + "." + keyPath;
	}

	public void willSet(@NotNull String key, @Nullable Object before, @Nullable Object after) {
		String beforeStr = null;
		String afterStr = null;
		if (before != null) {
			// Each side is cut to at most 80 characters around a middle "...". A null side prints
			// as "null", so clearing a value yields "... -> null", which getChangeType reads as
			// SET_NULL.
			beforeStr = StringUtils.abbreviateMiddle(before.toString(), "...", 80);
		}
		if (after != null) {
			afterStr = StringUtils.abbreviateMiddle(after.toString(), "...", 80);
		}
		willSet(key, beforeStr + " -> " + afterStr);
	}

	/**
	 * Called when the object graph changes. Whenever we set a value, we assume that the value associated with it
	 * changed and that our revision needs to be updated; the change is also recorded in the revision history and
	 * the change log.
	 */
	protected synchronized void willChangeValueForKeyPath(String keyPath, String description) {
		// The history entry records the recursive revision after this increase.
		increaseRevision(1l);
		updateRecursiveRevision();

		RevisionHistoryEntry change = new RevisionHistoryEntry(getClass(), recursiveRevision, keyPath, description);
		if (trace.isTraceEnabled()) {
			trace.trace(change);
		}
		revisionHistory.add(change);

		//remove first entry if too long
		if (revisionHistory.size() > revisionHistoryLength) {
			revisionHistory.removeFirst();
		}
		changeLog.add(new ChangeLogEntry(keyPath, getChangeType(keyPath, description)));
	}

	@NotNull
	private ChangeType getChangeType(@NotNull String keyPath, @NotNull String description) {
		ChangeType changeType = ChangeType.SET_VALUE;

		// The order matters: a description ending "-> null" is SET_NULL whatever it starts with.
		// Box checks come before item checks, and item types also need a key path ending in
		// ".items".
		if (description.endsWith("-> null")) {
			changeType = ChangeType.SET_NULL;
		} else if (description.startsWith("add box")) {
			changeType = ChangeType.ADD_BOX;
		} else if (description.startsWith("remove box")) {
			changeType = ChangeType.REMOVE_BOX;
		} else if (keyPath.endsWith(".items") && description.startsWith("add")) {
			changeType = ChangeType.ADD_ITEM;
		} else if (keyPath.endsWith(".items") && description.startsWith("remove")) {
			changeType = ChangeType.REMOVE_ITEM;
		}
		return changeType;
	}

	@NotNull
	public synchronized String[] getRevisionLog() {
		return CoreUtil.toString(revisionHistory.toArray());
	}

	@NotNull
	public synchronized ChangeLog getChangeLog() {
		// This is the live log, not a copy, so clearing it affects this model.
		return changeLog;
	}

	/**
	 * Ensures we can write. A buffered or locked model needs its lock held by the current thread. Dependent parents
	 * are checked too.
	 */
	private synchronized void assertCanWrite() {
		// A buffered model without a lock can never be written.
		if ((isBuffered() || lock != null) && (lock == null || !lock.isHeldByCurrentThread())) { //allowed if unbuffered without a lock, or if the given lock is held. otherwise, the lock needs to be held
			throw new ModelNotLockedError();
		}

		//the parent has to pass the check as well
		if (modelEntryDependentParent != null) {
			modelEntryDependentParent.assertCanWrite();
		}
	}

	/**
	 * Sets the revision id and raises the revision by the highest revision known for this class and id
	 */
	public synchronized void setRevisionId(long id) {
		revisionId = id;
		if (revisionId == -1) {
			return; //invalid object, ignore
		}

		String key = canonicalName + id;
		Long previousMax = ModelEntry.maxRevisionByClassAndId.get(key);
		if (previousMax != null) {
			// The stored maximum is added, not assigned, e.g. revision 3 and stored 10 give 13.
			// That new value is written back to the map.
			increaseRevision(previousMax); //increase model minimum revision so we know to update the data
		}
	}

	/**
	 * Explicitly set dirty for the object, without causing a recursive revision change.
	 * 
	 * @param dirty sets if this instance is dirty or not
	 */
	public void setDirty(boolean dirty) {
		// Clearing dirty also clears dirtyChildren; setting it leaves dirtyChildren as is.
		this.dirty = dirty;

		if (!dirty) {
			this.dirtyChildren = false;
		}
	}

	public void setDirtyRecursive(boolean dirty) {
		setDirty(dirty);

		for (ModelEntry entry : getModelEntryDependentChildren()) {
			entry.setDirtyRecursive(dirty);
		}
	}

	/**
	 * Returns if this object or any of its children is dirty
	 * 
	 * @return true if the object or a child is dirty
	 */
	public boolean isDirty() {
		return isDirty(true);
	}

	public boolean isDirtySpecific() {
		return dirty;
	}

	public boolean hasDirtyRelationship() {
		return dirtyChildren;
	}

	/**
	 * Returns if this object is dirty, with the option to check recursive.
	 * 
	 * @param checkRecursive check children for changes recursively
	 * @return boolean if the object changed since last synced
	 */
	public synchronized boolean isDirty(boolean checkRecursive) {
		if (dirty) {
			return true;
		}
		if (!checkRecursive) {
			return false;
		}

		//check children
		for (ModelEntry entry : getModelEntryDependentChildren()) {
			// isDirty() recurses, so the whole subtree is checked.
			if (entry.isDirty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Getter for the recursive revision.
	 */
	public long getRevision() {
		return recursiveRevision;
	}

	/**
	 * Updates the recursive revision using the internal revision and all children's (recursive) revision, then
	 * propagates the update to the parent.
	 */
	private synchronized void updateRecursiveRevision() {
		// Own revision plus the children's recursive revisions, e.g. 2 + 3 + 4 = 9. Each parent up
		// the chain then recomputes too.
		recursiveRevision = revision;
		for (ModelEntry entry : getModelEntryDependentChildren()) {
			recursiveRevision += entry.getRevision();
		}

		if (modelEntryDependentParent != null) {
			modelEntryDependentParent.updateRecursiveRevision();
		}
	}

	/**
	 * Gives access to child model objects whose revision depend on this one
	 * 
	 * Don't make this public, because the children are assigned internally
	 */
	@NotNull
	protected List<ModelEntry> getModelEntryDependentChildren() {
		return modelEntryDependentChildren;
	}

	/**
	 * Adds a model object whose revisions depend on this one internally
	 * 
	 * @param key the key under which the child is reported in key paths
	 * @param child the child whose property changes now cause the parent to change (recursive revisions!)
	 * @throws IllegalArgumentException if the child is null
	 */
	public synchronized void addModelEntryDependentChild(String key, @Nullable ModelEntry child) {
		if (child == null) {
			throw new IllegalArgumentException("null child");
		}

		// The key becomes this child's prefix in every key path it reports.
		child.modelEntryDependentParentKey = key;
		child.modelEntryDependentParent = this;
		modelEntryDependentChildren.add(child);
		dirtyChildren = true;
		updateRecursiveRevision();
	}

	public synchronized void removeModelEntryDependentChild(@NotNull ModelEntry child) {
		for (int i = 0; i < modelEntryDependentChildren.size(); i++) {
			// Compares by identity, not equals. Throws if the child is absent.
			if (modelEntryDependentChildren.get(i) == child) {
				modelEntryDependentChildren.get(i).modelEntryDependentParent = null; //no longer responsible
				modelEntryDependentChildren.remove(i);
				// Keeps the total from dropping, e.g. own 2 plus child 5 is 7 before; after
				// removal own is 7.
				increaseRevision(child.getRevision()); //make sure we up the revision by that children's amount now that it stops counting
				dirtyChildren = true;
				return;
			}
		}

		throw new IllegalArgumentException("child never added");
	}

	/**
	 * Clears the list internally, detaching the children from this parent
	 */
	protected synchronized void clearModelEntryDependentChildren() {
		for (ModelEntry child : modelEntryDependentChildren) {
			increaseRevision(child.getRevision()); //make sure we up the revision by that children's amount before it stops counting
			child.modelEntryDependentParent = null;
		}

		// The final recompute runs after the list is replaced, since the increments above ran
		// while the children were still counted.
		modelEntryDependentChildren = new ArrayList<ModelEntry>();
		dirtyChildren = true;
		updateRecursiveRevision();
	}

	/**
	 * Increase the revision without setting a specific value, adding to whatever the value is the present.
	 * 
	 * @param increment the increment to increase the revision by
	 */
	private synchronized void increaseRevision(long increment) {
		// This is the only place the shared map is written, and it stores the recursive revision.
		revision += increment;
		updateRecursiveRevision();

		//resave to the global map
		if (revisionId != -1) {
			String key = canonicalName + revisionId;
			maxRevisionByClassAndId.put(key, recursiveRevision);
		}
	}
}
