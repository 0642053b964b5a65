import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with MIDP's own font: style 0 in a light colour, style 1 in a dark one. Null text
 * draws nothing (screen 40 has no title).
 */
public final class TextDrawer {

    /**
     * Indexed by style, so style must be 0 or 1.
     */
    private static final int[] COLOURS = {0xffffff, 0x000000};
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int style;

    final void setStyle(int style) {
        this.style = style;
    }

    /**
     * Font and colour are set on g each call and stay set afterwards.
     */
    final void draw(Graphics g, String text, int x, int y, int anchor, int size) {
        if (text != null) {
            g.setFont(font);
            g.setColor(COLOURS[style]);
            g.drawString(text, x, y, anchor);
        }
    }
}
