/*
 * Wraps an array of field descriptions with lookups by display name or property name, and with
 * filtering to the fields that fail validation for an object. It also renders the fields as
 * display names or as comma-separated HTML inspector links. Lookups scan the array in order and
 * return the first match, so with duplicate names the earlier entry wins.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldDescriptions {
    /**
     * May be null; isEmpty accepts that, but every method that loops over the array would throw
     * NullPointerException.
     */
    private FieldDescription[] fds;

    public FieldDescriptions(FieldDescription[] fds) {
        this.fds = fds;
    }

    @Nullable
    public FieldDescription findByDisplayName(@NotNull String name) {
        for (FieldDescription each : fds) {
            if (name.equals(each.getDisplayName())) {
                return each;
            }
        }
        return null;
    }

    @Nullable
    public FieldDescription findByPropertyName(@NotNull String propertyName) {
        for (FieldDescription each : fds) {
            if (propertyName.equals(each.getPropertyName())) {
                return each;
            }
        }
        return null;
    }

    @NotNull
    public String[] toDisplayNameStrings() {
        ArrayList<String> names = new ArrayList<>();
        for (FieldDescription each : fds) {
            names.add(each.getDisplayName());
        }
        return names.toArray(new String[names.size()]);
    }

    @NotNull
    public FieldDescriptions selectInvalid(final Object target) {
        // Keeps the descriptions whose isValid returns false for the target, in their original
        // order, and wraps them in a new instance, leaving this array untouched.
        Collection<FieldDescription> newFds = CollectionUtils.select(Arrays.asList(fds), new Predicate() {
            @Override
            public boolean evaluate(@NotNull Object o) {
                return !((FieldDescription) o).isValid(target);
            }
        });
        return new FieldDescriptions(newFds.toArray(new FieldDescription[newFds.size()]));
    }

    public FieldDescription[] toArray() {
        // Returns the internal array itself, so any change a caller makes is seen by this object.
        return fds;
    }

    public boolean isEmpty() {
        return fds == null || fds.length == 0;
    }

    @NotNull
    public String inspectorHtmlLinksCommaSeparated(Object base, Object target) {
        ArrayList<String> links = new ArrayList<>();
        for (FieldDescription each : fds) {
            // Every field is linked against the same base and target objects, and the anchors are
            // joined with a comma and a space.
            links.add(InspectorLink.create(each, base, target).getHtml());
        }

        return CoreUtil.join(links, ", ");
    }
}
