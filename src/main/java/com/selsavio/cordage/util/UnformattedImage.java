/*
 * Holds an image either as a decoded BufferedImage or as encoded bytes, and produces the other
 * form on first request and caches it. Width and height are known up front unless the object was
 * built from bytes alone, in which case asking for them forces a full decode.
 */
package com.selsavio.cordage.util;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnformattedImage {
    Logger log = Logger.getLogger(UnformattedImage.class);

    Logger trace = Logger.getLogger("trace");
   private BufferedImage bufferedImage;
   private byte[] encodedImage;
   @Nullable
   private Integer width;
   @Nullable
   private Integer height;
   public UnformattedImage(@NotNull BufferedImage image) {
      this.bufferedImage = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
   }
   /**
    * The given width and height are kept as they are, and a later decode does not overwrite them.
    */
   public UnformattedImage(byte[] image, int width, int height) {
      this.encodedImage = image;
      this.width = width;
      this.height = height;
   }
   public UnformattedImage(byte[] image) {
      this.encodedImage = image;
      this.width = null;
      this.height = null;
   }
   public int getHeight() {
      // An unknown height triggers a decode as a side effect, and the logged exception's stack
      // trace shows which caller asked.
      if (height == null) {
         log.warn("Expensive height calculation requested", new Exception());
         getBufferedImage();
      }
      return height;
   }

   public int getWidth() {
      if (width == null) {
         log.warn("Expensive width calculation requested", new Exception());
         getBufferedImage();
      }
      return width;
   }
   public BufferedImage getBufferedImage() {
      if (bufferedImage == null) {
         long t = System.currentTimeMillis();
         bufferedImage = CoreImageUtil.getBufferedImage(encodedImage);
         // Only dimensions that were not supplied are filled in from the decoded image.
         if (width == null) {
            width = bufferedImage.getWidth();
         }
         if (height == null) {
            height = bufferedImage.getHeight();
         }
         CoreUtil.multiTock(t, "Decode " + width + " x " + height + " UnformattedImage");
      }
      return bufferedImage;
   }
   public byte[] getEncodedImage() {
      if (encodedImage == null) {
         // encoded lazily as an indexed PNG from the buffered image
         encodedImage = CoreImageUtil.encodeIndexedPng(bufferedImage);
      }
      return encodedImage;
   }
}
