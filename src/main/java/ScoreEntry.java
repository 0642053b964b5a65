/*
 * A form that collects a name and an e-mail for the high score. Choosing OK saves the local score
 * table and then either starts a HighScoreThread in mode 20 behind the loading canvas, or returns
 * to menu screen 3.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The player's high-score entry: name and e-mail. When submitting, OK goes on to the global
 * scorecard; otherwise back to the main menu.
 */
public final class ScoreEntry extends Form implements CommandListener {

    private Fama app;
    boolean submitting;
    String name;
    String email;
    private TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private TextField emailField = new TextField("E-mail", "", 40, TextField.EMAILADDR);

    public ScoreEntry(Fama app) {
        super("High Score");
        this.app = app;
        append(nameField);
        append(emailField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        name = nameField.getString();
        email = emailField.getString();
        // The local table is written on every OK, whether or not the score goes to the server, and
        // before the screen changes.
        app.scoreTable.save();
        if (submitting) {
            // The thread is stored in app.thread before it starts. GlobalTest treats app.thread
            // returning to null as the request being over.
            app.thread = new HighScoreThread(app, 20);
            app.thread.start();
            app.session.state = 2;
            app.display.setCurrent(app.canvas);
            return;
        }
        app.menu.setScreen(3);
        app.display.setCurrent(app.menu);
    }
}
