/*
 * Ties each label file format to the LabelContentType it is delivered as and to the label sizes it
 * allows. PDF is delivered as a URL, while PNG and ZPL2 come as BASE64. ZPL2 allows only the 4x6
 * size, and PDF and PNG allow both sizes. Both fields are fixed at construction.
 */
package com.selsavio.cordage.pitneybowes.types;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public enum LabelFileFormat {

    PDF(LabelContentType.URL, ImmutableList.of(LabelSizeType.DOC_8x11, LabelSizeType.DOC_4x6)),
    PNG(LabelContentType.BASE64, ImmutableList.of(LabelSizeType.DOC_8x11, LabelSizeType.DOC_4x6)),
    ZPL2(LabelContentType.BASE64, ImmutableList.of(LabelSizeType.DOC_4x6));

    @NotNull private final LabelContentType contentType;
    @NotNull private final ImmutableList<LabelSizeType> sizeTypes;

    LabelFileFormat(@NotNull LabelContentType contentType, @NotNull ImmutableList<LabelSizeType> sizeTypes) {
        this.contentType = contentType;
        this.sizeTypes = sizeTypes;
    }

    @NotNull
    public LabelContentType getContentType() {
        return contentType;
    }

    @NotNull
    public ImmutableList<LabelSizeType> getSizeTypes() {
        return sizeTypes;
    }
}
