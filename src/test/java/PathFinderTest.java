/*
 * Tests PathFinder.solve directly on a 10x6 board, with blocked cells set to 1 through a helper.
 * path turns the result into "col,row" pairs, target first, to check the route, its length, the
 * sideways neighbours of even and odd columns, and the 0-step result when there is no path.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathFinderTest {

    private static PathFinder solve(int startCol, int startRow, int targetCol, int targetRow, int[]... barrels) {
        PathFinder finder = new PathFinder();
        for (int[] barrel : barrels) {
            finder.blocked[barrel[0]][barrel[1]] = 1;
        }
        finder.startCol = startCol;
        finder.startRow = startRow;
        finder.targetCol = targetCol;
        finder.targetRow = targetRow;
        finder.solve();
        return finder;
    }

    private static String path(PathFinder finder) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < finder.result.steps; i++) {
            cells.append(finder.result.pathCols[i]).append(',').append(finder.result.pathRows[i]).append(' ');
        }
        return cells.toString().trim();
    }

    @Test
    public void findsTheShortestPathTargetFirstAroundBarrels() {
        PathFinder finder = solve(0, 0, 0, 3);
        assertEquals(3, finder.result.steps);
        assertEquals("0,3 0,2 0,1", path(finder));
        // With (0,1) blocked the way goes round through column 1.
        finder = solve(0, 0, 0, 2, new int[]{0, 1});
        assertEquals(3, finder.result.steps);
        // The detour is (0,0) to (1,0) to (1,1) to (0,2). Slot 3, just past the three steps, keeps
        // the 0 that solve cleared it to.
        assertEquals(0, finder.result.pathCols[3]);
    }

    @Test
    public void anEvenColumnReachesTheRowAboveSidewaysAndAnOddColumnTheRowBelow() {
        // Even column 2 reaches (1,1) and (3,1) sideways in one step, so (1,3) takes two. Odd
        // column 1 reaches rows 2 and 3 beside it, so (2,1) takes two.
        assertEquals("1,1", path(solve(2, 2, 1, 1)));
        assertEquals("3,1", path(solve(2, 2, 3, 1)));
        assertEquals(2, solve(2, 2, 1, 3).result.steps);
        assertEquals("2,3", path(solve(1, 2, 2, 3)));
        assertEquals("0,3", path(solve(1, 2, 0, 3)));
        assertEquals(2, solve(1, 2, 2, 1).result.steps);
    }

    @Test
    public void noPathGivesZeroSteps() {
        // A blocked target is never put in the queue, so no path is found.
        assertEquals(0, solve(0, 0, 5, 3, new int[]{5, 3}).result.steps);
        // (0,0) in an even column has only (0,1) and (1,0) as neighbours.
        PathFinder walled = solve(0, 0, 9, 5, new int[]{0, 1}, new int[]{1, 0});
        assertEquals(0, walled.result.steps);
        assertEquals("", path(walled));
    }
}
