import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers for the 128x128 area, and the sound flag.
 */
public final class GfxUtil {

    static boolean soundOn;
    /**
     * The menu background colour. LoadingCanvas resets these channels to 200, their starting value.
     */
    static int fadeRed = 200, fadeGreen = 200, fadeBlue = 200, fadeAlpha = 200;
    static int fadeMode, fadeStep = 1;
    static int anchor;
    static int[] palette;

    /**
     * Gives null when the resource is missing or unreadable.
     */
    static Image loadImage(String path) {
        // Only an IOException becomes null. Callers must cope with null images, which drawImage
        // skips.
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws nothing for a null image.
     */
    static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    static void clear(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);
    }

    static void beginFrame(Graphics g) {
        // Only the three colour channels are used; fadeAlpha plays no part here.
        g.setColor(fadeRed, fadeGreen, fadeBlue);
        g.fillRect(0, 0, 128, 128);
    }

    static void setMode(int mode) {
        fadeMode = mode;
    }

    static void setAnchor(int value) {
        anchor = value;
    }

    /**
     * Draws value with the given digit images, zero-padded from the left to the number of digits,
     * one digit every spacing pixels.
     */
    static void drawNumber(Graphics g, Image[] digits, int x, int y, int anchor, int spacing, int value, int count) {
        // Fills from the rightmost digit. Value 42 with count 4 draws 0042, and 12345 with count 3
        // draws only 345. value must not be negative, and digits needs ten images.
        for (int i = count - 1; i >= 0; i--) {
            drawImage(g, digits[value % 10], x + i * spacing, y, anchor);
            value /= 10;
        }
    }
}
