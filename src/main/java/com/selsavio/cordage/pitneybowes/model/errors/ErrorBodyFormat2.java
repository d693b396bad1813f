/*
 * Holds an error body whose errors array lists items with code, description and user message.
 */
package com.selsavio.cordage.pitneybowes.model.errors;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/** json sample
 *   {
 *   "errors":[
 {
 "errorCode":"",
 "errorDescription":"",
 "userMessage":""
 }
 ]
 }
 *
 */
public class ErrorBodyFormat2 {
  @Nullable
  public ArrayList<ErrorBodyFormat2Item> errors;
}
