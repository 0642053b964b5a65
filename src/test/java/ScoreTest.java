/*
 * Drives the app through the Phone harness to check the local score table and the level-end
 * choices. One test feeds scores straight into the table and reloads it. The others win level 1 so
 * the score is above zero, then lose level 2. They then press keys on the menu canvas and read the
 * static GameCanvas.screen to see where each choice leads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The local score table and the level-end screen's Submit Score and Menu, through Fama as it starts. */
public class ScoreTest {

    @Test
    public void theTableKeepsTheFiveBestHighestFirstInTheRecordStore() throws Exception {
        Phone phone = new Phone();
        // Eight saves leave the five largest in falling order: 10 and 5 drop out, and only one of
        // the two 20s still fits.
        for (int score : new int[]{30, 10, 50, 20, 40, 60, 5, 20}) {
            phone.app.barrel.score = score;
            phone.app.scoreTable.save();
        }
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, phone.app.scoreTable.scores);
        // A fresh ScoreTable reads back the same order, so each save stored the table rather than
        // only changing the array.
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, new ScoreTable(phone.app).scores);
    }

    /** Wins level 1, so that the score is above 0, then loses level 2. */
    private static Phone loseWithAScore() throws Exception {
        Phone phone = Phone.atMenu();
        phone.startGame(0);
        phone.winLevel();
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.awaitBoard();
        phone.loseGame();
        return phone;
    }

    @Test
    public void menuAfterGameOverPutsTheScoreIntoTopScore() throws Exception {
        Phone phone = loseWithAScore();
        int score = phone.app.barrel.score;
        // DOWN then FIRE picks Menu on the game-over screen, landing on screen 3; three DOWNs then
        // reach Top Score, where entry 1 follows the "Score" heading.
        phone.action(phone.app.menu, Canvas.DOWN);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(3, GameCanvas.screen);
        phone.actions(phone.app.menu, Canvas.DOWN, 3);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(13, GameCanvas.screen);
        assertEquals("" + score, ((String[]) Phone.get(phone.app.menu, "scoreValues"))[1]);
    }

    @Test
    public void submitScoreNoAsksForTheEntryOnlyWhenTheScoreBeatsAStoredOne() throws Exception {
        Phone phone = loseWithAScore();
        int score = phone.app.barrel.score;
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(40, GameCanvas.screen);
        phone.pixels(phone.app.menu);
        phone.key(phone.app.menu, Canvas.KEY_POUND);
        Phone.await(() -> phone.app.display.getCurrent() == phone.app.scoreScreen);
        assertFalse(phone.app.scoreScreen.submitting);
        phone.enterScore("ann", "ann@example.com");
        Phone.await(() -> phone.app.display.getCurrent() == phone.app.menu);
        assertEquals(3, GameCanvas.screen);
        assertEquals(score, phone.app.scoreTable.scores[0]);

        // With five stored 99s the new score beats none of them, so the same No key goes straight
        // back to the menu without the entry screen.
        phone.app.scoreTable.scores = new int[]{99, 99, 99, 99, 99};
        phone.startGame(0);
        phone.loseGame();
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.key(phone.app.menu, Canvas.KEY_POUND);
        assertEquals(3, GameCanvas.screen);
        assertSame(phone.app.menu, phone.app.display.getCurrent());
    }
}
