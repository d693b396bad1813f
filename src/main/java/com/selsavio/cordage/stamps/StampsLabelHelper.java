package com.selsavio.cordage.stamps;

import com.selsavio.cordage.util.CoreImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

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
     * @return the CN22 label of a Stamps.com download (its part at (0, 242), 1550x934), turned a quarter onto a 4x6
     * monochrome PNG at 300 dpi
     */
    @NotNull
    public byte[] prepareCustomsFormCN22Image(@NotNull byte[] label) throws StampsException {
        BufferedImage image = new BufferedImage(1200, 1800, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.rotate(Math.PI / 2);
        g.drawImage(StampsShipModule.readPng(label).getSubimage(0, 242, 1550, 934), 125, -1036, null);
        return CoreImageUtil.encodeCompactMonochromePng(image);
    }
}
