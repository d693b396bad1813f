/*
 * Label sizes; Gson writes and reads them with an uppercase X, as DOC_8X11 and DOC_4X6.
 */
package com.selsavio.cordage.pitneybowes.types;

import com.google.gson.annotations.SerializedName;

/**
 * The label size type.
 */
public enum LabelSizeType {
    @SerializedName("DOC_8X11")
    DOC_8x11,
    @SerializedName("DOC_4X6")
    DOC_4x6
}
