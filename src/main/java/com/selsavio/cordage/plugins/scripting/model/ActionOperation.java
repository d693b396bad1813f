/*
 * Defines each concrete rule operation as a constant. Each constant carries its display label, the
 * node-type key that stores it in rule JSON and the action group it belongs to, and applies itself
 * to one order, box or item through executeWithObject. Rule nodes store the key; getByNodeType
 * turns it back into a constant, and isOrderAction, isBoxAction and isItemAction sort keys by
 * target kind. Constants read their settings from the parameters map under fixed names such as
 * "property", "value", "folder" and "destination".
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.model.OrderPeerInterface;
import com.selsavio.cordage.model.OrderPeerProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.orders.scripting.ScriptingProperty;
import com.selsavio.orders.scripting.box.ScriptingBoxProperty;
import com.selsavio.orders.scripting.item.ScriptingItemProperty;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a particular operation within a class of actions.
 */
public enum ActionOperation {

    UPDATE("Set", "action-set-order-property", AutomationAction.CHANGE_ORDERS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            // Passes the raw "value" entry and the "property" name to
            // ScriptingProperty.setValueForKey, so resolving the property by name happens there
            // rather than here.
            ScriptingProperty.setValueForKey(object, parameters.get("value"), (String)parameters.get("property"));
        }
    },

    MOVE_TO("Move to", "action-move-order-to", AutomationAction.CHANGE_ORDERS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            String folder = (String)parameters.get("folder");
            Order order = (Order)object;
            OrderPeerInterface orderPeer = OrderPeerProvider.getInstance().getOrderPeer();
            // Only these three folder names have an effect; any other value, including null,
            // leaves the order unchanged. The literal is the receiver of equals, so a null folder
            // does not throw.
            if ("My Orders".equals(folder)) {
                orderPeer.lockSoft(order);
            } else if ("Archived".equals(folder)) {
                orderPeer.archive(order);
            } else if ("On Hold".equals(folder)) {
                orderPeer.putOnHold(order);
            }
        }
    },

    SHIP("Ship it", "action-ship-order", AutomationAction.CHANGE_ORDERS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            // Passes the order's numeric id with true to CoreShipHandler.setToShip; the object
            // must be an Order or the cast throws ClassCastException.
            CoreShipHandler.setToShip(((Order)object).getTrueIdLong(), true);
        }
    },

    ADD_BOX("Add Box", "action-order-add-box", AutomationAction.CHANGE_ORDERS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            ((Order)object).addBox();
        }
    },

    BOX_UPDATE("Set", "action-set-box-property", AutomationAction.CHANGE_BOXES) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            String propertyName = (String) parameters.get("property");
            ScriptingProperty p = ScriptingBoxProperty.findByName(propertyName);
            // Guava's checkNotNull throws a NullPointerException with the formatted message, e.g.
            // "No box property with name 'weight' found!", so an unknown property stops the
            // operation before any value is written.
            Preconditions.checkNotNull(p, "No box property with name '%s' found!", propertyName);
            p.setValue(object, parameters.get("value"));
        }
    },

    BOX_UPDATE_FROM_BOX_PROPERTY("Set", "action-set-box-property-from-box-property", AutomationAction.CHANGE_BOXES) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            // Here "value" names a second box property rather than holding a literal; that
            // property's current value on the same box is copied into the "property" property, and
            // both names are checked before anything is written.
            String destinationPropertyName = (String) parameters.get("property");
            ScriptingProperty destinationProperty = ScriptingBoxProperty.findByName(destinationPropertyName);
            Preconditions.checkNotNull(destinationProperty, "No box property with name '%s' found!", destinationPropertyName);
            String valuePropertyName = (String) parameters.get("value");
            ScriptingProperty valueProperty = ScriptingBoxProperty.findByName(valuePropertyName);
            Preconditions.checkNotNull(valueProperty, "No box property with name '%s' found!", valuePropertyName);
            destinationProperty.setValue(object, valueProperty.getValue(object));
        }
    },

    BOX_UPDATE_FROM_ORDER_PROPERTY("Set", "action-set-box-property-from-order-property", AutomationAction.CHANGE_BOXES) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            String destinationPropertyName = (String) parameters.get("property");
            ScriptingProperty destinationProperty = ScriptingBoxProperty.findByName(destinationPropertyName);
            Preconditions.checkNotNull(destinationProperty, "No box property with name '%s' found!", destinationPropertyName);
            String valuePropertyName = (String) parameters.get("value");
            // The source is looked up among order properties, not box properties, and read from
            // the box's owning order, so the object must be an OrderBox.
            ScriptingProperty valueProperty = ScriptingProperty.findByName(valuePropertyName);
            Preconditions.checkNotNull(valueProperty, "No order property with name '%s' found!", valuePropertyName);
            destinationProperty.setValue(object, valueProperty.getValue(((OrderBox)object).getOrder()));
        }
    },

    ITEM_UPDATE("Set", "action-set-item-property", AutomationAction.CHANGE_ITEMS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            String propertyName = (String) parameters.get("property");
            ScriptingProperty p = ScriptingItemProperty.findByName(propertyName);
            Preconditions.checkNotNull(p, "No item property with name '%s' found!", propertyName);
            p.setValue(object, parameters.get("value"));
        }
    },
    
    MOVE_ITEM_TO("Move to", "action-move-item-to", AutomationAction.CHANGE_ITEMS) {
        @Override
        public void executeWithObject(Object object, Map<String, Object> parameters) {
            OrderBox box = ((OrderItem)object).getBox();
            Order order = box.getOrder();
            String destination = (String) parameters.get("destination");
            OrderBox targetBox;
            // "a new box" creates a box with addBox and moves the item there; "the first box" uses
            // index 0 and "the last box" uses length - 1 of getBoxes(), e.g. index 2 with three
            // boxes. Any other value, including null, throws IllegalArgumentException before the
            // item moves.
            if ("a new box".equals(destination)) {
                targetBox = order.addBox();
            } else if ("the first box".equals(destination)) {
                targetBox = order.getBoxes()[0];
            }else if ("the last box".equals(destination)) {
                targetBox = order.getBoxes()[order.getBoxes().length - 1];
            }else {
                throw new IllegalArgumentException("Unsupported move item destination.");
            }
            ((OrderItem)object).moveToBox(targetBox);
        }
    };

    /**
     * True for exactly the four node types whose parent action is CHANGE_ORDERS. The lists in
     * these three helpers have to be kept in step with the constants when an operation is added.
     */
    public static boolean isOrderAction(@NotNull String nodeType) {
        return nodeType.equals(UPDATE.getNodeType()) || nodeType.equals(MOVE_TO.getNodeType()) || nodeType.equals(SHIP.getNodeType()) || nodeType.equals(ADD_BOX.getNodeType());
    }

    public static boolean isBoxAction(@NotNull String nodeType) {
        return nodeType.equals(BOX_UPDATE.getNodeType()) || nodeType.equals(BOX_UPDATE_FROM_BOX_PROPERTY.getNodeType()) || nodeType.equals(BOX_UPDATE_FROM_ORDER_PROPERTY.getNodeType());
    }

    public static boolean isItemAction(@NotNull String nodeType) {
        return nodeType.equals(ITEM_UPDATE.getNodeType()) || nodeType.equals(MOVE_ITEM_TO.getNodeType());
    }

    /**
     * Several constants share a label (four use "Set"), so it serves only for display and is never
     * used for lookup.
     */
    @NotNull
    private String description;

    /**
     * Written as "node" in rule JSON. Every constant has a distinct value, which getByNodeType
     * depends on to return a single match.
     */
    @NotNull
    private String nodeType;

    @NotNull
    private AutomationAction parentAction;

    ActionOperation(@NotNull String description, @NotNull String nodeType, @NotNull AutomationAction parentAction) {
        this.description = description;
        this.nodeType = nodeType;
        this.parentAction = parentAction;
    }

    /**
     * Scans all constants in order; an unknown key yields null rather than an exception, so
     * callers have to handle a missing operation.
     */
    @Nullable
    public static ActionOperation getByNodeType(@NotNull String nodeType) {
        for (ActionOperation operation : ActionOperation.values()) {
            if (operation.getNodeType().equals(nodeType)) {
                return operation;
            }
        }
        return null;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getNodeType() {
        return this.nodeType;
    }

    @NotNull
    public AutomationAction getParentAction() {
        return parentAction;
    }

    /**
     * Applies the operation to one target whose runtime type must fit the parent action, because
     * several constants cast it without a check. SHIP and ADD_BOX ignore parameters.
     */
    public abstract void executeWithObject(Object object, Map<String, Object> parameters);
}
