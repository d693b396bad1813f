package com.selsavio.cordage.endicia.ws;

/**
 * Carries a SCAN form result: its image as Base64 text and its form identifier.
 */
public class EndiciaScanFormResponse {
    public final String base64Image;
    public final String formId;

    public EndiciaScanFormResponse(String base64Image, String formId) {
        this.base64Image = base64Image;
        this.formId = formId;
    }
}
