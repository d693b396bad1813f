/*
 * Fits a label image into a new one-bit canvas sized from the requested dpi, leaving the source
 * untouched.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.util.UnformattedImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public class EndiciaLabel {


    @NotNull
    public static UnformattedImage prepareEpacketLabelImageTo4x6( @NotNull UnformattedImage source, int dpi )
    {
        // Draws the label onto a 4x6" portrait canvas, rotating it first when the source is landscape

        final BufferedImage outputImage =
            new BufferedImage( 4 * dpi, 6 * dpi, BufferedImage.TYPE_BYTE_BINARY );

        final Graphics2D g2 = outputImage.createGraphics();
        // Filled white first so any area the scaled source does not cover stays white.
        g2.setColor( Color.WHITE );
        g2.fillRect( 0, 0, outputImage.getWidth(), outputImage.getHeight() );

        final int width = source.getWidth();
        final int height = source.getHeight();
        final boolean is6x4 = width > height;
        if ( is6x4 ) //rotate
        {
            // Translating by the canvas width and then turning clockwise maps source point (x, y)
            // to (width - y, x), putting the source's top edge along the canvas's right edge.
            g2.translate( outputImage.getWidth(), 0 );
            g2.rotate( Math.PI / 2 );
        }

        // scale the source so its longer side fills the canvas height
        final int wideSide = Math.max( width, height );
        // Only the longer side is matched: a 1800x1200 source scales by about 0.677 to exactly
        // 1218x812, but a square source would exceed the 812-pixel width and be cut off.
        double scaleFactor = (double) outputImage.getHeight() / wideSide;

        g2.scale( scaleFactor, scaleFactor );
        final BufferedImage paintingBuffer = source.getBufferedImage();
        g2.drawImage( paintingBuffer, 0, 0, source.getWidth(), source.getHeight(),
                      0, 0, source.getWidth(), source.getHeight(), Color.WHITE, null );

        return new UnformattedImage( outputImage );
    }
}
