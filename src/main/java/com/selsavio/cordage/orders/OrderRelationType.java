/*
 * Kinds of link between orders, each carrying a child-side label and a parent-side label.
 * OrderRelation persists each kind by its ordinal, so constant order matters.
 */
package com.selsavio.cordage.orders;

public enum OrderRelationType {
    CHILD("Child", "Parent"),
    RETURN("Return", "Return of"),
    SPLIT("Split Order", "Split From"),
    COMBINE("Combined Order Part", "Combined To");


    String childrenName;
    String parentName;

    OrderRelationType(String childrenName, String parentName)
    {
        this.childrenName = childrenName;
        this.parentName = parentName;
    }

    public String getChildrenName() { return childrenName; }
    public String getParentName() { return parentName; }
};
