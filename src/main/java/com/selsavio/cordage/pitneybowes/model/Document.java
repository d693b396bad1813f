/*
 * Describes one generated document: its type, size, file format, content type and print-dialog
 * option, all marked non-null, with content held as one string or as a list of pages.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.DocumentType;
import com.selsavio.cordage.pitneybowes.types.LabelContentType;
import com.selsavio.cordage.pitneybowes.types.LabelFileFormat;
import com.selsavio.cordage.pitneybowes.types.LabelSizeType;
import com.selsavio.cordage.pitneybowes.types.PrintDialogOption;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Document {

    @NotNull public DocumentType type;
    @NotNull public LabelSizeType size;
    @NotNull public LabelFileFormat fileFormat;
    @NotNull public LabelContentType contentType;
    @NotNull public PrintDialogOption printDialogOption;
    public String contents;
    @Nullable public ArrayList<Page> pages;
    /**
     * Customs data reuse the CustomsInfo and CustomsItem types that Customs also holds for the
     * shipment.
     */
    @Nullable public CustomsInfo customsInfo;
    @Nullable public ArrayList<CustomsItem> customsItems;

}
