/*
 * Builds HTML anchors that lead the inspector to one field of an order or a related object. A link
 * is filled from a field description through chained setters that record the field's nature,
 * display name and parent-section path. inspectorLinkTail turns these into a path and adds a
 * Shipping/ prefix for order and box fields outside the address sections. getPath hands that tail,
 * together with the base object, to the current link handler.
 */
package com.selsavio.cordage.data;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.InspectorUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.orders.OrderFieldDescriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InspectorLink {

    private String name;
    private Object baseObject;
    private Object targetObject;
    private String nature;
    /**
     * Starts empty, so a field with no parent sections gets a tail without a leading section or
     * slash.
     */
    private String subPath = "";

    public String getSubPath() {
        return subPath;
    }

    @NotNull
    public InspectorLink setSubPath(String subPath) {
        this.subPath = subPath;
        return this;
    }

    public String getName() {
        return name;
    }

    @NotNull
    public InspectorLink setName(String name) {
        this.name = name;
        return this;
    }

    @NotNull
    public InspectorLink setBaseObject(Object baseObject) {
        this.baseObject = baseObject;
        return this;
    }

    public Object getBaseObject() {
        return baseObject;
    }

    public Object getTargetObject() {
        return targetObject;
    }

    @NotNull
    public InspectorLink setTargetObject(Object targetObject) {
        this.targetObject = targetObject;
        return this;
    }

    @NotNull
    public String getPath() {
        return LinkHandlerProvider.getInstance().getLinkHandler().getLink(getBaseObject(), inspectorLinkTail());
    }

    @NotNull
    public InspectorLink setFromFieldDescription(
            @NotNull FieldDescription fd,
            Object baseObject,
            Object targetObject)
    {
        setNature(InspectorUtil.getNature(fd, targetObject));
        setBaseObject(baseObject);
        setTargetObject(targetObject);
        setName(fd.getDisplayName());
        setSubPath(sectionPath(fd));
        return this;
    }

    @NotNull
    public String inspectorLinkTail() {
        String sectionPath = getSubPath();
        String nature = getNature();
        String objectPropertyPath;
        // A known nature is used in place of the display name; a field named Weight with no nature
        // gives name:Weight.
        if (nature != null) {
            objectPropertyPath = "nature:" + nature;
        } else {
            objectPropertyPath = "name:" + getName();
        }
        // For example, sub path Contents/Items and name Price on an Order base give
        // Shipping/Contents/Items/name:Price, while an empty sub path gives Shipping/name:Price.
        String objectFullPath = (sectionPath.length() > 0) ? sectionPath + "/" + objectPropertyPath : objectPropertyPath;
        String path = ((isInShippingSection()) ? "Shipping/" : "") + objectFullPath;
        return path;
    }

    /**
     * Display names of the three address field descriptions; a link whose sub path or name equals
     * one of these never gets the Shipping prefix.
     */
    private static final List<String> notInShipping = ImmutableList.of(
            OrderFieldDescriptions.shippingAddressFieldDescription.getDisplayName(), 
            OrderFieldDescriptions.fromAddressFieldDescription.getDisplayName(), 
            OrderFieldDescriptions.billingAddressFieldDescription.getDisplayName());

    private boolean isInShippingSection() {
        // Decides by the base object, not the target, and applies the rules in order so that the
        // later exclusions override a match on Order or OrderBox.
        Object targetObject = getBaseObject();
        boolean inShippingSection = false;
        if (targetObject instanceof Order || targetObject instanceof OrderBox) {
            inShippingSection = true;
        }
        // special case for the box weight
        if ("OrderBox.weight".equals(nature)) {
            inShippingSection = false;
        }
        if (notInShipping.contains(getSubPath()) ||
                notInShipping.contains(getName())) {
            inShippingSection = false;
        }
        return inShippingSection;
    }

    /**
     * Walks from the immediate parent up to the root and then reverses, so a field under Items
     * inside Contents gives Contents/Items.
     */
    private String sectionPath(@NotNull FieldDescription fd) {
        ArrayList<String> parentSections = new ArrayList<>();
        FieldDescription parent = fd.getParent();
        while (parent != null) {
            parentSections.add(parent.getDisplayName());
            parent = parent.getParent();
        }
        Collections.reverse(parentSections);
        return CoreUtil.join(parentSections, "/");
    }

    @NotNull
    public InspectorLink setNature(String nature) {
        this.nature = nature;
        return this;
    }

    public String getNature() {
        return nature;
    }

    public String getHtml() {
        // The href comes from getPath and the link text is the display name.
        return String.format("<a href=\"%s\">%s</a>", getPath(), getName());
    }

    @NotNull
    private static <T, V> InspectorLink create(FieldDescription<T, V> fieldDescription, @NotNull Object targetObject)
    {
        return create(fieldDescription, targetObject, targetObject);
    }

    @NotNull
    public static <T, V> InspectorLink create(
            FieldDescription<T, V> fieldDescription,
            Object baseObject,
            @NotNull Object targetObject
    ) {
        return new InspectorLink().setFromFieldDescription(fieldDescription, baseObject, targetObject);
    }

    public static <T, V> String createHtml(FieldDescription<T, V> fieldDescription, @NotNull Object object) {
        return create(fieldDescription, object).getHtml();
    }

}
