/**
 * Holds the palette that the board is drawn with.
 */
public final class Levels {

    private int[] palette;

    /**
     * Keeps the caller's array itself, so later changes to it show here.
     */
    final void setPalette(int[] palette) {
        this.palette = palette;
    }
}
