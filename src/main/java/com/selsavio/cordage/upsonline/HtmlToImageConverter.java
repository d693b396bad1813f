package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.util.UnformattedImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class HtmlToImageConverter {

    /**
     * Always returns a 1200 by 1800 pixel image, whatever size the HTML lays out to.
     */
    @NotNull
    public UnformattedImage convert(String html) {
        JEditorPane browser = new JEditorPane();
        browser.setContentType("text/html");
        browser.setText(html);
        // Get preferred size, so i can set the manageable ones.
        browser.setSize(browser.getPreferredSize());
        int w = browser.getWidth();
        int h = browser.getHeight();
        // Fixed output size.
        w = 1200;
        h = 1800;
        // build an image for it.
        BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Scale the rendered content to fill the output width.
        double scaleby = ((double) w) / browser.getWidth();
        Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
        g2d.scale(scaleby, scaleby);
        g2d.setColor(Color.WHITE);
        // The painted height is h divided by the scale, so once scaled it fills all 1800 rows; a
        // preferred width of 600 gives scale 2.0 and a height of 900.
        SwingUtilities.paintComponent(g2d, browser, new JPanel(), 0, 0, browser.getWidth(), (int) Math.ceil(h / scaleby));
        UnformattedImage image = new UnformattedImage(bufferedImage);
        return image;
    }
}
