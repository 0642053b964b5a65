/**
 * The frame loop's stage: 0 the menu, 1 the game, 2 the loading bar.
 */
public final class Session {

    /**
     * Any other value makes the frame loop only sleep.
     */
    int state;
}
