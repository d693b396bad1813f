package com.selsavio.cordage.pitneybowes.response;

import com.selsavio.cordage.pitneybowes.model.Document;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Result of creating a manifest: its id, its tracking number and the documents generated for it.
 */
public class CreateManifestResponse {
  //sample json
  // {
  //     "manifestId": "44595f60-399d-47e0-8181-990336f3063a",
  //     "manifestTrackingNumber": "M131644378",
  //     "Documents": [
  //         {
  //             "docUrl": "thermal/document_1-25_44595f60-399d-47e0-8181-990336f3063a.pdf",
  //             "fileName": "document_1-25_44595f60-399d-47e0-8181-990336f3063a.pdf",
  //             "fileType": "pdf",
  //             "itemIds": "",
  //             "type": "manifest",
  //             "extensions": [
  //                 {
  //                     "extensionName": "thermalJson",
  //                     "attributes": [
  //                         {
  //                             "attributeKey": "thermalJsonDataUrl",
  //                             "attributeValue": "thermal/document_data_44595f60-399d-47e0-8181-990336f3063a.json"
  //                         }
  //                     ]
  //                 }
  //             ]
  //         }
  //     ]
  // }

  @Nullable
  public String manifestId;
  @Nullable
  public String manifestTrackingNumber;
  /**
   * The capital D mirrors the "Documents" key in the sample JSON, so a mapper working by field
   * name needs this spelling.
   */
  @Nullable
  public ArrayList<Document> Documents;

}
