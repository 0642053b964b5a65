/*
 * Runs one loading job on a background thread, chosen by the mode passed in: releasing and loading
 * menu or barrel images, starting or resetting a level, or fetching a global high-score list over
 * HTTP. As each step completes it raises the shared static stage toward 128. It sets finished when
 * its work ends, so the loading screen, which polls both, can animate its bar and then switch
 * screens. The HTTP job percent-encodes the player name and email, splits the reply into a rank
 * line and entry lines, and hands them to the menu.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class HighScoreThread extends Thread {

    private static final String HEX = "0123456789ABCDEF";

    private Fama app;
    /**
     * Progress marker read by the loading screen; each job writes rising values and ends at 128 on
     * success, while the failure paths of the HTTP job leave it at 127.
     */
    static int stage = 0;
    /**
     * Set by each handled mode once its work ends; an unrecognised mode leaves it false.
     */
    boolean finished;
    /**
     * Selects the job in run and, after it finishes, which screen the loading canvas shows next.
     */
    int mode;
    
    public HighScoreThread(Fama mainapp, int mode) {
        app  = mainapp;
        this.mode = mode;
        finished = false;
    }

    // percent-encodes a value for use as a query parameter
    private static String encode(String value) {
        // A null value becomes the text "null" through String.valueOf before encoding.
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Letters, digits, '.', '-' and '_' pass through unchanged; anything else becomes '%'
            // plus two hex digits from the character's low eight bits, so a space (0x20) gives
            // "%20" and '@' (0x40) gives "%40".
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '.' || ch == '-' || ch == '_') {
                out.append(ch);
            } else {
                out.append('%').append(HEX.charAt((ch >> 4) & 15)).append(HEX.charAt(ch & 15));
            }
        }
        return out.toString();
    }

    public final void run() {
        // The label lets the HTTP branch leave the whole switch from inside its parsing loop.
        load: switch (mode) {
            case -100:
                stage = 25;
                app.menu.releaseImages();
                stage = 32;
                stage = 42;

                // Level start runs before image loading, as in mode 22, except that the game is
                // not reset first.
                app.barrel.startLevel();
                stage = 84;
                app.barrel.loadImages();
                stage = 128;
                finished = true;
                break;

            case 23:
                stage = 32;
                app.menu.releaseImages();
                stage = 42;
                app.barrel.loadImages();
                stage = 128;
                // Mode 23 only reloads barrel images and clears the quit request, resuming without
                // starting a new level.
                app.barrel.quitRequested = false;
                finished = true;
                break;

            case 22:
                stage = 25;
                app.menu.releaseImages();
                stage = 32;
                app.barrel.resetGame();

                stage = 42;
                app.barrel.startLevel();
                stage = 84;
                app.barrel.loadImages();
                stage = 128;
                finished = true;
                break;

            case 4:
                stage = 32;
                // Dropping the barrel images before loading the menu's lets their memory be
                // reclaimed rather than holding both sets at once.
                app.barrel.background = null;
                app.barrel.barrelImage = null;
                app.barrel.cursorImage = null;
                app.barrel.panelBg = null;
                app.barrel.panelFrames = new Image[10];
                app.barrel.gameOverImage = null;
                app.barrel.levelOverImage = null;

                stage = 64;
                app.menu.loadImages();
                // Returns the menu to the screen recorded in GameCanvas.screen.
                app.menu.setScreen(GameCanvas.screen);
                stage = 128;
                finished = true;
                break;

            case 20: {
                stage = 127;
                String response = "";
                String url = "http://highscores.example/backend/globalhighscore1.asp?game=BeamMeUp&name="
                        + encode(app.scoreScreen.name) + "&email=" + encode(app.scoreScreen.email);
                try {
                    HttpConnection connection;
                    // A null connection, an exception while reading, an unparsable count and a
                    // reply that runs out of separators each end the job the same way: finished is
                    // set and the menu shows screen 3, leaving stage at 127.
                    if ((connection = (HttpConnection) Connector.open(url)) == null) {
                        finished = true;
                        app.menu.setScreen(3);
                        break;
                    }
                    InputStream stream = connection.openInputStream();
                    // The length and response code are fetched but not used; the body is read byte
                    // by byte until end of stream, each byte taken as one character.
                    connection.getLength();
                    connection.getResponseCode();
                    int read;
                    while ((read = stream.read()) != -1) {
                        response += (char) read;
                    }
                    stream.close();
                    connection.close();
                } catch (Exception e) {
                    finished = true;
                    app.menu.setScreen(3);
                    break;
                }
                // the response ends with '{' followed by the number of entries; entries are separated by "~~"
                int count;
                try {
                    // The count is the text from after the first '{' to the end; any other
                    // character there throws and takes the failure path.
                    count = Integer.parseInt(response.substring(response.indexOf('{') + 1, response.length()));
                } catch (NumberFormatException e) {
                    finished = true;
                    app.menu.setScreen(3);
                    break;
                }
                int separators = 0;
                for (int at = response.indexOf("~~"); at != -1; at = response.indexOf("~~", at + 2)) {
                    separators++;
                }
                // Sized by the number of separators, which bounds how many lines the loop can
                // store.
                String[] lines = new String[separators];
                int index = 0;
                int lineCount = 0;
                // A reply without a rank line shows none, not the one of an earlier reply.
                app.menu.rankLine = null;
                // For "your rank is 5~~A~~B~~{3" the count is 3: the first segment becomes
                // rankLine and index goes to 1, then "A" is stored and index reaches 2, which
                // equals count-1, so entries becomes {"A"} and "B" is never read. Only count-1
                // segments are consumed, and a count of 1 or less never publishes.
                while (response.indexOf("~~") != -1) {
                    String line = response.substring(0, response.indexOf("~~"));
                    // Only the first segment can be the rank line; later segments containing the
                    // phrase are kept as entries.
                    if (index == 0 && line.indexOf("your rank is") != -1) {
                        app.menu.rankLine = line;
                    } else {
                        lines[lineCount] = line;
                        lineCount++;
                    }
                    response = response.substring(response.indexOf("~~") + 2);
                    if (index < count - 1) {
                        index++;
                        if (index == count - 1) {
                            app.menu.entries = new String[lineCount];
                            for (int i = 0; i < lineCount; i++) {
                                app.menu.entries[i] = lines[i];
                            }
                            // The menu switches to screen 20, the value of mode here, to show the
                            // fetched list.
                            app.menu.setScreen(mode);
                            stage = 128;
                            finished = true;
                            break load;
                        }
                    }
                }
                // Reached only if the response runs out of separators first, which is a failure too.
                finished = true;
                app.menu.setScreen(3);
                return;
            }

            case 1000:
                stage = 32;
                stage = 42;
                app.menu.loadImages();
                app.menu.setScreen(1000);
                stage = 128;
                finished = true;
                break;

            case 11:
                stage = 32;
                app.menu.releaseImages();
                stage = 42;
                stage = 128;
                finished = true;
                break;

            default:
                break;
        }
    }

}
