import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet headless as the phone does, and plays it through its canvases' keys. */
final class Phone {

    final Fama app;

    Phone() throws Exception {
        // The test reads the MIDlet's statics, such as GameCanvas.screen, directly, so both must
        // share the same classes.
        Headless.main(new String[]{"--usesystemclassloader", "Fama"});
        app = (Fama) MIDletBridge.getCurrentMIDlet();
        // Screen 1 comes once the frame loop has filled the loading bar.
        await(() -> GameCanvas.screen == 1);
    }

    /** Started, sound off, on the main menu. */
    static Phone atMenu() throws Exception {
        Phone phone = new Phone();
        // Pound on screen 1 turns sound off; FIRE goes on to the main menu, screen 3.
        phone.key(phone.app.menu, Canvas.KEY_POUND);
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.await(() -> GameCanvas.screen == 3);
        return phone;
    }

    /** Runs on the event thread, as the phone delivers keys, and waits for it. */
    void serially(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] thrown = new RuntimeException[1];
        // Runs on the event thread and waits. A RuntimeException is carried back and thrown on the
        // test thread.
        app.display.callSerially(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        done.await();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    void key(Canvas canvas, int code) throws InterruptedException {
        if (canvas instanceof GameCanvas) {
            serially(() -> ((GameCanvas) canvas).keyPressed(code));
        }
        else {
            serially(() -> ((BarrelCanvas) canvas).keyPressed(code));
        }
    }

    void action(Canvas canvas, int action) throws InterruptedException {
        // getKeyCode maps the game action to this canvas's key code.
        key(canvas, canvas.getKeyCode(action));
    }

    void actions(Canvas canvas, int action, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            action(canvas, action);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 30 s.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            // Looks only in the object's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int[] pixels(GameCanvas canvas) throws InterruptedException {
        Image image = Image.createImage(128, 128);
        int[] rgb = new int[128 * 128];
        // Paints into an off-screen 128x128 image on the event thread, then reads its pixels.
        serially(() -> canvas.paint(image.getGraphics()));
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** From the main menu's first row through the story and the difficulty to the board. */
    void startGame(int choice) throws InterruptedException {
        action(app.menu, Canvas.FIRE);
        // Screen 100 is the story. FIRE goes on to the difficulty, where LEFT picks normal and
        // RIGHT hard.
        await(() -> GameCanvas.screen == 100);
        action(app.menu, Canvas.FIRE);
        action(app.menu, choice == 0 ? Canvas.LEFT : Canvas.RIGHT);
        action(app.menu, Canvas.FIRE);
        awaitBoard();
    }

    void awaitBoard() throws InterruptedException {
        await(() -> app.session.state == 1 && app.display.getCurrent() == app.barrel && app.barrel.frameCount > 30);
    }

    Walker[] walkers() {
        return (Walker[]) get(app.barrel, "walkers");
    }

    boolean idle() {
        // The fields come back boxed, as Byte and Integer.
        return (Byte) get(app.barrel, "mode") == 0 && (Integer) get(app.barrel, "gameState") == 0;
    }

    /** Moves the cursor with the arrows and places a barrel with select. */
    void place(int col, int row) throws InterruptedException {
        BarrelCanvas barrel = app.barrel;
        await(this::idle);
        // One whole frame in the idle mode clears the spacemen's moving flags for the next round.
        int frame = barrel.frameCount;
        await(() -> barrel.frameCount > frame + 1);
        int cols = col - (Integer) get(barrel, "cursorCol");
        int rows = row - (Integer) get(barrel, "cursorRow");
        // On this board UP and DOWN change the column, LEFT and RIGHT the row.
        actions(barrel, cols < 0 ? Canvas.UP : Canvas.DOWN, Math.abs(cols));
        actions(barrel, rows < 0 ? Canvas.LEFT : Canvas.RIGHT, Math.abs(rows));
        action(barrel, Canvas.FIRE);
        // Waits until the round is over or the game has left its playing state.
        await(() -> (Byte) get(barrel, "mode") == 0 || (Integer) get(barrel, "gameState") != 0);
    }

    /** Steps from (col, row) to every target on the board as it stands, 0 for none. */
    int[] distances(int col, int row, int extraCol, int extraRow) {
        PathFinder finder = new PathFinder();
        int[][] cells = app.barrel.cellState;
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 6; r++) {
                // A barrel (3) or the extra cell counts as blocked.
                finder.blocked[c][r] = cells[c][r] == 3 || c == extraCol && r == extraRow ? 1 : 0;
            }
        }
        int[] targetRows = (int[]) get(app.barrel, "targetRows");
        int[] steps = new int[targetRows.length];
        finder.startCol = col;
        finder.startRow = row;
        for (int k = 0; k < steps.length; k++) {
            finder.targetCol = app.barrel.targetCols[k];
            finder.targetRow = targetRows[k];
            finder.solve();
            // 0 both when the pod is unreachable and when the spaceman stands on it.
            steps[k] = finder.result.steps;
        }
        return steps;
    }

    /**
     * The empty cell whose barrel leaves every target reachable for every spaceman and the
     * spacemen nearest their targets, or null.
     */
    int[] harmlessCell() {
        int[] best = null;
        int bestSteps = Integer.MAX_VALUE;
        for (int c = 0; c < 10; c++) {
            next:
            for (int r = 0; r < 6; r++) {
                if (app.barrel.cellState[c][r] != 0) {
                    continue;
                }
                int total = 0;
                for (Walker walker : walkers()) {
                    int nearest = Integer.MAX_VALUE;
                    for (int steps : distances(walker.col, walker.row, c, r)) {
                        // A zero means this barrel would cut off a pod, so the cell is skipped.
                        if (steps == 0) {
                            continue next;
                        }
                        nearest = Math.min(nearest, steps);
                    }
                    total += nearest;
                }
                // Strict, so among equal totals the first in column order wins.
                if (total < bestSteps) {
                    bestSteps = total;
                    best = new int[]{c, r};
                }
            }
        }
        return best;
    }

    /** Places barrels that cut no target off until a spaceman reaches one: the level-end screen. */
    void loseGame() throws InterruptedException {
        while ((Integer) get(app.barrel, "gameState") == 0) {
            int[] cell = harmlessCell();
            // null when every empty cell cuts some pod off from some spaceman.
            if (cell == null) {
                // A target is cut off already, so any barrel wins this level: go on to the next.
                winLevel();
                action(app.menu, Canvas.FIRE);
                awaitBoard();
                continue;
            }
            place(cell[0], cell[1]);
        }
        awaitLevelEnd();
    }

    /** Whether the two cells are one step apart on an empty board. */
    static boolean neighbours(int col, int row, int otherCol, int otherRow) {
        PathFinder finder = new PathFinder();
        finder.startCol = col;
        finder.startRow = row;
        finder.targetCol = otherCol;
        finder.targetRow = otherRow;
        finder.solve();
        return finder.result.steps == 1;
    }

    /** Walls the spaceman in but for one cell, then places the last barrel there. */
    void winLevel() throws InterruptedException {
        Walker walker = walkers()[0];
        int[] last = null;
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 6; r++) {
                // Every empty neighbour but the last becomes a barrel directly in cellState,
                // without taking a turn. The spaceman needs at least one empty neighbour, or last
                // stays null.
                if (neighbours(walker.col, walker.row, c, r) && app.barrel.cellState[c][r] == 0) {
                    if (last != null) {
                        app.barrel.cellState[last[0]][last[1]] = 3;
                    }
                    last = new int[]{c, r};
                }
            }
        }
        // The last one is placed by key so the game itself judges the move.
        place(last[0], last[1]);
        awaitLevelEnd();
    }

    void awaitLevelEnd() throws InterruptedException {
        // Screen 41 is the level-end screen.
        await(() -> GameCanvas.screen == 41 && app.session.state == 0 && app.display.getCurrent() == app.menu);
    }

    /** Fills in the score entry form and chooses OK. */
    void enterScore(String name, String email) throws InterruptedException {
        ScoreEntry form = app.scoreScreen;
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(email);
        // The Command is new each time; commandAction reads neither argument.
        serially(() -> form.commandAction(new Command("OK", Command.OK, 1), form));
    }
}
