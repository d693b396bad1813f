/*
 * Stands in for ObjectPlanet's PngEncoder (com.objectplanet.image.PngEncoder),
 * which no registry serves. This is a replacement written from the project's
 * caller (CoreImageUtil) and holds only the members it uses. It draws the image
 * into a BufferedImage of the requested PNG colour type and writes it with
 * ImageIO.
 */
package com.objectplanet.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class PngEncoder {

    private final int colorType;
    private final int compression;

    /**
     * @param colorType PNG colour type: 0 grey, 2 RGB, 3 indexed, 4 grey with
     *                  alpha, 6 RGB with alpha
     * @param compression deflate level, 0 (none) to 9 (best)
     */
    public PngEncoder(int colorType, int compression) {
        this.colorType = colorType;
        this.compression = compression;
    }

    public void encode(Image image, OutputStream out) throws IOException {
        BufferedImage im = toImageType(image, getImageType());
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1f - Math.max(0, Math.min(9, compression)) / 9f);
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(im, null, null), param);
        } finally {
            writer.dispose();
            ios.close();
        }
    }

    private int getImageType() {
        switch (colorType) {
            case 0: return BufferedImage.TYPE_BYTE_GRAY;
            case 3: return BufferedImage.TYPE_BYTE_INDEXED;
            case 4:
            case 6: return BufferedImage.TYPE_INT_ARGB;
            default: return BufferedImage.TYPE_INT_RGB;
        }
    }

    private static BufferedImage toImageType(Image image, int type) {
        if (image instanceof BufferedImage && ((BufferedImage) image).getType() == type) {
            return (BufferedImage) image;
        }
        BufferedImage im = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        Graphics2D g = im.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return im;
    }
}
