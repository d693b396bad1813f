package com.selsavio.cordage.pitneybowes.model.errors;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of the errors array in ErrorBodyFormat2; any of its fields may be null.
 */
public class ErrorBodyFormat2Item {
  //[
  // {
  // "errorCode":"validTo does not meet 'future date' requirement!",
  // "errorDescription":"Signature verification failed due to validTo not meeting 'future date' requirement",
  // "userMessage":"Token is not valid at this moment."
  // }
  // ]

  @Nullable public String errorCode;
  @Nullable public String errorDescription;
  @Nullable public String userMessage;
}
