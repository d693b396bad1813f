package com.selsavio.cordage.stamps;

import com.selsavio.cordage.util.CoreImageUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Label image helpers of the Stamps.com module.
 */
public class StampsLabelHelper {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /**
     * @return whether the bytes start with the PNG signature (else the download is a PDF document)
     */
    public static boolean isPng(@NotNull byte[] data) {
        if (data.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the CN22 label of a Stamps.com download, cropped and turned into a 4x6 monochrome PNG
     */
    @NotNull
    public byte[] prepareCustomsFormCN22Image(@NotNull byte[] label) throws StampsException {
        return CoreImageUtil.encodeCompactMonochromePng(StampsShipModule.cropAndRotateCN22(StampsShipModule.readPng(label)));
    }
}
