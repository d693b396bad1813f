package com.selsavio.cordage.pitneybowes.types;

/**
 * The label content type can only be URL or BASE64. If you use ZPL2, then
 * you should select BASE64.
 */
public enum LabelContentType {
    /**
     * LabelFileFormat pairs PDF with URL, and PNG and ZPL2 with BASE64.
     */
    URL,
    BASE64
}
