/*
 * Lists outcomes of settings and orders uploads, each keyed by a task name and a status code, with
 * a user message and an error flag. Negative and zero codes stand for outcomes that are not HTTP
 * statuses. Callers map a task and code to a constant through getByTaskAndHttpStatus and then read
 * isError and getMessage.
 */
package com.selsavio.cordage.readycloud;

import org.jetbrains.annotations.Nullable;

public enum  ReadyCloudRequestResult {
    NO_RESULT                               ("", 0, null, false),

    SETTINGS_UPLOAD_OK                      ("ReadyCloud Settings Upload", 200, null, false),
    SETTINGS_UPLOAD_NO_CONNECTION           ("ReadyCloud Settings Upload", -2, "Failed to upload settings file. Connection failed.", true),
    SETTINGS_UPLOAD_CANCELED                ("ReadyCloud Settings Upload", -1, null, false),
    SETTINGS_UPLOAD_UNKNOWN_ERROR           ("ReadyCloud Settings Upload", 0, "Failed to upload settings file.", true),
    SETTINGS_UPLOAD_SC_NOT_MODIFIED         ("ReadyCloud Settings Upload", 304, null, false),
    SETTINGS_UPLOAD_SC_CREATED              ("ReadyCloud Settings Upload", 201, null, false),

    ORDERS_UPLOAD_OK                        ("ReadyCloud Orders Upload", 200, null, false),
    ORDERS_UPLOAD_PARTLY_UPLOADED_STORAGE_LIMIT     ("ReadyCloud Orders Upload", -1, "Orders are partly uploaded because storage limit reached.", true),
    ORDERS_UPLOAD_NOT_UPLOADED_STORAGE_LIMIT        ("ReadyCloud Orders Upload", -2, "Orders are not uploaded because storage limit reached.", true),
    ORDERS_UPLOAD_PARTLY_UPLOADED_OTHER_ERROR       ("ReadyCloud Orders Upload", -3, "Orders are partly uploaded.", true),
    ORDERS_UPLOAD_NOT_UPLOADED_OTHER_ERROR          ("ReadyCloud Orders Upload", -4, "One or more orders failed to upload.", true),
    ORDERS_UPLOAD_CANCELED                          ("ReadyCloud Orders Upload", -1, null, false),

    ORDERS_UPLOAD_NO_CONNECTION             ("ReadyCloud Orders Upload", -2, "Failed to upload orders. Connection failed.", true),
    ORDERS_UPLOAD_ENTITY_TOO_LARGE                  ("ReadyCloud Orders Upload", 413, "Failed to upload orders. Request Entity Too Large.", true),
    ORDERS_UPLOAD_UNKNOWN_ERROR             ("ReadyCloud Orders Upload", 0, "One or more orders failed to upload.", true),
    ORDERS_UPLOAD_SC_CREATED                ("ReadyCloud Orders Upload", 201, null, false),
    ORDERS_UPLOAD_SC_PAYMENT_REQUIRED       ("ReadyCloud Orders Upload", 402, "ReadyCloud account is full.\nOrders cannot be backed up.", true);


    private String taskName;
    private int httpStatusCode;
    private String message;
    private boolean error;

    ReadyCloudRequestResult(String taskName, int httpStatusCode, String message, boolean error) {
        this.taskName = taskName;
        this.httpStatusCode = httpStatusCode;
        this.message = message;
        this.error = error;
    }

    /**
     * Changes the message on the shared constant, so every later user of that constant sees the
     * new text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the first match in declaration order, so codes used twice for one task resolve to
     * the earlier constant: orders with -1 give ORDERS_UPLOAD_PARTLY_UPLOADED_STORAGE_LIMIT, not
     * ORDERS_UPLOAD_CANCELED, and -2 gives ORDERS_UPLOAD_NOT_UPLOADED_STORAGE_LIMIT, not
     * ORDERS_UPLOAD_NO_CONNECTION.
     */
    @Nullable
    public static ReadyCloudRequestResult getByTaskAndHttpStatus(String taskName, int httpStatusCode) {
        for (ReadyCloudRequestResult result : values()) {
            if (result.taskName.equals(taskName) && result.httpStatusCode == httpStatusCode)
                return result;
        }

        return null;
    }

    /**
     * Same lookup, but returns def instead of null when no constant matches; def itself may be
     * null.
     */
    @Nullable
    public static ReadyCloudRequestResult getByTaskAndHttpStatus(String taskName, int httpStatusCode, ReadyCloudRequestResult def) {
        ReadyCloudRequestResult res = getByTaskAndHttpStatus(taskName, httpStatusCode);
        if (res == null)
            return def;

        return res;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
