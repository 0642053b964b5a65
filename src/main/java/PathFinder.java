/**
 * Shortest paths on the 10x6 board between cells that are not blocked. A cell's neighbours are
 * the cells above and below it in its column and, in the columns beside it, the cell of the same
 * row and the one a row up (even column) or down (odd column).
 */
public final class PathFinder {

    /**
     * A nonzero entry cannot be entered. The start cell is never checked.
     */
    int[][] blocked = new int[10][6];
    int startCol, startRow, targetCol, targetRow;
    final Path result = new Path();

    static final class Path {
        /** The number of steps; 0 when no path reaches the target. */
        int steps;
        /** The path, target first, so the last used entry is the cell after the start. */
        int[] pathCols = new int[60];
        int[] pathRows = new int[60];
    }

    final void solve() {
        // Cells are numbered col * 6 + row, 0 to 59. from holds each reached cell's predecessor,
        // -1 while unreached.
        int[] from = new int[60];
        int[] queue = new int[60];
        for (int i = 0; i < 60; i++) {
            from[i] = -1;
            result.pathCols[i] = 0;
            result.pathRows[i] = 0;
        }
        result.steps = 0;
        int start = startCol * 6 + startRow;
        int target = targetCol * 6 + targetRow;
        // The start is its own predecessor, which marks it reached and ends the walk back there.
        from[start] = start;
        queue[0] = start;
        // Breadth first, so the first time the target is reached is by fewest steps. Each cell is
        // queued once at most, so 60 slots suffice.
        for (int head = 0, tail = 1; head < tail && from[target] == -1; head++) {
            int col = queue[head] / 6;
            int row = queue[head] % 6;
            // Even columns reach the row above sideways, odd columns the row below.
            int side = col % 2 == 0 ? -1 : 1;
            int[] cols = {col, col, col - 1, col + 1, col - 1, col + 1};
            int[] rows = {row - 1, row + 1, row, row, row + side, row + side};
            for (int k = 0; k < 6; k++) {
                // next may come from an off-board cell; it is used only after the bounds test.
                int next = cols[k] * 6 + rows[k];
                if (cols[k] >= 0 && cols[k] < 10 && rows[k] >= 0 && rows[k] < 6
                        && blocked[cols[k]][rows[k]] == 0 && from[next] == -1) {
                    from[next] = queue[head];
                    queue[tail++] = next;
                }
            }
        }
        // Covers a blocked or walled-off target: steps stays 0 and all 60 entries stay 0.
        if (from[target] == -1) {
            return;
        }
        // When start equals target the loop never runs, so steps is 0 here as well.
        for (int at = target; at != start; at = from[at]) {
            result.pathCols[result.steps] = at / 6;
            result.pathRows[result.steps] = at % 6;
            result.steps++;
        }
    }
}
