/*
 * Crops a fixed region out of a USPS label image and rotates it into a 1-bit portrait image.
 */
package com.selsavio.cordage.usps;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

public class USPSLabelCutter {

  public static BufferedImage cutLabel(USPSRequest.USPSRequestType type, @Nullable BufferedImage in) {
    if (in == null)
      throw new AssertionError("Null image passed to cutLabel.");
    BufferedImage out = null;
    int DWIDTH = 800;
    int DHEIGHT = 4 * 300;
    int SWIDTH = 4 * 300;
    int SHEIGHT = 800;
    int SX;
    int SY;
    // Express labels start the crop at (148, 134), all others at (143, 118).
    if (type.isExpressType()) {
      // Crop offsets for express labels
      SX = 148;
      SY = 134;
    } else {
      // Crop offsets for all other labels
      SX = 143;
      SY = 118;
    }
    // The input must be at least SX+1200 wide and SY+800 tall, such as 1348 by 934 for express
    // labels; otherwise getSubimage throws.
    BufferedImage cropped = in.getSubimage(SX, SY, SWIDTH, SHEIGHT);
    out = new BufferedImage(DWIDTH, DHEIGHT, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g2 = out.createGraphics();
    g2.setColor(Color.WHITE);
    g2.fillRect(0, 0, out.getWidth(), out.getHeight());
    // Rotate the landscape crop into the portrait output
    g2.rotate(0 - (Math.PI / (double)2));
    // Together with the rotation, crop point (x, y) lands at output (y, 1200 - x), so the crop's
    // top-left corner goes to the output's bottom-left.
    g2.translate(0 - SWIDTH, 0);
    g2.drawImage(cropped, null, 0, 0);
    return out;
  }
}
