/*
 * Each test starts a Phone either fresh, on the sound question, or already at the main menu, then
 * presses keys and game actions on the menu canvas. Results are read from the static
 * GameCanvas.screen, the intro Player's state, GfxUtil.soundOn and the volume value. The screen is
 * 2 after the sound answer and 3 on the menu; 11, 13 and 15 are the text screens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the main menu, its text screens and Exit, through Fama as it starts. */
public class StartTest {

    @Test
    public void splashFillsThenSoundYesPlaysTheIntroUntilSelect() throws Exception {
        Phone phone = new Phone();
        GameCanvas menu = phone.app.menu;
        // KEY_STAR answers Yes to the sound question; KEY_POUND, in the next test, answers No.
        phone.key(menu, Canvas.KEY_STAR);
        assertTrue(GfxUtil.soundOn);
        assertEquals(2, GameCanvas.screen);
        // The intro starts asynchronously, so it is awaited, and it keeps playing after FIRE moves
        // on to the menu.
        Phone.await(() -> menu.intro.getState() == Player.STARTED);
        phone.action(menu, Canvas.FIRE);
        Phone.await(() -> GameCanvas.screen == 3);
        assertEquals(Player.STARTED, menu.intro.getState());
    }

    @Test
    public void soundNoKeepsTheMusicOff() throws Exception {
        Phone phone = new Phone();
        phone.key(phone.app.menu, Canvas.KEY_POUND);
        assertFalse(GfxUtil.soundOn);
        assertEquals(2, GameCanvas.screen);
        phone.pixels(phone.app.menu);
        assertTrue(phone.app.menu.intro.getState() != Player.STARTED);
    }

    @Test
    public void menuWrapsBothWays() throws Exception {
        Phone phone = Phone.atMenu();
        // Seven DOWNs then FIRE end on screen 100; in the second phone, one UP from the first row
        // wraps to the row that ends the MIDlet and closes the intro.
        phone.actions(phone.app.menu, Canvas.DOWN, 7);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(100, GameCanvas.screen);

        Phone exiting = Phone.atMenu();
        exiting.action(exiting.app.menu, Canvas.UP);
        exiting.action(exiting.app.menu, Canvas.FIRE);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != exiting.app);
        assertEquals(Player.CLOSED, exiting.app.menu.intro.getState());
    }

    @Test
    public void soundRowSetsTheVolumeWithinZeroToFiveAndSelectTogglesSound() throws Exception {
        Phone phone = Phone.atMenu();
        GameCanvas menu = phone.app.menu;
        phone.actions(menu, Canvas.DOWN, 2);
        // Row 2 adjusts the volume and clamps it to 0..5: seven LEFTs stop at 0, two RIGHTs give
        // 2, and seven more stop at 5.
        phone.actions(menu, Canvas.LEFT, 7);
        assertEquals(0, phone.app.volume.value);
        phone.actions(menu, Canvas.RIGHT, 2);
        assertEquals(2, phone.app.volume.value);
        phone.actions(menu, Canvas.RIGHT, 7);
        assertEquals(5, phone.app.volume.value);
        phone.action(menu, Canvas.FIRE);
        assertTrue(GfxUtil.soundOn);
        assertEquals("Sound ON", ((String[]) Phone.get(menu, "menuItems"))[2]);
        phone.action(menu, Canvas.FIRE);
        assertFalse(GfxUtil.soundOn);
        assertEquals("Sound OFF", ((String[]) Phone.get(menu, "menuItems"))[2]);
        // On row 1, LEFT leaves the volume at 5, so only the sound row changes it.
        phone.action(menu, Canvas.UP);
        phone.actions(menu, Canvas.LEFT, 1);
        assertEquals(5, phone.app.volume.value);
    }

    @Test
    public void instructionsAndAboutPageUpAndDownAndSelectGoesBack() throws Exception {
        Phone phone = Phone.atMenu();
        GameCanvas menu = phone.app.menu;
        // Back on the menu the row stays where it was: 1 Instructions, then 5 About.
        for (int screen : new int[]{11, 15}) {
            phone.actions(menu, Canvas.DOWN, screen == 11 ? 1 : 4);
            phone.action(menu, Canvas.FIRE);
            assertEquals(screen, GameCanvas.screen);
            int[] first = phone.pixels(menu);
            // DOWN turns the page, so the frame differs; after four DOWNs, five UPs bring back the
            // first frame, so UP stops at the first page.
            phone.action(menu, Canvas.DOWN);
            int[] second = phone.pixels(menu);
            assertFalse(Arrays.equals(first, second));
            phone.actions(menu, Canvas.DOWN, 3);
            phone.actions(menu, Canvas.UP, 3);
            phone.actions(menu, Canvas.UP, 2);
            assertArrayEquals(first, phone.pixels(menu));
            phone.action(menu, Canvas.FIRE);
            assertEquals(3, GameCanvas.screen);
        }
    }

    @Test
    public void topScoreShowsTheFiveBestAndSelectGoesBack() throws Exception {
        Phone phone = Phone.atMenu();
        // The array is set without saving; entering Top Score builds scoreValues from it under a
        // "Score" heading.
        phone.app.scoreTable.scores = new int[]{50, 40, 30, 20, 10};
        phone.actions(phone.app.menu, Canvas.DOWN, 3);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(13, GameCanvas.screen);
        assertArrayEquals(new String[]{"Score", "50", "40", "30", "20", "10"},
                (String[]) Phone.get(phone.app.menu, "scoreValues"));
        phone.pixels(phone.app.menu);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(3, GameCanvas.screen);
        assertSame(phone.app.menu, phone.app.display.getCurrent());
    }
}
