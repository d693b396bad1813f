/*
 * Holds the process-wide item data list in a static field that setItemDataList can replace, next
 * to a lazily created provider instance; since the list is static, a replacement reaches every
 * caller.
 */
package com.selsavio.cordage.data;

import org.jetbrains.annotations.NotNull;

public class ItemDataListProvider {

    @NotNull protected static ItemDataListProvider instance;
    /**
     * Starts as a new CoreItemDataList, not the CoreItemDataList singleton, until setItemDataList
     * replaces it.
     */
    @NotNull protected static CoreItemDataList itemDataList = new CoreItemDataList();

    @NotNull
    public synchronized static ItemDataListProvider getInstance() {
        if (instance == null) {
            instance = new ItemDataListProvider();
        }
        return instance;
    }

    @NotNull
    public static CoreItemDataList getItemDataList() {
        return itemDataList;
    }

    @NotNull
    public static void setItemDataList(@NotNull CoreItemDataList itemDataList) {
        ItemDataListProvider.itemDataList = itemDataList;
    }

}
