/*
 * Describes a destination field by an identifier name, a display name returned from toString, a
 * value type and a repeat count. Equality and hash code use only the identifier. As a result, two
 * instances with the same name act as one key in the HashMaps that ImportMap keeps.
 */
package com.selsavio.cordage.mapwizard;

import org.jetbrains.annotations.NotNull;

public class LinkDestination {

    private final String name;
    private final String readableName;
    private final Class<?> dataType;
    private final int repeatable;

    public LinkDestination(String name, String readableName) {
        this(name, readableName, String.class);
    }

    public LinkDestination(String name, String readableName, int repeatable) {
        this(name, readableName, String.class, repeatable);
    }

    public LinkDestination(String name, String readableName, Class<?> dataType) {
        // Defaults the repeat count to 1, which makes the destination non-repeatable.
        this(name, readableName, dataType, 1);
    }

    public LinkDestination(String name, String readableName, Class<?> dataType, int repeatable) {
        this.name = name;
        this.readableName = readableName;
        this.dataType = dataType;
        this.repeatable = repeatable;
    }

    public String toString() {
        return readableName;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public boolean isRepeatable() {
        // A count of 1 or less means a single link. A count of 2 or more means an ordered list of
        // links.
        return repeatable > 1;
    }

    public int getRepeatsAllowed() {
        return repeatable;
    }


    public boolean equals(Object another) {
        if (another instanceof LinkDestination) {
            // Dispatches to the typed overload, which compares names only.
            return equals((LinkDestination) another);
        } else {
            return false;
        }
    }


    public boolean equals(@NotNull LinkDestination another) {
        return this.name.equals(another.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Linear search by identifier. It throws RuntimeException rather than returning null when
     * there is no match.
     */
    @NotNull
    public static LinkDestination findByName(String name, @NotNull LinkDestination[] linkDestinations) {
        for (LinkDestination each : linkDestinations) {
            if (each.name().equals(name)) {
                return each;
            }
        }
        throw new RuntimeException("Specified LinkDestination with name = " + name + " is not found");
    }

    public String name() {
        return name;
    }

}
