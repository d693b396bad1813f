package com.selsavio.cordage.pitneybowes.types;

/**
 * Print dialog options.
 */
public enum PrintDialogOption {
    /**
     * Whether the print dialog is embedded or left out.
     */
    NO_PRINT_DIALOG,
    EMBED_PRINT_DIALOG
}
