/*
 * Drives the real MIDlet headless through Phone, pressing keys as a player would from the main
 * menu. The tests check how many spacemen and pods each difficulty gives, where the spacemen
 * start, and that a barrel moves each spaceman one step closer. They also cover losing and winning
 * a level, pausing with pound, and each row of the star pause menu. Distances are worked out
 * independently with PathFinder on a copy of the board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The board as the player reaches it from the main menu, through Fama as it starts. */
public class GameTest {

    /**
     * Shortest distance to any pod. A 0 from distances means that pod can't be reached, but
     * harmlessCell only picks cells where every pod stays reachable.
     */
    private static int nearest(int[] steps) {
        int min = Integer.MAX_VALUE;
        for (int value : steps) {
            min = Math.min(min, value);
        }
        return min;
    }

    @Test
    public void normalHasOneSpacemanAndHardTwo() throws Exception {
        for (int choice = 0; choice < 2; choice++) {
            Phone phone = Phone.atMenu();
            phone.startGame(choice);
            assertEquals(choice + 1, phone.walkers().length);
            int targets = phone.app.barrel.targetCols.length;
            // Each level has between two and four pods, whatever the difficulty.
            assertTrue(targets >= 2 && targets <= 4);
        }
    }

    @Test
    public void twoSpacemenStartOnTheCellsThatWereCheckedAgainstThePods() throws Exception {
        Phone phone = Phone.atMenu();
        phone.app.menu.choice = 1;
        // Start positions are random, so 300 freshly drawn hard levels are checked. startLevel is
        // called directly, without the menu.
        for (int i = 0; i < 300; i++) {
            phone.app.barrel.startLevel();
            int[] targetRows = (int[]) Phone.get(phone.app.barrel, "targetRows");
            for (Walker walker : phone.walkers()) {
                for (int k = 0; k < targetRows.length; k++) {
                    // Column gap plus row gap, which must be more than 3 from every pod.
                    int apart = Math.abs(walker.col - phone.app.barrel.targetCols[k]) + Math.abs(walker.row - targetRows[k]);
                    assertTrue(apart > 3);
                }
            }
        }
    }

    @Test
    public void aBarrelOnAnEmptyCellMovesEverySpacemanOneStepNearerItsPod() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(1);
        // A spaceman who steps onto the other's cell holds him there for that step, so the level
        // is drawn again until the two do not stand side by side.
        Walker[] walkers = phone.walkers();
        // neighbours is true when the two spacemen are one step apart on an empty board. In that
        // case the level is drawn again on the event thread, with its images, until they are not.
        while (Phone.neighbours(walkers[0].col, walkers[0].row, walkers[1].col, walkers[1].row)) {
            phone.serially(() -> {
                phone.app.barrel.startLevel();
                phone.app.barrel.loadImages();
            });
            phone.awaitBoard();
            walkers = phone.walkers();
        }
        int[] cell = phone.harmlessCell();
        int[] expected = new int[2];
        for (int i = 0; i < 2; i++) {
            // The distance is measured with the chosen cell already counted as blocked, then
            // reduced by one, because placing the barrel should make each spaceman take one step
            // along such a path.
            expected[i] = nearest(phone.distances(walkers[i].col, walkers[i].row, cell[0], cell[1])) - 1;
        }
        phone.place(cell[0], cell[1]);
        // A placed barrel shows as 3 in cellState, the value distances treats as blocked.
        assertEquals(3, phone.app.barrel.cellState[cell[0]][cell[1]]);
        for (int i = 0; i < 2; i++) {
            // Passing -1, -1 adds no extra blocked cell, because the barrel is now on the board
            // itself.
            assertEquals(expected[i], nearest(phone.distances(walkers[i].col, walkers[i].row, -1, -1)));
        }
        // A barrel on a cell that is not empty is refused, and nobody moves.
        int[] at = {walkers[0].col, walkers[0].row};
        // The same cell now holds 3, so this second barrel is refused: the board stays idle and
        // the first spaceman does not move.
        phone.place(cell[0], cell[1]);
        assertTrue(phone.idle());
        assertArrayEquals(at, new int[]{walkers[0].col, walkers[0].row});
    }

    @Test
    public void aSpacemanOnAPodEndsTheGame() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(0);
        // loseGame keeps placing harmless barrels until a spaceman reaches a pod, then waits for
        // level-end screen 41.
        phone.loseGame();
        assertTrue(phone.app.barrel.gameOver);
        assertArrayEquals(new String[]{"Submit Score", "Menu"}, (String[]) Phone.get(phone.app.menu, "menuItems"));
    }

    @Test
    public void aPodCutOffWinsTheLevelAndNextLevelGoesOn() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(0);
        phone.winLevel();
        assertFalse(phone.app.barrel.gameOver);
        assertArrayEquals(new String[]{"Next Level"}, (String[]) Phone.get(phone.app.menu, "menuItems"));
        // Level and score rise as soon as the level is won, before Next Level is chosen.
        assertEquals(2, phone.app.barrel.level);
        assertEquals(1, phone.app.barrel.score);
        int[][] board = phone.app.barrel.cellState;
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.awaitBoard();
        assertNotSame(board, phone.app.barrel.cellState);
        assertEquals(2, phone.app.barrel.level);
        assertTrue(phone.idle());
    }

    @Test
    public void poundPausesAndResumes() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(0);
        phone.key(phone.app.barrel, Canvas.KEY_POUND);
        int frame = phone.app.barrel.frameCount;
        // At 60 ms a frame, 300 ms would be about five frames, so an unchanged frameCount shows
        // the game is paused.
        Thread.sleep(300);
        assertEquals(frame, phone.app.barrel.frameCount);
        phone.key(phone.app.barrel, Canvas.KEY_POUND);
        Phone.await(() -> phone.app.barrel.frameCount > frame);
    }

    private static Phone pauseMenu(Phone phone, int row) throws InterruptedException {
        phone.key(phone.app.barrel, Canvas.KEY_STAR);
        Phone.await(() -> GameCanvas.screen == 4 && phone.app.display.getCurrent() == phone.app.menu);
        assertTrue(phone.app.barrel.quitRequested);
        // The highlight stays on the row that was chosen last time.
        phone.actions(phone.app.menu, Canvas.DOWN, (row - (Integer) Phone.get(phone.app.menu, "selected") + 4) % 4);
        phone.action(phone.app.menu, Canvas.FIRE);
        return phone;
    }

    @Test
    public void thePauseMenuContinuesStartsAnewOrGoesToTheMainMenu() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(1);
        int[][] board = phone.app.barrel.cellState;
        pauseMenu(phone, 0).awaitBoard();
        assertSame(board, phone.app.barrel.cellState);
        assertFalse(phone.app.barrel.quitRequested);

        pauseMenu(phone, 1).awaitBoard();
        assertNotSame(board, phone.app.barrel.cellState);
        assertFalse(phone.app.barrel.quitRequested);
        board = phone.app.barrel.cellState;

        pauseMenu(phone, 2);
        Phone.await(() -> GameCanvas.screen == 3);
        // After leaving for the main menu, its first row offers to continue. Going through it
        // leaves difficulty 1 and resumes the same board array with its two spacemen.
        assertEquals("Continue Game", ((String[]) Phone.get(phone.app.menu, "menuItems"))[0]);
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.action(phone.app.menu, Canvas.LEFT);
        assertEquals(1, phone.app.menu.choice);
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.awaitBoard();
        assertSame(board, phone.app.barrel.cellState);
        assertEquals(2, phone.walkers().length);

        pauseMenu(phone, 3);
        // The fourth pause row quits, so the emulator no longer has this MIDlet as current.
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != phone.app);
    }
}
