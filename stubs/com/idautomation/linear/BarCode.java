/*
 * Stands in for IDAutomation's commercial linear barcode component
 * (com.idautomation.linear.BarCode), which no registry serves. This is a
 * replacement written from the project's callers (CoreFormTableWriter,
 * LabelUtil) and holds only the members they use. It draws Code 128 only,
 * encoded with zxing.
 */
package com.idautomation.linear;

import com.google.zxing.oned.Code128Writer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class BarCode extends Canvas {

    private static final long serialVersionUID = 1L;

    public static final int CODE128 = 13;

    /** Symbology; only {@link #CODE128} is drawn. */
    public int barType = CODE128;
    /** Clockwise rotation in degrees: 0, 90, 180 or 270. */
    public int rotate = 0;
    /** Dots per centimetre of the output (the callers pass 118 for 300 DPI). */
    public int resolution = 118;
    /** When set, the size is the size of the drawn barcode. */
    public boolean autoSize = false;
    public Color backColor = Color.WHITE;
    public Color barColor = Color.BLACK;

    /** Quiet zone each side of the bars, in modules. */
    private static final int QUIET_ZONE = 10;

    private double topMarginCM = 0;
    private double xDimensionCM = 0.03;
    private double barHeightCM = 1;
    private Color textFontColor = Color.BLACK;
    private boolean showText = true;
    private String dataToEncode = "";
    private boolean[] modules = new boolean[0];

    public BarCode() {
        setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    }

    public void setTopMarginCM(double cm) {
        topMarginCM = cm;
    }

    public void setXDimensionCM(double cm) {
        xDimensionCM = cm;
    }

    public void setBarHeightCM(double cm) {
        barHeightCM = cm;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setTextFontColor(Color color) {
        textFontColor = color;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setDataToEncode(String data) {
        dataToEncode = data;
        modules = new Code128Writer().encode(data.replace('\u00ca', '\u00f1')); // FNC1: IDAutomation's Ê (202), zxing's ñ
    }

    @Override
    public Dimension getSize() {
        return autoSize ? getPreferredSize() : super.getSize();
    }

    /** Size of the drawn barcode, rotation included. */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = getUnrotatedSize();
        return (rotate == 90 || rotate == 270) ? new Dimension(d.height, d.width) : d;
    }

    @Override
    public void paint(Graphics g) {
        Dimension size = getSize();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(backColor);
        g2.fillRect(0, 0, size.width, size.height);

        boolean sideways = rotate == 90 || rotate == 270;
        int w = sideways ? size.height : size.width;
        int h = sideways ? size.width : size.height;
        if (rotate == 90) {
            g2.translate(h, 0);
            g2.rotate(Math.PI / 2);
        } else if (rotate == 180) {
            g2.translate(w, h);
            g2.rotate(Math.PI);
        } else if (rotate == 270) {
            g2.translate(0, w);
            g2.rotate(-Math.PI / 2);
        }

        int module = getModuleWidth();
        int x = (w - modules.length * module) / 2;
        int top = (int) Math.round(topMarginCM * resolution);
        int barHeight = getBarHeight();
        g2.setColor(barColor);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                g2.fillRect(x + i * module, top, module, barHeight);
            }
        }
        if (showText) {
            g2.setFont(getFont());
            g2.setColor(textFontColor);
            FontMetrics fm = g2.getFontMetrics();
            g2.drawString(dataToEncode, (w - fm.stringWidth(dataToEncode)) / 2, top + barHeight + fm.getAscent());
        }
        g2.dispose();
    }

    private int getModuleWidth() {
        return Math.max(1, (int) Math.round(xDimensionCM * resolution));
    }

    private int getBarHeight() {
        return Math.max(1, (int) Math.round(barHeightCM * resolution));
    }

    private Dimension getUnrotatedSize() {
        int width = (modules.length + 2 * QUIET_ZONE) * getModuleWidth();
        int height = (int) Math.round(topMarginCM * resolution) + getBarHeight();
        if (showText) {
            FontMetrics fm = getFontMetrics(getFont());
            width = Math.max(width, fm.stringWidth(dataToEncode));
            height += fm.getHeight();
        }
        return new Dimension(width, height);
    }
}
