/*
 * Starts a JDK HttpServer on loopback as the highscore backend and points the MIDlet's HTTP proxy
 * at it. The tests then ask for the global scorecard from the menu and after a lost game. They
 * check the entries shown, scrolling, a sent player's rank line, and that a missing server, an
 * answer without a count, or too few lines all end on main menu screen 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** HighScoreThread mode 20 against a highscore server on loopback, through Fama as it starts. */
public class GlobalTest {

    /**
     * The answer splits into entries at "~~"; ENTRIES is the list the menu is expected to parse
     * from it.
     */
    private static final String LIST = "1. bob 50~~2. cy 40~~3. ann 30~~4. di 20~~5. ed 10~~6. flo 5~~";
    private static final String[] ENTRIES = {"1. bob 50", "2. cy 40", "3. ann 30", "4. di 20", "5. ed 10", "6. flo 5"};
    private HttpServer server;

    /** Serves the answer, with the rank line of a sent name "ann" on top when the answer has a count. */
    private void serve(String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            // Only a request carrying exactly this name and e-mail gets the extra rank line, so
            // sending bob checks that the line goes away.
            boolean ann = exchange.getRequestURI().getQuery().contains("name=ann&email=ann@example.com");
            // The rank line is added only when the answer has a "{" count. The answer then has one
            // more line, so "{7" becomes "{8" to match.
            byte[] body = (ann && answer.contains("{") ? "ann your rank is 3~~" + answer.replace("{7", "{8") : answer).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 lets the system choose a free port. With the proxy set to it, every HTTP request
        // the MIDlet makes reaches this server, and only the path decides the context.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Main menu, Global Scorecard, Continue: the loading bar until the menu canvas is back. */
    private static void askFromTheMenu(Phone phone) throws Exception {
        // Four DOWN presses reach the fifth row, the global scorecard, whose FIRE opens screen 14.
        // Star there starts the request.
        phone.actions(phone.app.menu, Canvas.DOWN, 4);
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(14, GameCanvas.screen);
        phone.key(phone.app.menu, Canvas.KEY_STAR);
        Phone.await(() -> phone.app.thread == null && phone.app.session.state == 0
                && phone.app.display.getCurrent() == phone.app.menu);
    }

    @Test
    public void theScorecardShowsTheListAndScrolls() throws Exception {
        serve(LIST + "{7");
        Phone phone = Phone.atMenu();
        phone.actions(phone.app.menu, Canvas.DOWN, 4);
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.key(phone.app.menu, Canvas.KEY_POUND);
        assertEquals(3, GameCanvas.screen);
        phone.actions(phone.app.menu, Canvas.UP, 4);
        askFromTheMenu(phone);
        assertEquals(20, GameCanvas.screen);
        assertArrayEquals(ENTRIES, phone.app.menu.entries);
        assertNull(phone.app.menu.rankLine);
        int[] top = phone.pixels(phone.app.menu);
        // Three DOWN presses move the list by one line. The same number of UP presses must draw
        // exactly the first picture again.
        phone.actions(phone.app.menu, Canvas.DOWN, 3);
        assertEquals(1, Phone.get(phone.app.menu, "scrollOffset"));
        phone.actions(phone.app.menu, Canvas.UP, 3);
        assertArrayEquals(top, phone.pixels(phone.app.menu));
        phone.action(phone.app.menu, Canvas.FIRE);
        assertEquals(3, GameCanvas.screen);
    }

    @Test
    public void submitScoreYesSendsTheEnteredNameAndShowsItsRank() throws Exception {
        serve(LIST + "{7");
        Phone phone = Phone.atMenu();
        phone.startGame(0);
        phone.loseGame();
        phone.action(phone.app.menu, Canvas.FIRE);
        phone.key(phone.app.menu, Canvas.KEY_STAR);
        // Star on the confirm screen sets submitting before the form appears, so OK then goes to
        // the server.
        assertTrue(phone.app.scoreScreen.submitting);
        Phone.await(() -> phone.app.display.getCurrent() == phone.app.scoreScreen);
        phone.enterScore("ann", "ann@example.com");
        Phone.await(() -> GameCanvas.screen == 20 && phone.app.display.getCurrent() == phone.app.menu);
        assertEquals("ann your rank is 3", phone.app.menu.rankLine);
        assertArrayEquals(ENTRIES, phone.app.menu.entries);
        phone.enterScore("bob", "bob@example.com");
        Phone.await(() -> phone.app.thread == null && phone.app.display.getCurrent() == phone.app.menu);
        assertNull(phone.app.menu.rankLine);
    }

    @Test
    public void noServerNoCountOrTooFewLinesEndsOnTheMainMenu() throws Exception {
        serve(LIST);
        Phone phone = Phone.atMenu();
        askFromTheMenu(phone);
        assertEquals(3, GameCanvas.screen);
        server.stop(0);
        // With "{9" against six lines the answer has too few lines. The third case, after stopping
        // the server, has nothing answering at all.
        serve(LIST + "{9");
        phone.actions(phone.app.menu, Canvas.UP, 4);
        askFromTheMenu(phone);
        assertEquals(3, GameCanvas.screen);
        server.stop(0);
        phone.actions(phone.app.menu, Canvas.UP, 4);
        askFromTheMenu(phone);
        assertEquals(3, GameCanvas.screen);
    }
}
