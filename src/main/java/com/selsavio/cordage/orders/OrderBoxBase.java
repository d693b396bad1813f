/*
 * Holds a box's stored fields (tracking number, ship cost, weight, container id and dimensions,
 * URL), its ship options and its items, and reports each change through willSet before assigning
 * it. Setters return early for equal values, so an unchanged value logs nothing. Options and every
 * item are registered as dependent children under "options" and "items", and each replacement
 * unregisters the old child before registering the new one. Items sit in a transient Bag that
 * getItemsBag hands out only as a clone.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableCollection;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.java4swift.annotations.NoSwift;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class OrderBoxBase<T extends OrderBoxBase<T>> extends OrderBoxDatabaseModelEntry<T> {
    @NotNull
    private DBString trackingNumber = DBString.of();
    @NotNull
    private DBMoney shipCost = DBMoney.of();
    @NotNull
    private DBWeight weight = DBWeight.of();
    @NotNull
    private DBLong containerID = DBLong.of();
    @NotNull
    private DBLength containerLength = DBLength.of();
    @NotNull
    private DBLength containerWidth = DBLength.of();
    @NotNull
    private DBLength containerHeight = DBLength.of();
    @NotNull
    private DBString url = DBString.of();

    public OrderBoxBase() {
        // Options are created and registered first; the container id is then set to 1 through the
        // setter, so even this default goes through willSet.
        options = new OrderBoxShipOptions();

        addModelEntryDependentChild("options", options);

        // TODO: set default container id in Order, not here where is trueid is unknown
        setContainerID(DBLong.of(1L));
    }

    @NotNull
    public Object clone() {
        // Always builds an OrderBox and leaves its URL and order unset. Items go through
        // OrderBox.setItemsBag, which points each item's box at the new copy, while options and
        // dimensions are cloned.
        OrderBox no = new OrderBox();

        no.setBoxNumber(getBoxNumber());
        no.setTrackingNumber(getTrackingNumber());
        no.setItemsBag(getItemsBag());
        no.setActualShipCost(getActualShipCost());
        no.setWeight(getWeight());
        no.setOptions((OrderBoxShipOptions) getOptions().clone());
        no.setCustomFields(getCustomFieldsCopy());
        no.setContainerID(getContainerID());
        no.setContainerLength(getContainerLength().clone());
        no.setContainerWidth(getContainerWidth().clone());
        no.setContainerHeight(getContainerHeight().clone());

        return no;
    }

    public boolean equals(Object oother) {
        // Accepts only OrderBox instances, compares options with visualEquals, and ignores the URL
        // and the owning order.
        if (!(oother instanceof OrderBox)) {
            return false;
        }

        OrderBox other = (OrderBox) oother;
        return getBoxNumber().equals(other.getBoxNumber()) &&
                getTrackingNumber().equals(other.getTrackingNumber()) &&
                getItemsBag().equals(other.getItemsBag()) &&
                getActualShipCost().equals(other.getActualShipCost()) &&
                getWeight().equals(other.getWeight()) &&
                getOptions().visualEquals(other.getOptions()) &&
                getCustomFieldsCopy().equals(other.getCustomFieldsCopy()) &&
                getContainerID().equals(other.getContainerID()) &&
                getContainerLength().equals(other.getContainerLength()) &&
                getContainerWidth().equals(other.getContainerWidth()) &&
                getContainerHeight().equals(other.getContainerHeight());
    }

    public void setBoxNumber(DBInt boxNumber) {
        // Keeps the ship options' box number in step with the box's own number.
        super.setBoxNumber(boxNumber);
        options.setBoxNumber(boxNumber);
    }

    public void setReadyCloudUrl(@NotNull DBString url) {
        // checkNotNull throws NullPointerException for null before the comparison; an equal value
        // returns without calling willSet.
        if (Objects.equal(this.url, checkNotNull(url))) {
            return;
        }

        willSet("url", this.url, url);
        this.url = url;
    }

    @NotNull
    public DBString getReadyCloudUrl() {
        return url;
    }

    @NotNull
    public DBLong getContainerID() {
        return containerID;
    }

    public void setContainerID(@NotNull DBLong containerID) {
        if (Objects.equal(this.containerID, checkNotNull(containerID))) {
            return;
        }

        willSet("containerID", this.containerID, containerID);
        this.containerID = containerID;
    }

    @NotNull
    public DBLength getContainerLength() {
        return containerLength;
    }

    public void setContainerLength(@NotNull DBLength length) {
        if (Objects.equal(containerLength, checkNotNull(length))) {
            return;
        }

        willSet("containerLength", containerLength, length);
        containerLength = length;
    }

    @NotNull public DBLength getContainerWidth() {
        return containerWidth;
    }

    public void setContainerWidth(@NotNull DBLength width) {
        if (Objects.equal(containerWidth, checkNotNull(width))) {
            return;
        }

        willSet("containerWidth", containerWidth, width);
        containerWidth = width;
    }

    @NotNull
    public DBLength getContainerHeight() {
        return containerHeight;
    }

    public void setContainerHeight(@NotNull DBLength height) {
        if (Objects.equal(containerHeight, checkNotNull(height))) {
            return;
        }

        willSet("containerHeight", containerHeight, height);
        containerHeight = height;
    }


    public boolean removeItemInstance(@NotNull OrderItem item) {
        // The change is reported before the search, so it is logged even when the item is not
        // found. Matching uses ==, so only this exact instance is removed, and only its first
        // occurrence.
        willSet("items", "remove " + item);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                removeModelEntryDependentChild(item);

                items.remove(i);
                return true;
            }
        }

        return false;
    }

    @NoSwift
    public void addItem(@NotNull OrderItem item) {
        willSet("items", "add item " + item);

        // Adds to the live bag rather than to a copy, then registers the item as a dependent child
        // under "items".
        items.add(item);

        addModelEntryDependentChild("items", item);
    }

    @NotNull
    public DBString getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(@NotNull DBString trackingNumber) {
        if (Objects.equal(this.trackingNumber, trackingNumber)) {
            return;
        }

        willSet("trackingNumber", this.trackingNumber, trackingNumber);

        this.trackingNumber = trackingNumber;
    }

    @NotNull
    public DBMoney getActualShipCost() {
        return shipCost;
    }

    public void setActualShipCost(@NotNull DBMoney shipCost) {
        if (Objects.equal(this.shipCost, checkNotNull(shipCost))) {
            return;
        }

        willSet("shipCost", this.shipCost, shipCost);
        this.shipCost = shipCost;
    }

    @NotNull
    public DBWeight getWeight() {
        return weight;
    }

    public void setWeight(@NotNull DBWeight weight) {
        if (Objects.equal(this.weight, checkNotNull(weight))) {
            return;
        }

        willSet("weight", this.weight, weight);
        this.weight = weight;
    }

    @NotNull
    public OrderBoxShipOptions getShipOptions() {
        return getOptions();
    }

    public void setOptions(@NotNull OrderBoxShipOptions options) {
        checkNotNull(options);

        // The box number is stamped on the incoming options before the equality check, so even
        // options equal to the current ones receive it.
        options.setBoxNumber(getBoxNumber());

        if (Objects.equal(this.options, options)) {
            return;
        }

        willSet("options", this.options, options);


        // The old options stop being a dependent child before the new ones are registered, so only
        // one options object is tracked at a time.
        removeModelEntryDependentChild(this.options);

        this.options = options;

        addModelEntryDependentChild("options", this.options);
    }

    @NotNull
    private transient OrderBoxShipOptions options;

    @NotNull
    protected transient CustomFieldSet<OrderBoxCustomField> customFieldSet = new CustomFieldSet<OrderBoxCustomField>(
            this,
            OrderBoxCustomField.class
    );

    public void setCustomFields(@NotNull Collection<OrderBoxCustomField> cfs) {
        customFieldSet.setCustomFields(cfs);
    }

    @NoSwift
    public ImmutableCollection<OrderBoxCustomField> getCustomFieldsCopy() {
        return customFieldSet.getAllCustom();
    }

    @NotNull
    public OrderBoxShipOptions getOptions() {
        return options;
    }

    @NoSwift
    public void setItems(@NotNull OrderItem[] items) {
        setItemsBag(new Bag<OrderItem>(items));
    }

    public void setItemsBag(Bag<OrderItem> newItems) {
        // An equal bag changes nothing. Otherwise every old item is unregistered before the swap
        // and every new item is registered after it.
        if (Objects.equal(items, newItems)) {
            return;
        }

        willSet("items", "itemsbag: " + newItems);
        for (OrderItem item : items) {
            removeModelEntryDependentChild(item);
        }

        items = newItems;

        for (OrderItem item : items) {
            addModelEntryDependentChild("items", item);
        }
    }

    @NotNull
    @NoSwift
    public OrderItem[] getItems() {
        Bag<OrderItem> itemsBag = getItemsBag();

        // Built from a cloned bag, so changing the returned array does not change the box.
        return itemsBag.toArray(new OrderItem[itemsBag.size()]);
    }

    @NotNull
    @NoSwift
    public Bag<OrderItem> getItemsBag() {
        // Returns a clone of the bag; changes made to it take effect only when passed back through
        // setItemsBag.
        return (Bag<OrderItem>) items.clone();
    }

    // NOTE: WE DON'T ACTUALLY SERIALIZE this!
    private transient Bag<OrderItem> items = new Bag<OrderItem>();
}
