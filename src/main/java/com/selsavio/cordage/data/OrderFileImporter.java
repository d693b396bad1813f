/*
 * Lets a file-based importer start only once it holds a non-empty first file name. startImport
 * runs the base reset first and keeps a name already given through setFilename. Otherwise, only
 * for a manual start with a source, it asks the source for the names.
 */
package com.selsavio.cordage.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class OrderFileImporter extends OrderImporter {
  private static Logger log = Logger.getLogger(OrderFileImporter.class);
  @Nullable
  private List<String> fileNames = null;

  public String[][] getManualFileFilter() {
    // Two parallel rows: row 0 holds the labels and row 1 the matching patterns, index for index.
    return new String[][]{{"CSV Files (*.csv)", "XML Files (*.xml)", "All Files (*.*)"}, {"*.csv", "*.xml", "*.*"}};
  }

  @Override
  public boolean startImport(boolean automatic) {
    return startImport(null, automatic);
  }

  @Override
  public boolean startImport(@Nullable OrderImporterSource orderImporterSource, boolean automatic) {
    boolean r = super.startImport(orderImporterSource,automatic);
    if (!r) { return false; }
    if (isFirstFilenameSet()) { return true; }
    if (automatic) { return false; }
    if (orderImporterSource==null)  {
      return false;
    }
    fileNames = orderImporterSource.getFileNames(this);
    return isFirstFilenameSet();
  }

  public void setFilename(String filename) {
    fileNames = Arrays.asList(filename);
  }

  protected List<String> getFileNames() {
    // Call isFirstFilenameSet first, since Collections.unmodifiableList throws
    // NullPointerException when no names were ever set.
    return Collections.unmodifiableList(fileNames);
  }

  protected boolean isFirstFilenameSet() {
    return (fileNames != null) && !fileNames.isEmpty() &&
        fileNames.get(0) != null && !fileNames.get(0).isEmpty();
  }

}
