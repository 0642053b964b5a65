/*
 * Draws a loading screen whose white bar follows the stage value of the running HighScoreThread.
 * Once that thread is finished, it hands control to the menu or the barrel screen according to the
 * thread's mode. tick advances the bar; at hand-off it resets the fade settings in GfxUtil through
 * configure, sets the session state and clears the thread reference, then requests a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {

    private Fama app;
    private static String message = "";
    /**
     * Bar width in pixels; it is reset to 0 at each hand-off.
     */
    private int progress;
    /**
     * Pixels added per tick while the job is still running.
     */
    private int step;
    
    public LoadingCanvas(Fama mainapp) {
        app = mainapp;
        step = 1;
    }

    public final void paint(Graphics g) {
        GfxUtil.clear(g);
        g.setColor(0xffffff);
        // The bar grows rightward from x 0 as progress rises, three pixels tall.
        g.fillRect(0, 113, progress, 3);
        app.fonts.setStyle(0);
        app.fonts.draw(g, message, 64, 98, Graphics.HCENTER | Graphics.TOP, 1);
    }
    
    /**
     * Mode 0 sets all four fade values to 200 with fade step 1, mode 1 only sets the fade mode to
     * 0, and any other mode changes nothing.
     */
    private void configure(int mode) {
        switch (mode) {
            case 0:
                GfxUtil.fadeRed   = 200;
                GfxUtil.fadeGreen = 200;
                GfxUtil.fadeBlue  = 200;
                GfxUtil.fadeAlpha = 200;
                GfxUtil.fadeMode = 0;
                GfxUtil.fadeStep = 1;
                return;
            default:
                if (mode == 1) {
                    GfxUtil.fadeMode = 0;
                    return;
                }
                break;
        }
    }

    final void tick() {
        GfxUtil.setMode(1);
        // While the thread runs, the bar creeps by step but stops 10 short of stage; once finished
        // it jumps by 25 per tick, so from 100 against a stage of 128 it goes to 125, then 150,
        // and the next tick hands off.
        if (app.thread != null && app.thread.finished) {
            if (progress < HighScoreThread.stage) {
                progress += 25;
            } else {
                // Mode 11 sets session state 3 without changing the display; mode 1000 falls into
                // default after switching to the menu; an unlisted mode keeps the thread, so later
                // ticks repeat this branch without change.
                switch (app.thread.mode) {
                    case 4:
                    case 20:
                        configure(0);
                        progress = 0;
                        app.session.state = 0;
                        app.display.setCurrent(app.menu);
                        app.thread = null;
                        break;
                    case 11:
                        configure(0);
                        progress = 0;
                        app.thread = null;
                        app.session.state = 3;
                        break;
                    case 1000:
                        configure(0);
                        progress = 0;
                        app.thread = null;
                        app.session.state = 0;
                        app.display.setCurrent(app.menu);

                    default:
                        break;

                    case 22:
                    case -100:
                    case 23:
                        configure(1);
                        progress = 0;
                        app.thread = null;
                        app.session.state = 1;
                        app.display.setCurrent(app.barrel);
                        break;
                }
            }
        } else if (progress < HighScoreThread.stage - 10) {
            progress += step;
        }
        repaint();
    }

}
