/* Stand-in for Axis 1.4's enumeration DayOfWeekType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class DayOfWeekType {
    private static final java.util.Map<String, DayOfWeekType> table = new java.util.HashMap<>();
    private final String value;

    protected DayOfWeekType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final DayOfWeekType FRI = new DayOfWeekType("FRI");
    public static final DayOfWeekType MON = new DayOfWeekType("MON");
    public static final DayOfWeekType SAT = new DayOfWeekType("SAT");
    public static final DayOfWeekType SUN = new DayOfWeekType("SUN");
    public static final DayOfWeekType THU = new DayOfWeekType("THU");
    public static final DayOfWeekType TUE = new DayOfWeekType("TUE");
    public static final DayOfWeekType WED = new DayOfWeekType("WED");

    public String getValue() { return value; }
    public String toString() { return value; }
}
