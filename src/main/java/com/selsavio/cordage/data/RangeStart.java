/*
 * Exposes a single integer range start, which OrderImporterSource requires.
 */
package com.selsavio.cordage.data;

public interface RangeStart {
  int getRangeStart();
}
