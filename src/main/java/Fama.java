/*
 * Builds every shared object once in startApp, puts the menu canvas on screen and starts a
 * background thread whose run method repaints or ticks one screen about every 60 ms. Each pass
 * reads session.state, so other classes move the game between the menu, the board and the loading
 * bar just by setting that field and the current Displayable. The objects must exist before the
 * loop starts, because run reads menu, barrel, canvas and session on its first pass. destroyApp
 * stops the loop through the volatile running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the canvases and everything they reach through it, and runs the frame
 * loop that acts on session.state: 0 the menu, 1 the game, 2 the loading bar.
 */
public final class Fama extends MIDlet implements Runnable {

    static int gameState;

    Display display;
    GameCanvas menu;
    BarrelCanvas barrel;
    LoadingCanvas canvas;
    HighScoreThread thread;
    TextDrawer fonts;
    Session session;
    Volume volume;
    Levels levels;
    ScoreTable scoreTable;
    ScoreEntry scoreScreen;
    private Thread loop;
    private volatile boolean running;

    protected final void startApp() {
        // A MIDlet can receive startApp again after pauseApp; the existing loop thread means
        // everything is already built, so nothing is created twice.
        if (loop != null) {
            return;
        }
        display = Display.getDisplay(this);
        fonts = new TextDrawer();
        session = new Session();
        volume = new Volume();
        levels = new Levels();
        scoreTable = new ScoreTable(this);
        scoreScreen = new ScoreEntry(this);
        menu = new GameCanvas(this);
        barrel = new BarrelCanvas(this);
        canvas = new LoadingCanvas(this);
        display.setCurrent(menu);
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // The loop sees this at its next check, so it ends within one 60 ms sleep instead of
        // straight away.
        running = false;
        if (menu.intro != null) {
            menu.intro.close();
        }
    }

    public final void run() {
        while (running) {
            switch (session.state) {
                case 0:
                    // While the menu shows screen 0, each frame adds 4 to the bar. A barMax of 100
                    // would take 25 frames, about 1.5 s, and the next frame then switches to
                    // screen 1.
                    if (GameCanvas.screen == 0) {
                        if (menu.barFill < menu.barMax) {
                            menu.barFill += 4;
                        }
                        else {
                            menu.setScreen(1);
                        }
                    }
                    menu.repaint();
                    break;
                case 1:
                    barrel.repaint();
                    break;
                case 2:
                    canvas.tick();
                    break;
                default:
                    break;
            }
            // An interrupt ends the loop for good, whatever running holds.
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
