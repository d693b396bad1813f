/*
 * Declares box properties that the predicate editor shows as read-only rows chosen from a list:
 * container, delivery confirmation type, insurance type and COD acceptable payment. Each one still
 * has a setter that maps a chosen name or description back to a stored value, and a getter that
 * renders the current value as text. allAvailableValuesForReadyOnlyStringProperty supplies the
 * list of choices for each constant. addRowTemplateToPredicateEditor registers every instance as a
 * read-only row.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.model.ContainerBufferProvider;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.scripting.PredicateEditorReadOnlyProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadOnlyBoxProperty extends PredicateEditorReadOnlyProperty {

    @NotNull
    public static ScriptingProperty CONTAINER = new ReadOnlyBoxProperty(
            /* name: */ "CONTAINER",
            /* desc: */ "Container",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                // A non-null name is looked up in the container buffer, and an unknown name leaves
                // the box unchanged. A null value takes the else branch and writes DBLong.of() as
                // the container ID without any lookup.
                if (value != null) {
                    Container container = ContainerBufferProvider.getInstance().getContainerBuffer().getContainerByName(value);
                    if (container != null)
                        box.setContainer(container);
                }
                else
                    box.setContainerID(DBLong.of());
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                // Falls back to the literal "<not set>" when no container is found, so this getter
                // never returns null.
                Container container = CoreOrderBoxService.getContainer(box);
                if(container != null)
                    return container.getName().toString();
                else
                    return "<not set>";
            }});

    @NotNull
    public static ScriptingProperty DELIVERY_CONFIRMATION_TYPE  = new ReadOnlyBoxProperty(
            /* name: */ "DELIVERY_CONFIRMATION_TYPE",
            /* desc: */ "Delivery Confirmation Type",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                if (value != null) {
                    // Converts the description text back to a type with getByDesc. An unrecognised
                    // description, or a null value, leaves the existing confirmation type in
                    // place.
                    DeliveryConfirmationType type = DeliveryConfirmationType.getByDesc(value);
                    if (type != null)
                        box.getOptions().setConfirmationType(type);
                }
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return box.getOptions().getConfirmationType().desc;
            }});

    @NotNull
    public static ScriptingProperty INSURANCE_TYPE  = new ReadOnlyBoxProperty(
            /* name: */ "INSURANCE_TYPE",
            /* desc: */ "Insurance Type",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                if (value != null)
                    box.setInsuranceType(DBString.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                // Reads the effective insurance type through the service, while the setter writes
                // the box's own insurance type field.
                return CoreOrderBoxService.getEffectiveInsuranceType(box).toString();
            }});

    @NotNull
    public static ScriptingProperty COD_ACCEPTABLE_PAYMENT = new ReadOnlyBoxProperty(
            /* name: */ "COD_ACCEPTABLE_PAYMENT",
            /* desc: */ "COD Type",
            /* setter: */ new OrderBoxSetter<String>() {public void setValue(@NotNull OrderBox box, @Nullable String value) {
                if (value != null) {
                    // Follows the same pattern as the confirmation type: an unknown description or
                    // a null value leaves the current payment type unchanged.
                    OrderBoxShipOptions.CodAcceptablePayment type = OrderBoxShipOptions.CodAcceptablePayment.getByDesc(value);
                    if (type != null)
                        box.getOptions().setCodAcceptablePayment(type);
                }
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return box.getOptions().getCodAcceptablePayment().toString();
            }});

    <R, T> ReadOnlyBoxProperty(@NotNull String name, @NotNull String description,
                               @NotNull OrderBoxSetter<R> propertySetter, @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    @NotNull
    public static List<String> allAvailableValuesForReadyOnlyStringProperty(@NotNull ScriptingProperty property) {
        // Selects the list of choices by reference equality against the four constants. Any other
        // property, including a different instance with the same name, reaches the
        // UnsupportedOperationException below, whose message includes its name.
        if (property == CONTAINER)
            return ContainerBufferProvider.getInstance().getContainerBuffer().getAllNames();
        else if (property == COD_ACCEPTABLE_PAYMENT)
            return OrderBoxShipOptions.CodAcceptablePayment.getNames();
        else if (property == DELIVERY_CONFIRMATION_TYPE)
            return DeliveryConfirmationType.getDescList();
        else if (property == INSURANCE_TYPE) {
            // Insurance types are gathered across every available ship system, keeping first-seen
            // order and dropping duplicates. For example, modules returning [A, B] and [B, C] give
            // [A, B, C].
            String[] shipVias = CoreShipHandler.getAvailableShipSystems();
            List<String> typesList = new ArrayList<>();
            for (String shipViaItem : shipVias) {
                ShippingModule res = CoreShipHandler.getPrimaryShippingModuleFor(DBString.of(shipViaItem));
                // Passes null as the argument, so each module's list is requested without
                // narrowing it to a particular box.
                String[] insuranceTypes = res.getInsuranceTypes(null);
                List<String> strings = new ArrayList<>(Arrays.asList(insuranceTypes));
                for(String value : strings) {
                    if(!typesList.contains(value)) {
                        typesList.add(value);
                    }
                }
            }
            return typesList;
        }
        throw new UnsupportedOperationException(String.format("Available value getter not implemented for '%s'", property.name()));
    }

    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                CONTAINER,
                COD_ACCEPTABLE_PAYMENT,
                DELIVERY_CONFIRMATION_TYPE,
                INSURANCE_TYPE
        );
    }

    /**
     * Makes every instance of this class add itself as a read-only row template, whatever its
     * setter can do.
     */
    @Override
    public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
        builder.addReadOnlyRowTemplate(this);
    }

}
