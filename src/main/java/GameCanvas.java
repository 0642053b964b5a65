/*
 * Drives the game's intro, menu, info and score screens on a fixed 128×128 canvas as a state
 * machine keyed by the static screen code. setScreen clears the fields the old screen used, picks
 * the new code and fills in that screen's layout, labels and text. paint draws according to the
 * code, and keyPressed moves selections or calls handleSelect, which chooses the next code. Some
 * codes are transient and are rewritten by paint on its next pass: 30 and 31 become 10, and paint
 * on 10 hands off to a HighScoreThread and makes app.canvas the current display. The intro MIDI
 * player is created once and is started or stopped through setMusic, with its volume taken from
 * app.volume.value.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas {

    private Fama app;
    /**
     * Current screen code. It is static, so every instance shares it. Code that writes it directly
     * instead of calling setScreen skips both the teardown and the setup passes.
     */
    static int screen;
    /**
     * Width in pixels of the black fill drawn over the red bar on screen 0. With barMax at 100, a
     * barFill of 50 covers half the bar. setScreen resets it to 0 when screen 0 is left.
     */
    int barFill;
    /**
     * Highlighted row of menuItems on screens 3, 4 and 41. It also decides the redirect in
     * setScreen and which target handleSelect picks.
     */
    private int selected;
    private int listX, listY;
    private int rowHeight;
    private int listWidth;
    /**
     * Index of the first of the five entries shown on screen 20. keyPressed keeps it between 0 and
     * entries.length - 5, and setScreen never resets it.
     */
    private int scrollOffset;
    /**
     * Highlighted row on screen 21. It wraps over menuItems the same way selected does.
     */
    private int levelIndex;
    /**
     * Left (0) or right (1) option on screen 200. paint puts the select1 marker at x 3 or x 68 to
     * match.
     */
    int choice;
    /**
     * When non-null, this is drawn upper-cased in style 1 above the five scrolled rows of screen
     * 20.
     */
    String rankLine;
    private Image logoImage;
    private Image soundImage;
    private Image introImage;
    private Image imgVol0, imgVol1;
    private Image[] imgNum;
    private Image[] imgSc;
    private Image select1;
    private Image select0;
    /**
     * MIDI player for the menu music. It stays null if creating it failed.
     */
    Player intro;
    private String[] menuItems;
    String[] entries;
    private String[] scoreValues;
    int barMax;
    private int barHeight;
    private int barX;
    private int barY;
    private int otherKeyLabelX;
    private int keyLabelX;
    private int menuX, menuY, menuSpacing;
    private int titleY;
    private int textOffset;
    /**
     * pageIndex is the 1-based page that drawPagedMenu shows. keyPressed moves it without bounds
     * and drawPagedMenu clamps it before drawing. setScreen never resets it, so a paged screen
     * opens on the page last used, clamped to its own page count.
     */
    private int pageCount, pageIndex;
    private String otherKeyLabel;
    private String keyLabel;
    private String title;
    private VolumeControl volumeControl;

    /**
     * Loads the logo, sound-prompt and intro images, then the menu images, and sets up screen 0.
     * It then creates the MIDI player and takes its VolumeControl. A failure is printed and leaves
     * intro or volumeControl null; setMusic catches the exceptions that this causes later.
     */
    public GameCanvas(Fama app) {
        this.app = app;

        screen = 0;
        barFill = 0;
        selected = 0;
        menuItems = null;

        soundImage = GfxUtil.loadImage("/soundImg.png");
        logoImage = GfxUtil.loadImage("/fuguLogo.png");
        introImage = GfxUtil.loadImage("/intro.png");
        loadImages();
        // screen is already 0 here, so the teardown pass clears the bar fields and the setup pass
        // sets them again: barMax 100, barX 14, barY 116.
        setScreen(0);
        try {

            intro = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            intro.prefetch();
            intro.realize();
            volumeControl = (VolumeControl) intro.getControl("VolumeControl");
        } catch (IOException e) {
            System.out.println("" + e);
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Clips drawing to the 128×128 area, then draws or acts according to screen. Several codes
     * draw nothing and only switch to another code, which shows once paint runs again.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        switch (screen) {

            case -3:
                // intro finished: free its images, then continue as screen 32
                soundImage = null;
                logoImage = null;
                introImage = null;
            // Code 32 is the "Main menu" row of screen 4 (30 + 2). It rebuilds the main menu and
            // puts the highlight back on the first row.
            case 32:
                setScreen(3);
                selected = 0;
                break;
            case 0:

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 128, 128);

                GfxUtil.drawImage(graphics, logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);

                graphics.setColor(0xff0000);
                // The full red bar is barMax wide, and the black fill over it is barFill wide,
                // both starting at barX.
                graphics.fillRect(barX, barY, barMax, barHeight);

                graphics.setColor(0x000000);
                graphics.fillRect(barX, barY, barFill, barHeight);
                return;
            case 1:

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 128, 128);

                GfxUtil.drawImage(graphics, soundImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);

                graphics.setColor(0x000000);
                // A black strip over the bottom 20 pixels (y 108 to 128) backs the two soft-key
                // labels, which are drawn at y 113.
                graphics.fillRect(0, 128 - (15 + 5), 128, 20);

                app.fonts.setStyle(0);
                app.fonts.draw(graphics, keyLabel, keyLabelX, 128 - 15, Graphics.TOP | Graphics.HCENTER, 1);
                app.fonts.draw(graphics, otherKeyLabel, otherKeyLabelX, 128 - 15, Graphics.TOP | Graphics.HCENTER, 1);
                return;

            case 2:

                // Music follows the choice made on screen 1. The intro image stays on screen until
                // handleSelect sets code -3. If the image never loaded, the code switches to -3 at
                // once.
                setMusic(GfxUtil.soundOn);
                if (introImage != null) {
                    GfxUtil.drawImage(graphics, introImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                screen = -3;
                selected = 0;
                return;
            case 3:

                setMusic(GfxUtil.soundOn);
                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);

                drawOptionList(graphics, menuX, menuY, menuSpacing, selected, Graphics.TOP | Graphics.LEFT);

                if (GfxUtil.soundOn) {
                    GfxUtil.drawImage(graphics, imgVol0, menuX + 59 + 20, menuY + 2 * menuSpacing - 4, Graphics.TOP | Graphics.LEFT);
                    // Only the first 5 pixels per volume step of imgVol1 show through this clip,
                    // so volume 3 reveals 15 pixels. The clip is then put back to the full screen.
                    graphics.setClip(menuX + 59 + 29, menuY + 2 * menuSpacing + 1 - 4, 5 * app.volume.value, 15);
                    GfxUtil.drawImage(graphics, imgVol1, menuX + 59 + 29, menuY + 2 * menuSpacing + 1 - 4, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 128, 128);
                    return;
                }

                break;
            case 4:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                drawOptionList(graphics, menuX, menuY, menuSpacing, selected, Graphics.TOP | Graphics.LEFT);
                return;
            case 10:

                // Both branches stop the music, start a HighScoreThread and make app.canvas
                // current. The thread gets mode 23 when quitRequested is set and mode 22
                // otherwise.
                Fama.gameState = 2;
                if (app.barrel.quitRequested) {
                    setMusic(false);
                    app.thread = new HighScoreThread(app, 23);
                    app.thread.start();
                    app.session.state = 2;
                    app.display.setCurrent(app.canvas);
                    return;
                }
                setMusic(false);
                app.thread = new HighScoreThread(app, 22);
                app.thread.start();
                app.session.state = 2;
                app.display.setCurrent(app.canvas);
                return;
            case 11:
            case 15:

                // Text screens with a title and one soft-key label. The text body is paged through
                // drawPagedMenu.
                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                app.fonts.setStyle(0);
                app.fonts.draw(graphics, title, 54, titleY, Graphics.TOP | Graphics.HCENTER, 1);
                app.fonts.draw(graphics, keyLabel, keyLabelX, 128 - 15, Graphics.TOP | Graphics.LEFT, 1);
                // The 5 passed here is taken by drawPagedMenu as pageSize, but the method always
                // splits pages every 5 items regardless.
                drawPagedMenu(graphics, menuItems, 64, menuY, 5, menuSpacing, 0);
                return;
            case 13:
            case 20:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                app.fonts.setStyle(0);
                app.fonts.draw(graphics, title, 64, titleY, Graphics.TOP | Graphics.HCENTER, 1);

                // Five shaded rows start one rowHeight below listY. The top row is left for the
                // header in case 13 and the rank line in case 20.
                for (int rowIndex = 0; rowIndex <= 4; rowIndex++) {
                    if (rowIndex % 2 == 1) {
                        graphics.setColor(62, 62, 62);
                    }
                    else {
                        graphics.setColor(42, 42, 42);
                    }
                    graphics.fillRect(listX, listY + rowHeight * rowIndex + rowHeight, listWidth, rowHeight);
                }
                switch (screen) {
                    case 13:

                        graphics.setColor(0xffffff);
                        graphics.fillRect(listX, listY, listWidth, rowHeight);

                        graphics.setColor(0x000000);
                        // A 2-pixel divider at listX + listWidth/3 (12 + 35 = 47) runs six rows
                        // high. Rank text is centred at listX + listWidth/6 = 29 and scores at
                        // listX + 2*(listWidth/3) = 82.
                        graphics.fillRect(listX + listWidth / 3, listY, 2, rowHeight * 6);

                        // Row 0 is the header and is drawn in style 1. Text y is listY +
                        // row*rowHeight + textOffset - 4, which with 20, 15 and 4 gives 20, 35,
                        // ..., 95, so each line sits on its band.
                        for (int rowIndex = 0; rowIndex < entries.length; rowIndex++) {

                            if (rowIndex == 0) {
                                app.fonts.setStyle(1);
                            }
                            else {
                                app.fonts.setStyle(0);
                            }

                            app.fonts.draw(graphics, entries[rowIndex], listX + listWidth / 6, listY + rowIndex * rowHeight + textOffset - 4, Graphics.TOP | Graphics.HCENTER, 1);
                            app.fonts.draw(graphics, scoreValues[rowIndex], listX + (listWidth / 3) * 2, listY + rowIndex * rowHeight + textOffset - 4, Graphics.TOP | Graphics.HCENTER, 1);

                        }

                        break;

                    case 20:

                        if (rankLine != null) {
                            app.fonts.setStyle(1);
                            app.fonts.draw(graphics, rankLine.toUpperCase(), 64, listY + 5, Graphics.TOP | Graphics.HCENTER, 1);
                            app.fonts.setStyle(0);
                            for (int visibleIndex = 0; visibleIndex < 5; visibleIndex++) {
                                // This draws entries[scrollOffset..scrollOffset+4], so entries
                                // must hold at least 5 items. HighScoreThread mode 20 fills
                                // entries before it sets this screen.
                                app.fonts.draw(graphics, entries[visibleIndex + scrollOffset], 64, listY + visibleIndex * rowHeight + rowHeight + textOffset - 4, Graphics.TOP | Graphics.HCENTER, 1);
                            }
                        }
                        else {
                            app.fonts.setStyle(0);
                            for (int visibleIndex = 0; visibleIndex < 5; visibleIndex++) {
                                app.fonts.draw(graphics, entries[visibleIndex + scrollOffset], 64, listY + visibleIndex * rowHeight + rowHeight + textOffset - 4, Graphics.TOP | Graphics.HCENTER, 1);
                            }
                        }

                        app.fonts.setStyle(0);
                        // "{" marks that rows exist above the visible five, and "}" marks rows
                        // below them.
                        if (scrollOffset > 0) {
                            app.fonts.draw(graphics, "{", 64, listY + 150, Graphics.TOP | Graphics.HCENTER, 1);
                        }

                        if (scrollOffset < entries.length - 5) {

                            app.fonts.draw(graphics, "}", 64, listY + 150, Graphics.TOP | Graphics.HCENTER, 1);
                        }

                        break;
                    default:
                        break;
                }
                app.fonts.draw(graphics, keyLabel, keyLabelX, 128 - 15, Graphics.TOP | Graphics.LEFT, 1);
                return;
            case 14:
            case 40:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                // Plain text screens: every menuItems line is drawn menuSpacing apart, followed by
                // both soft-key labels and the title.
                for (int i = 0; i < menuItems.length; i++) {
                    app.fonts.setStyle(0);
                    app.fonts.draw(graphics, menuItems[i], menuX, menuY + i * menuSpacing, Graphics.TOP | Graphics.LEFT, 1);
                }
                app.fonts.setStyle(0);
                app.fonts.draw(graphics, otherKeyLabel, otherKeyLabelX, 128 - 15, Graphics.TOP | Graphics.HCENTER, 1);
                app.fonts.draw(graphics, keyLabel, keyLabelX, 128 - 15, Graphics.TOP | Graphics.LEFT, 1);
                app.fonts.draw(graphics, title, 64, titleY, Graphics.TOP | Graphics.HCENTER, 1);
                return;
            case 16:
            case 33:

                // Codes 16 (main-menu row 6) and 33 (screen 4 row 3) stop the music and shut the
                // MIDlet down.
                setMusic(false);
                app.destroyApp(false);
                app.notifyDestroyed();
                return;
            case 21:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                // Draws menuItems at fixed positions, 30 pixels apart starting at y 120, with
                // levelIndex highlighted.
                drawOptionList(graphics, 20, 120, 30, levelIndex, Graphics.TOP | Graphics.LEFT);
                return;
            case 30:

                // Code 30 is the "Continue Game" row of screen 4 (30 + 0), and it simply becomes
                // 10.
                screen = 10;
                return;
            case 31:

                // Code 31 ("New Game", 30 + 1) clears quitRequested first, so screen 10 then picks
                // mode 22 instead of 23.
                app.barrel.quitRequested = false;
                screen = 10;
                return;
            case 41:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);

                // The imgSc images are stacked 40 pixels apart from y 10. The two numbers go at y
                // 27 and y 67: the first shows level - 1 and the second the score. Option rows
                // start at y 103, 15 pixels apart, and the selected row uses style 1.
                for (int i = 0; i < imgSc.length; i++) {
                    GfxUtil.drawImage(graphics, imgSc[i], 64, 10 + i * 40, Graphics.TOP | Graphics.HCENTER);

                }
                GfxUtil.drawNumber(graphics, imgNum, 44, 12 + 15, Graphics.TOP | Graphics.LEFT, 15, app.barrel.level - 1, 2);
                GfxUtil.drawNumber(graphics, imgNum, 44, 12 + 15 + 40, Graphics.TOP | Graphics.LEFT, 15, app.barrel.score, 3);

                for (int rowIndex = 0; rowIndex < menuItems.length; rowIndex++) {

                    if (rowIndex == selected) {
                        app.fonts.setStyle(1);
                        app.fonts.draw(graphics, menuItems[rowIndex], 64, 103 + rowIndex * 15, Graphics.TOP | Graphics.HCENTER, 1);
                    }
                    else {
                        app.fonts.setStyle(0);
                        app.fonts.draw(graphics, menuItems[rowIndex], 64, 103 + rowIndex * 15, Graphics.TOP | Graphics.HCENTER, 1);
                    }
                }
                return;
            case 100:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                drawPagedMenu(graphics, menuItems, 64, menuY, 5, menuSpacing, 0);
                return;
            case 200:

                GfxUtil.beginFrame(graphics);
                GfxUtil.setAnchor(0);
                GfxUtil.drawImage(graphics, select0, 0, -15, Graphics.TOP | Graphics.LEFT);
                // Any choice value other than 0 or 1 shows no marker.
                if (choice == 0) {
                    GfxUtil.drawImage(graphics, select1, 3, 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                if (choice == 1) {
                    GfxUtil.drawImage(graphics, select1, 68, 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Starts or stops the intro player. When starting, volume steps 0..5 map to levels 0..100, so
     * step 3 gives 60. Any exception is dropped, including the NullPointerException that occurs
     * when intro or volumeControl is null, so a missing player leaves the game silent.
     */
    final void setMusic(boolean on) {
        try {
            if (on) {
                intro.start();
                volumeControl.setLevel(app.volume.value * 20);
            }
            else {
                intro.stop();
            }
        } catch (Exception e) {
            // playback problems are ignored
        }
    }

    /**
     * Maps the key to a game action. Up and down move the highlight, page or scroll position of
     * the current screen, left and right change the volume or the choice, and fire selects. Any
     * other key is checked by its raw code for the soft keys.
     */
    public final void keyPressed(int key) {

        int action = getGameAction(key);
        switch (action) {

            case UP:

            case KEY_NUM2: {

                switch (screen) {
                    case 3:
                    case 4:
                    case 41:
                        // Wraps around: moving up from row 0 goes to the last row, for example row
                        // 6 of the seven-item main menu.
                        selected = selected <= 0 ? selected + (menuItems.length - 1) : selected - 1;
                        break;
                    case 11:
                    case 15:
                    case 100:
                        // This may push pageIndex below 1 or past pageCount; drawPagedMenu clamps
                        // it on the next paint.
                        pageIndex--;
                        break;
                    case 20:

                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        break;
                    case 21:

                        levelIndex = levelIndex <= 0 ? levelIndex + (menuItems.length - 1) : levelIndex - 1;
                        break;
                    default:
                        break;
                }
            }
            break;
            case LEFT:

            case KEY_NUM4: {

                switch (screen) {
                    case 3:

                        // Only row 2 of the main menu (the sound row) reacts to left and right,
                        // keeping app.volume.value within 0..5. The next paint of screen 3 applies
                        // the new value through setMusic and redraws the bar.
                        if (selected == 2) {
                            if (app.volume.value > 0) {
                                app.volume.value--;
                            }
                        }
                        break;
                    case 200:

                        // While quitRequested is set, the choice on screen 200 cannot change.
                        if (!app.barrel.quitRequested) {
                            choice = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            case RIGHT:

            case KEY_NUM6: {

                switch (screen) {
                    case 3:

                        if (selected == 2) {
                            if (app.volume.value < 5) {
                                app.volume.value++;
                            }
                        }
                        break;
                    case 200:

                        if (!app.barrel.quitRequested) {
                            choice = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            case DOWN:

            case KEY_NUM8: {

                switch (screen) {
                    case 3:
                    case 4:
                    case 41:
                        // Wraps around: moving down from the last row goes back to row 0.
                        selected = selected >= menuItems.length - 1 ? 0 : selected + 1;
                        break;
                    case 11:
                    case 15:
                    case 100:
                        pageIndex++;
                        break;
                    case 20:

                        // With 8 entries the offset stops at 3, which shows entries 3 to 7.
                        if (scrollOffset < entries.length - 5) {
                            scrollOffset++;
                        }
                        break;
                    case 21:

                        levelIndex = levelIndex >= menuItems.length - 1 ? 0 : levelIndex + 1;
                        break;
                    default:
                        break;
                }
            }
            break;
            case FIRE:

            case KEY_NUM5:

                handleSelect();
                break;
            default:
                switch (key) {

                    // Key codes -6 and -7 are treated like * and # as soft keys. The label in
                    // keyLabel or otherKeyLabel is the one drawn near each key.
                    case -7:
                    case KEY_POUND: {

                        switch (screen) {
                            case 1:

                                // On screen 1 the # side means "No": sound is turned off and the
                                // intro screen follows.
                                GfxUtil.soundOn = false;
                                setScreen(2);
                                return;
                            case 14:

                                setScreen(3);
                                return;
                            case 40:

                                // The score is offered for submission only if it beats at least
                                // one of the five stored scores. Otherwise the main menu opens
                                // with its first row highlighted.
                                if (app.scoreTable.scores[0] >= app.barrel.score
                                        && app.scoreTable.scores[1] >= app.barrel.score
                                        && app.scoreTable.scores[2] >= app.barrel.score
                                        && app.scoreTable.scores[3] >= app.barrel.score
                                        && app.scoreTable.scores[4] >= app.barrel.score) {
                                    setScreen(3);
                                    selected = 0;
                                    break;
                                }
                                // The # answer ("No") opens the score screen with submitting
                                // false, while * below opens it with submitting true.
                                app.scoreScreen.submitting = false;
                                app.display.setCurrent(app.scoreScreen);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
                    case -6:
                    case KEY_STAR: {

                        switch (screen) {
                            case 1:

                                GfxUtil.soundOn = true;
                                setScreen(2);
                                break;
                            case 14:

                                // On screen 14, * ("Continue(*)") starts a HighScoreThread in mode
                                // 20 and makes app.canvas current.
                                app.thread = new HighScoreThread(app, 20);
                                app.thread.start();
                                app.session.state = 2;
                                app.display.setCurrent(app.canvas);
                                break;
                            case 40:

                                app.scoreScreen.submitting = true;
                                app.display.setCurrent(app.scoreScreen);
                                break;
                            default:
                                // On every other screen, * acts like fire.
                                handleSelect();
                                return;
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Loads the volume-bar images, the select0 and select1 markers, the digits /sc/0.png to
     * /sc/9.png into imgNum, and images into imgSc. Any exception stops loading and prints a
     * message, leaving the rest of the fields null.
     */
    final void loadImages() {
        try {
            imgVol0 = GfxUtil.loadImage("/vol0.png");
            imgVol1 = GfxUtil.loadImage("/vol1.png");
            GfxUtil.loadImage("/mtitle.png");
            select0 = GfxUtil.loadImage("/select0.png");
            select1 = GfxUtil.loadImage("/select1.png");
            imgNum = new Image[10];
            imgSc = new Image[3];

            for (int i = 0; i < imgNum.length; i++) {
                imgNum[i] = GfxUtil.loadImage("/sc/" + i + ".png");
            }
            for (int i = 0; i < imgSc.length; i++) {
                imgSc[0] = GfxUtil.loadImage("/sc/lsc.png");
                imgSc[1] = GfxUtil.loadImage("/sc/tsc.png");
            }

        } catch (Exception e) {
            System.out.println("InstallImage_Menu err...");
        }
    }

    /**
     * Drops the volume-bar and digit images. Screen 3 with sound on and screen 41 both draw them,
     * so loadImages has to run again before either screen is shown.
     */
    final void releaseImages() {
        imgVol0 = null;
        imgVol1 = null;

        imgNum = null;
    }

    /**
     * Splits menuItems into pages of five and clamps pageIndex into 1..pageCount. It draws that
     * page centred at x 64 from y, one row every rowSpacing, and adds "}" and "{" marks at y 116.
     * For example, 12 items give pageCount 3, and page 3 covers indices 10 to 14 but stops after
     * 11.
     */
    private void drawPagedMenu(Graphics graphics, String[] menuItems, int x, int y, int pageSize, int rowSpacing, int startX) {
        if (menuItems.length % 5 == 0) {
            pageCount = menuItems.length / 5;
        }
        else {
            pageCount = menuItems.length / 5 + 1;
        }

        // keep the page number inside 1..pageCount
        if (pageIndex < 1) {
            pageIndex = 1;
        }
        if (pageIndex > pageCount) {
            pageIndex = pageCount;
        }
        app.fonts.setStyle(0);

        for (int i = pageIndex * 5 - 5; i < pageIndex * 5; i++) {

            app.fonts.draw(graphics, menuItems[i], 64, y + (i - pageIndex * 5 + 5) * rowSpacing, Graphics.HCENTER | Graphics.TOP, 1);
            if (i == menuItems.length - 1) {
                // Jumping i to 100 ends the loop after the last item, so a short last page does
                // not read past the array. This holds as long as pageIndex*5 is at most 101.
                i = 100;
            }
        }
        // The first of several pages shows only "}", the last shows only "{", and middle pages
        // show both. A single page shows neither mark.
        if (pageIndex == 1 && pageCount != 1) {
            app.fonts.draw(graphics, "}", 64, 116, Graphics.HCENTER | Graphics.TOP, 1);
        }
        else if (pageIndex == pageCount && pageCount != 1) {
            app.fonts.draw(graphics, "{", 64, 116, Graphics.HCENTER | Graphics.BOTTOM, 1);
        }
        else if (pageCount > 1) {
            app.fonts.draw(graphics, "}", 64, 116, Graphics.HCENTER | Graphics.TOP, 1);
            app.fonts.draw(graphics, "{", 64, 116, Graphics.HCENTER | Graphics.BOTTOM, 1);
        }

    }

    /**
     * Draws every menuItems row at x + 20, rowHeight apart starting at y. The highlighted row uses
     * style 0 and the rest use style 1, the reverse of screen 41.
     */
    private void drawOptionList(Graphics graphics, int x, int y, int rowHeight, int highlightIndex, int alignment) {

        for (int i = 0; i < menuItems.length; i++) {

            if (i == highlightIndex) {
                app.fonts.setStyle(0);
                app.fonts.draw(graphics, menuItems[i], x + 20, y + i * rowHeight, Graphics.TOP | Graphics.LEFT, 1);
            }
            else {
                app.fonts.setStyle(1);
                app.fonts.draw(graphics, menuItems[i], x + 20, y + i * rowHeight, Graphics.TOP | Graphics.LEFT, 1);
            }
        }
    }

    /**
     * Clears the fields the current screen set up, chooses the new code, and then sets the layout,
     * labels and text that paint and keyPressed read for that code. Writing screen directly skips
     * both passes, so it only works for codes that need no fields.
     */
    final void setScreen(int newScreen) {
        // release what the screen being left has set up
        switch (screen) {

            case 0:

                barMax = 0;
                barHeight = 0;
                barX = 0;
                barY = 0;
                selected = 0;
                barFill = 0;
                break;
            case 1:

                otherKeyLabel = null;
                keyLabel = null;
                otherKeyLabelX = 0;
                keyLabelX = 0;
                break;
            case 3:

            case 4:

            case 100:
                menuX = 0;
                menuY = 0;
                menuSpacing = 0;

                menuItems = null;
                break;
            case 11:
                menuX = 0;
                menuY = 0;
                menuSpacing = 0;
                title = null;
                titleY = 0;
                keyLabel = null;
                // Leaving the instructions screen resets keyLabelX to 24 rather than 0.
                keyLabelX = 24;
                menuItems = null;
                break;
            case 13:
                listX = 0;
                listY = 0;
                rowHeight = 0;
                textOffset = 0;
                listWidth = 0;
                title = null;
                titleY = 0;
                keyLabel = null;
                keyLabelX = 0;
                entries = null;
                scoreValues = null;
                break;
            case 14:

            case 40:
                menuX = 0;
                menuY = 0;
                menuSpacing = 0;
                keyLabel = null;
                otherKeyLabel = null;
                keyLabelX = 0;
                otherKeyLabelX = 0;
                menuItems = null;
                break;
            case 15:
                menuX = 0;
                menuY = 0;
                menuSpacing = 0;
                title = null;
                titleY = 0;
                keyLabel = null;
                keyLabelX = 0;
                menuItems = null;
                break;
            case 20:
                listX = 0;
                listY = 0;
                rowHeight = 0;
                textOffset = 0;
                listWidth = 0;
                title = null;
                titleY = 0;
                keyLabel = null;
                keyLabelX = 0;
                entries = null;
                break;
            case 41:
                selected = 0;
                keyLabel = null;
                otherKeyLabel = null;
                keyLabelX = 0;
                otherKeyLabelX = 0;
                break;
            default:
                break;
        }
        // the first main menu entry passes through screens 100 and 200
        if (selected == 0 && screen == 3) {
            screen = 100;
        }
        else if (selected == 0 && screen == 100) {
            screen = 200;
        }
        else {
            screen = newScreen;
        }
        // Code 1000 always ends on screen 3, overriding the redirect above, and the main menu is
        // then built.
        if (newScreen == 1000) {
            screen = 3;
        }
        switch (screen) {
            case 0:

                barMax = 100;
                barHeight = 8;
                // With barMax 100 this centres the bar: (128 - 100) / 2 = 14.
                barX = (128 - barMax) / 2;
                barY = 116;
                return;
            case 1:

                otherKeyLabel = "Yes(*)";
                keyLabel = "(#)No";
                otherKeyLabelX = 20;
                keyLabelX = 108;
                return;
            case 3:

                menuX = 0;
                menuY = 20;
                menuSpacing = 13;
                menuItems = new String[]{"Start Game", "Instructions", "Sound ON", "Top Score",
                        "Global Scorecard", "About Examplesoft", "Exit"};
                // Row 0 reads "Continue Game" while quitRequested is set, and row 2 shows the
                // current soundOn state.
                if (app.barrel.quitRequested) {
                    menuItems[0] = "Continue Game";
                }
                else {
                    menuItems[0] = "Start Game";
                }
                if (GfxUtil.soundOn) {
                    menuItems[2] = "Sound ON";
                    return;
                }
                menuItems[2] = "Sound OFF";
                return;
            case 4:

                menuX = 0;
                menuY = 30;
                menuSpacing = 17;
                menuItems = new String[]{"Continue Game", "New Game", "Main menu", "Exit"};
                return;

            case 11:

                menuX = 5;
                menuY = 30;
                menuSpacing = 15;
                title = "Instructions";
                titleY = 10;
                keyLabel = "Menu(*)";
                keyLabelX = 12;
                menuItems = new String[]{"Use your mobile", "keypad to move and",
                        "press 5 / joystick", "to place obstacles",
                        "in the path of the", "spaceman in such a",
                        "way that they cannot", "make their way to",
                        "the transporter pod.", "In the difficult mode",
                        "you have two spacemen", "to contend with."};
                return;
            case 12:

                // Code 12 comes from main-menu row 2 (10 + 2). It flips soundOn and rebuilds the
                // main menu, whose row 2 then shows the new state. selected is 2 here, so the
                // redirect to 100 does not apply.
                if (GfxUtil.soundOn) {
                    GfxUtil.soundOn = false;
                }
                else {
                    GfxUtil.soundOn = true;
                }
                setScreen(3);
                return;
            case 13:

                listX = 12;
                listY = 20;
                rowHeight = 15;
                textOffset = 4;
                listWidth = 107;
                title = "Top 10";
                titleY = 10;
                keyLabel = "";
                keyLabelX = 16;
                // entries and scoreValues run in parallel: index 0 is the header, and index i from
                // 1 to 5 pairs rank i with scoreTable.scores[i-1].
                entries = new String[]{"Top", "1", "2", "3", "4", "5"};
                scoreValues = new String[]{"Score",
                        "" + app.scoreTable.scores[0],
                        "" + app.scoreTable.scores[1],
                        "" + app.scoreTable.scores[2],
                        "" + app.scoreTable.scores[3],
                        "" + app.scoreTable.scores[4]};
                return;
            case 14:

                menuX = 10;
                menuY = 20;
                menuSpacing = 15;

                keyLabel = "Continue(*)";
                otherKeyLabel = "(#)Back";
                title = "Global Scorecard";
                titleY = 10;
                keyLabelX = 10;
                otherKeyLabelX = 108;
                menuItems = new String[]{"Retrieval of Global", "Scorecard will depend",
                        "on carrier networks", "and handset",
                        "compatibility"};
                return;
            case 15:

                menuX = 10;
                menuY = 30;
                menuSpacing = 12;
                title = "About Examplesoft";
                titleY = 7;
                keyLabel = "Menu(*)";
                keyLabel = "";
                keyLabelX = 20;

                menuItems = new String[]{"Did you know that", "Fugu is a fatal",
                        "delicacy? Now", "experience the",
                        "same heart pounding", "but yet deliciously",
                        "prepared menu of",
                        "games @ www.", "examplesoft.example.",
                        "What r u waiting ", "for?--Get Hooked!"};
                return;
            case 20:

                // Only the layout is set here; entries, rankLine and scrollOffset are left as they
                // are.
                listX = 10;
                listY = 20;
                rowHeight = 20;
                textOffset = 5;
                listWidth = 110;
                title = "Global Scorecard";
                titleY = 10;
                keyLabel = "";
                keyLabelX = 16;
                return;
            case 21:

                return;
            case 40:

                menuX = 10;
                menuY = 5;
                menuSpacing = 15;

                keyLabel = "Yes(*)";
                otherKeyLabel = "(#)No";
                keyLabelX = 16;
                otherKeyLabelX = 108;
                menuItems = new String[]{"Submit your score to", "compete with gamers",
                        "all round the globe.", "(This feature will",
                        "depend on carrier ", "networks and handset",
                        "compatibility.)"};
                return;
            case 41:

                // After game over the screen offers two rows. Otherwise it offers one row, which
                // handleSelect treats as going to the next level.
                if (app.barrel.gameOver) {
                    menuItems = new String[]{"Submit Score", "Menu"};
                    return;
                }
                menuItems = new String[]{"Next Level"};
                break;
            case 100:

                menuX = 5;
                menuY = 30;
                menuSpacing = 17;
                keyLabel = "(*)Hard";
                otherKeyLabel = "Normal(#)";
                // keyLabelX 180 is past the right edge of the 128-pixel screen.
                keyLabelX = 180;
                otherKeyLabelX = 8;
                menuItems = new String[]{"\"Beam me up. There's", "no intelligent life",
                        "down here,\" said ", "the Spacemen in",
                        "their spiffy suits.", "Prove these smug",
                        "geniuses wrong by", "blocking their way",
                        "to the transporter", "pods by placing ",
                        "obstacles in their path."};
                return;
            default:
                break;
        }

    }

    /**
     * Acts on fire, 5 or * for the current screen, mostly by moving to another screen code.
     */
    private void handleSelect() {
        switch (screen) {
            case 2:

                screen = -3;
                selected = 0;
                return;
            case 3:

                // Main-menu rows map to codes 10 to 16. Row 0 is redirected to 100 by setScreen,
                // and the other rows become 11 (instructions), 12 (sound toggle), 13, 14, 15 and
                // 16.
                setScreen(10 + selected);
                return;
            case 4:

                // Rows of screen 4 map to codes 30 to 33 without setScreen, so the next paint
                // resolves them: 30 and 31 go to 10, 32 to the main menu, and 33 to exit.
                screen = 30 + selected;
                return;
            case 10:

                return;
            case 11:
            case 13:
            case 15:
                setScreen(3);
                return;
            case 20:

                setScreen(3);
                return;
            case 21:

                app.thread = new HighScoreThread(app, 22);
                app.thread.start();
                app.session.state = 2;
                app.display.setCurrent(app.canvas);
                return;
            case 41:

                // Row 0 after game over clears the score table and asks about submitting the
                // score. Row 0 otherwise starts a HighScoreThread in mode -100. Row 1 saves the
                // score table and returns to the main menu.
                if (selected == 0) {
                    if (app.barrel.gameOver) {
                        app.scoreTable.clear();
                        setScreen(40);
                        return;
                    }
                    app.thread = new HighScoreThread(app, -100);
                    app.thread.start();
                    app.session.state = 2;
                    app.display.setCurrent(app.canvas);
                    return;
                }
                if (selected == 1) {
                    app.scoreTable.save();
                    setScreen(3);
                }

                break;
            case 100:

                // Codes 100 and 200 are written directly, so setScreen's teardown does not run
                // when they are left. From 200, paint on code 10 then hands off to the
                // HighScoreThread.
                screen = 200;
                return;
            case 200:

                screen = 10;
                return;
            default:
                break;
        }
    }

}
