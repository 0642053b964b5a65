import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A spaceman on the board of the BarrelCanvas that made it.
 */
public final class Walker {

    int col, row, targetCol, targetRow;
    int direction, frame, moving, done;
    int[] distances;
    PathFinder solver;
    Image[] fallFrames, manFrames, manBackFrames;
    /**
     * Per direction 0..5, how far the sprite slides in each of the four phases of a step: a quarter
     * of the way between two neighbouring cells.
     */
    int[] stepX = {4, 4, 5, 1, 1, 5};
    /**
     * Four phases make one step: direction 0 moves 16 by 8 pixels, direction 2 moves 20 by 4.
     */
    int[] stepY = {2, 2, 1, 2, 2, 1};

    public Walker(BarrelCanvas canvas) {
    }

    /**
     * transform takes the MIDP Sprite transform constants. A null image draws nothing.
     */
    static void drawFlipped(Graphics g, Image image, int x, int y, int anchor, int transform) {
        if (image != null) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
        }
    }
}
