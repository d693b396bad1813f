/*
 * Groups notification name constants for order events: load, save, change, delete, void, ship,
 * rate changes, preference effects and new orders per namespace. Each value is exactly the same
 * string as its constant's name, so a name seen at runtime maps straight back to its field.
 * Senders and listeners only have to agree on these strings, and the class holds no other state or
 * behaviour.
 */
package com.selsavio.cordage.orders;

public class OrderNotifications {

    public static final String OrderDidLoadNotification = "OrderDidLoadNotification";
    public static final String OrderDidSaveNotification = "OrderDidSaveNotification";
    public static final String OrderDidChangeNotification = "OrderDidChangeNotification";
    public static final String UnsavedOrderDidChangeNotification = "UnsavedOrderDidChangeNotification";
    public static final String OrderDidDeleteNotification = "OrderDidDeleteNotification";
    public static final String OrderWillVoidNotification = "OrderWillVoidNotification";
    public static final String OrderWillShipNotification = "OrderWillShipNotification";
    public static final String OrderDidShipNotification = "OrderDidShipNotification";
    public static final String OrderRatesDidChangeNotification = "OrderRatesDidChangeNotification";
    public static final String PreferenceChangeDidAffectOrder = "PreferenceChangeDidAffectOrder";

    /**
     * These three names are separate constants for the shadow, any and default namespaces, so a
     * listener chooses which scope to watch by the name it subscribes to.
     */
    public static final String NewOrdersInShadowNamespaceNotification = "NewOrdersInShadowNamespaceNotification";
    public static final String NewOrdersInAnyNamespaceNotification = "NewOrdersInAnyNamespaceNotification";
    public static final String NewOrdersInDefaultNamespaceNotification = "NewOrdersInDefaultNamespaceNotification";
}
