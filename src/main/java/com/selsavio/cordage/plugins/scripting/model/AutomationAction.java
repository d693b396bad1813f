/*
 * Lists the kinds of rule step that can be added, each with a display name, icon resource paths
 * and a descriptive phrase. getByName finds a constant by its display name, and ActionOperation
 * uses the CHANGE_ constants as the parent group of its operations.
 */
package com.selsavio.cordage.plugins.scripting.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the action to take on a particular type of object.
 */
public enum AutomationAction {

    /**
     * Each icon array starts with a generic filter, pencil or mail icon; the box and item steps
     * add a second icon for the object kind.
     */
    FILTER_ORDERS("Filter Orders", new String[] { "/com/selsavio/images/icons/filter.png" }, "limit which Orders the following actions will affect."),
    CHANGE_ORDERS("Change Orders", new String[] { "/com/selsavio/images/icons/pencil.png" }, "make specified changes to the Orders received."),
    FILTER_BOXES("Filter Boxes", new String[] { "/com/selsavio/images/icons/filter.png", "/com/selsavio/images/icons/fugue/box.png" }, "limit which Boxes the following actions will affect."),
    CHANGE_BOXES("Change Boxes", new String[] { "/com/selsavio/images/icons/pencil.png","/com/selsavio/images/icons/fugue/box.png" }, "make specified changes to the Boxes received."),
    FILTER_ITEMS("Filter Items", new String[] { "/com/selsavio/images/icons/filter.png", "/com/selsavio/images/icons/fugue/price-tag-label.png" }, "limit which Items the following actions will affect"),
    CHANGE_ITEMS("Change Items", new String[] { "/com/selsavio/images/icons/pencil.png", "/com/selsavio/images/icons/fugue/price-tag-label.png" }, "make specified changes to the Items received."),
    SEND_EMAIL("Send Email", new String[] { "/com/selsavio/images/icons/mail.png" }, "send email which may reference orders received.");

    @NotNull
    String name;

    @NotNull
    String[] icons;

    @NotNull
    String description;

    AutomationAction(@NotNull String name, @NotNull String[] icons, @NotNull String description) {
        this.name = name;
        this.icons = icons;
        this.description = description;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    /**
     * Returns the constant's own array, not a copy.
     */
    @NotNull
    public String[] getIcons() {
        return this.icons;
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    /**
     * Matches the display name exactly and case-sensitively. The names are distinct, so at most
     * one constant matches, and an unknown name gives null.
     */
    @Nullable
    public static AutomationAction getByName(@NotNull String name) {
        for (AutomationAction action: AutomationAction.values()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }


}
