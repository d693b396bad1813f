/*
 * Routes posted notifications to registered observer callbacks. Observers sit in registries: one
 * per notification name, plus an unnamed registry that sees every name. Inside a registry,
 * observers are grouped into one list per sender. Adding and removing observers take the center's
 * monitor; posting takes it only to pick and copy each list, then runs callbacks unlocked. A
 * shared instance is created lazily by defaultCenter and cleared by destroy.
 */
package com.selsavio.cordage.notificationcenter;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationCenter { // start NotificationCenter
  private static final Logger log = Logger.getLogger(NotificationCenter.class);
  private static final Logger trace = Logger.getLogger("trace");

  /**
   * Shared instance read by defaultCenter, replaced by setNotificationCenterInstance and nulled by
   * destroy.
   */
  private static @Nullable NotificationCenter instance;
  
  /**
   * A name's registry is created on the first addObserver for that name, and nothing here removes
   * it.
   */
  private final @NotNull HashMap<String, NotificationRegistry> namedRegistries;
  /**
   * Holds observers added with a null name; postNotification delivers every notification to it
   * first.
   */
  private final @NotNull NotificationRegistry unnamedRegistry;
  
  protected class NotificationRegistry {

    /**
     * Observers registered for one sender value; a null sender here means any sender when posting.
     */
    protected class ObserverList extends ArrayList<NotificationObserver> {
      private static final long serialVersionUID = 1L;
      private @Nullable Object senderObject;
      
      public ObserverList(@Nullable Object senderObject) {
        setSenderObject(senderObject);
      }
      
      public @Nullable Object getSenderObject() {
        return senderObject;
      }
      
      public void setSenderObject(@Nullable Object senderObject) {
        this.senderObject = senderObject;
      }
      
      /**
       * Null-safe equality, so a null-sender list matches only a null argument here; posting
       * handles null-sender lists as wildcards separately.
       */
      public boolean isForSenderObject(@Nullable Object sender) {
        return Objects.equal(senderObject, sender);
      }
      
      /**
       * Shallow snapshot, so delivery can iterate while callbacks add or remove observers in the
       * live list.
       */
      public @NotNull ObserverList copy() {
        ObserverList clone = new ObserverList(senderObject);
        clone.addAll(this);
        return clone;
      }
    }
    
    /**
     * addObserver reuses a list whose sender is equal, so each sender value has at most one list;
     * removeObserver drops lists once they are empty.
     */
    ArrayList<ObserverList> objectObservers;
    
    /**
     * Increases on every single removal; postNotification compares it with the value taken at
     * snapshot time, to search the live list only when something was removed.
     */
    int observerRemovalCount = 0;

    public NotificationRegistry() {
      objectObservers = new ArrayList<>();
    }

    public void addObserver(@NotNull NotificationObserver observer, @Nullable Object sender) {
      ObserverList observers = null;
      for (ObserverList anObserverList : objectObservers) {
        if (anObserverList.isForSenderObject(sender)) {
          observers = anObserverList;
          break;
        }
      }
      if (observers == null) {
        observers = new ObserverList(sender);
        objectObservers.add(observers);
      }

      assert(! observers.contains(observer));
      
      // Priority observers go to the front, so later ones run earlier. Example: priority A, then
      // priority B, then normal C gives [B, A, C].
      if (observer.priority == NotificationObserver.HIGHEST) {
        observers.add(0, observer);
      }
      else {
        observers.add(observer);
      }
    }

    /**
     * Matches by identity of the wrapped observer object, whatever its selector, so one call
     * removes all of that object's entries in the matched lists.
     */
    public void removeObserver(@NotNull NotificationObserver observer, @Nullable Object sender) {

      for (int i = 0; i < objectObservers.size(); ) {
        ObserverList observers = objectObservers.get(i);
        // A null sender visits every list; otherwise only the list whose sender equals it, not the
        // wildcard null-sender list.
        if ((sender == null) || observers.isForSenderObject(sender)) {
          // j advances only when nothing was removed, because remove shifts the next element into
          // slot j.
          for (int j = 0; j < observers.size(); ) {
            if (observers.get(j).observer == observer.observer) {
              observers.remove(j);
              ++observerRemovalCount;
            }
            else {
              ++j;
            }
          }
          
          // i stays put after dropping an empty list, since the next list has moved into slot i.
          if (observers.size() == 0) {
            objectObservers.remove(i);
          }
          else {
            ++i;
          }
        }
        else {
          ++i;
        }
      }
    }

    public void postNotification(@NotNull Notification aNotification) {
      trace.debug(String.format("%s posting %s", this, aNotification));
      Object sender = aNotification.getObject();

      // The size check runs again under the lock on each pass, because callbacks run unlocked and
      // may change objectObservers.
      for (int i=0; ; i++) {
        ObserverList observers;
        int initialObserverRemovalCount;
        ObserverList observersCopy;
        synchronized (NotificationCenter.this) {
          if (i >= objectObservers.size()) {
            break;
          }
          observers = objectObservers.get(i);
          // A null-sender list receives notifications from any sender; any other list needs an
          // equal sender.
          if (!((observers.senderObject == null)
              || observers.isForSenderObject(sender))) {
            continue;
          }
          initialObserverRemovalCount = observerRemovalCount;
          observersCopy = observers.copy();
        }
        for (int j=0; j < observersCopy.size(); j++) {
          NotificationObserver observer = observersCopy.get(j);
          boolean removed;
          synchronized (NotificationCenter.this) {
            // Example: the count is 3 when the copy is taken, and an earlier callback removes this
            // observer, making it 4. The identity lookup in the live list then returns -1 and the
            // observer is skipped.
            removed = (initialObserverRemovalCount != observerRemovalCount) &&
                 (CoreUtil.indexOfObjectIdentical(observers, observer) <= -1);
          }
          // skip observers removed while this notification is being delivered
          if (removed) {
            continue;
          }
          // Invoked without holding the center's monitor, so the callback may itself add, remove
          // or post.
          observer.postNotification(aNotification);
        }
      }
    }

    /**
     * Logs one warning for each observer still registered; each message prints the whole list it
     * belongs to.
     */
    public void warnAboutObservers() {
      for (ObserverList aList : objectObservers) {
        for (NotificationObserver observer : aList) {
          log.warn("Observer not cleaned up: "+aList);
        }
      }
    }
  }

  protected class NotificationObserver {
    /**
     * Used when the selector is empty, as for the lookup-only observers removeObserver builds;
     * posting through it is refused.
     */
    public final NotificationCallback DUMMY_CALLBACK = new NotificationCallback(
          new Object() {
            @CallbackTarget
            public void doNothing() { }
          }, "doNothing");
    
    final Object observer;
    final @NotNull String selector;
    final @NotNull NotificationCallback callback;
    final long priority;

    public static final long NORMAL  = 0;
    public static final long HIGHEST = 1;

    public NotificationObserver(@NotNull Object observer, @NotNull String selector) {
      this(observer, selector, NORMAL);
    }

    public NotificationObserver(@NotNull Object observer, @NotNull String selector, long priority) {
      // checkNotNull throws NullPointerException for a null observer or selector.
      this.observer = Preconditions.checkNotNull(observer);

      this.selector = Preconditions.checkNotNull(selector);
      // An empty selector skips the method lookup, so no callback method needs to exist.
      if (!"".equals(selector)) {
        this.callback = new NotificationCallback(observer, selector);
      }
      else {
        this.callback = DUMMY_CALLBACK;
      }

      // Any priority other than NORMAL or HIGHEST throws IllegalArgumentException.
      Preconditions.checkArgument(
              priority == NORMAL  ||
              priority == HIGHEST,
              "Priority %s is not 0 or 1.", priority);
      this.priority = priority;
    }

    public void postNotification(Notification aNotification) {
      Preconditions.checkState(callback != DUMMY_CALLBACK, "can't post notification to dummy observer");
      callback.invoke(aNotification);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      if (obj == null) return false;
      if (! (obj instanceof NotificationObserver)) return false;
      NotificationObserver other = (NotificationObserver) obj;
      // super.equals is Object identity, so two observers are equal only when they are the same
      // instance.
      return super.equals(obj) &&
             Objects.equal(observer, other.observer) &&
             Objects.equal(selector, other.selector);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
              .add("observer", observer.getClass().getSimpleName())
              .add("selector", selector)
              .add("priority", priority)
              .toString();
    }
  }

  public static void setNotificationCenterInstance(@NotNull NotificationCenter notificationCenter) {
    instance = notificationCenter;
  }

  /**
   * Creates the instance at most once, using a check under the class lock.
   */
  public static @NotNull NotificationCenter defaultCenter() {
    if (instance == null) {
      synchronized (NotificationCenter.class) {
        if (instance == null) {
          instance = new NotificationCenter();
        }
      }
    }
    return instance;
  }

  protected NotificationCenter() {
    namedRegistries = new HashMap<String, NotificationRegistry>();
    unnamedRegistry = new NotificationRegistry();
  }

  /**
   * A null name puts the observer in the unnamed registry, and a null sender puts it in the list
   * that gets every sender. Priority is NORMAL, so it runs after earlier observers in the same
   * list.
   */
  public void addObserver(@NotNull Object anObserver, @NotNull String selector, String aNotificationName, @Nullable Object sender) {
    if (trace.isDebugEnabled()) {
      trace.debug(String.format("addObserver(%s, %s, %s, %s)",
              anObserver, selector, aNotificationName, sender));
    }

    NotificationObserver observer = new NotificationObserver(anObserver, selector);
    addNotificationObserver(aNotificationName, sender, observer);
  }

  /**
   * Synchronized on the center, the same monitor postNotification and removal use.
   */
  private synchronized void addNotificationObserver(@Nullable String aNotificationName, @Nullable Object sender, @NotNull NotificationObserver observer) {
    NotificationRegistry registry;
    if (aNotificationName == null) {
      registry = unnamedRegistry;
    }
    else {
      registry = namedRegistries.get(aNotificationName);
      if (registry == null) {
        registry = new NotificationRegistry();
        namedRegistries.put(aNotificationName, registry);
      }
    }

    registry.addObserver(observer, sender);
  }

  /**
   * Same as addObserver, but with HIGHEST priority, so the observer goes ahead of those already in
   * its sender list.
   */
  public void addPriorityObserver(@NotNull Object anObserver, @NotNull String selector, @Nullable String aNotificationName, @Nullable Object sender) {
    if (trace.isDebugEnabled()) {
      trace.debug(String.format("addPriorityObserver(%s, %s, %s, %s)",
              anObserver, selector, aNotificationName, sender));
    }

    NotificationObserver observer = new NotificationObserver(anObserver, selector, NotificationObserver.HIGHEST);
    addNotificationObserver(aNotificationName, sender, observer);
  }

  /**
   * Visits every registry with a null sender, so the object is removed from every sender list
   * under every name.
   */
  public synchronized void removeObserver(@NotNull Object anObserver) {
    if (trace.isDebugEnabled()) {
      trace.debug(String.format("removeObserver(%s)", anObserver));
    }
    NotificationObserver observer = new NotificationObserver(anObserver, "");
    for (NotificationRegistry registry : namedRegistries.values()) {
      registry.removeObserver(observer, null);
    }
    unnamedRegistry.removeObserver(observer, null);
  }

  /**
   * A null name visits the unnamed registry and every named one, and a null anObject visits every
   * sender list within them.
   */
  public synchronized void removeObserver(@NotNull Object anObserver, @Nullable String name, Object anObject) {
    if (trace.isDebugEnabled()) {
      trace.debug(String.format("removeObserver(%s, %s, %s)", anObserver, name, anObject));
    }
    NotificationObserver observer = new NotificationObserver(anObserver, "");
    if (name == null) {
      for (NotificationRegistry registry : namedRegistries.values()) {
        registry.removeObserver(observer, anObject);
      }
      unnamedRegistry.removeObserver(observer, anObject);
    }
    else {
      NotificationRegistry registry = namedRegistries.get(name);
      if (registry != null) {
        registry.removeObserver(observer, anObject);
      }
    }
  }

  /**
   * Unnamed-registry observers run first, then those registered under the notification's name; an
   * object registered in both is called in both.
   */
  public void postNotification(@NotNull Notification aNotification) {
    trace.debug("Notifying observers of "+aNotification);

    unnamedRegistry.postNotification(aNotification);

    NotificationRegistry registry;
    synchronized (this) {
      // The map is read under the lock because addNotificationObserver may insert into it
      // concurrently.
      registry = namedRegistries.get(aNotification.getName());
    }
    if (registry != null) {
      registry.postNotification(aNotification);
    }
  }
  
  public void postNotification(String aName, Object anObject) {
    postNotification(new Notification(aName, anObject, null));
  }
  
  public void postNotification(String aName, Object anObject, ImmutableMap<String, ?> userInfo) {
    postNotification(new Notification(aName, anObject, userInfo));
  }
  
  public void postNetworkNotification(@NotNull Notification aNotification) { }
  
  public void postNetworkNotification(String aName, Object anObject) {
  }
  
  public void postNetworkNotification(String aName, Object anObject, ImmutableMap<String, ?> userInfo) {
  }

  /**
   * Leaves the registries' contents in place and only warns about them, then clears the shared
   * instance so the next defaultCenter call builds a fresh center.
   */
  public void destroy() {
    for (NotificationRegistry _registry : namedRegistries.values()) {
      _registry.warnAboutObservers();
    }
    unnamedRegistry.warnAboutObservers();
    synchronized (NotificationCenter.class) {
      instance = null;
    }
  }

} // end NotificationCenter
