package com.selsavio.cordage.pitneybowes.model.errors;

import org.jetbrains.annotations.Nullable;

// classes for errors response
public class ErrorBodyFormat1 {
  //sample json
  // {
  //     "errorCode": "MissingHeader",
  //     "message": "Header 'Accept' is not present in this request.",
  //     "parameter": "Accept",
  //     "additionalInfo": null,
  //     "moreInfo": null
  // }

  @Nullable public String errorCode;
  /**
   * Every field may be null; the sample shows additionalInfo and moreInfo arriving as JSON null.
   */
  @Nullable public String message;
  @Nullable public String parameter;
  @Nullable public String additionalInfo;
  @Nullable public String moreInfo;
}
