/**
 * The music volume, 0 to 5.
 */
public final class Volume {

    /**
     * Starts at 3, within the 0 to 5 range.
     */
    int value = 3;
}
