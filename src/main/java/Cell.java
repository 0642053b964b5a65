/**
 * A cell of the 10x6 board.
 */
public final class Cell {

    int col, row;

    public Cell(BarrelCanvas canvas) {
    }

    /**
     * True when both cells share column and row. other must not be null.
     */
    final boolean sameAs(Cell other) {
        return col == other.col && row == other.row;
    }
}
