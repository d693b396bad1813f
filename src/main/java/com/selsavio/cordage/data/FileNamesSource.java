/*
 * Supplies the names of the files an order file importer should process, given that importer.
 */
package com.selsavio.cordage.data;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface FileNamesSource {
    @NotNull
    List<String> getFileNames(@NotNull OrderFileImporter orderFileImporter);
}
