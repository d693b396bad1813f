package com.selsavio.cordage.data;

/**
 * Defines generic interface to Order Importer source.
 * Methods in this interface hide source specific implementations of getting
 * required data from the source.
 */
public interface OrderImporterSource extends FileNamesSource, RangeStart {
}
