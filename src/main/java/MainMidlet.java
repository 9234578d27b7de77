/*
 * Sets up the game on its first start and handles platform pauses and resumes. The first startApp
 * creates the display, loads the music, shows the canvas and starts its thread. Later startApp
 * calls only clear pending keys. pauseApp moves a running game from state 3 to state 9 once the
 * splash is over and an engine exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
    public Display display;
    public GameCanvas screen;
    private boolean firstStart = true;
    public static MainMidlet instance;

    public MainMidlet() {
        instance = this;
    }

    public final void startApp() throws MIDletStateChangeException {
        if (this.firstStart) {
            this.firstStart = false;
            
            this.display = Display.getDisplay(this);
            MusicPlayer.loadAll();
            this.screen = new GameCanvas();
            this.display.setCurrent(this.screen);
            this.screen.startThread();
            return;
        }

        if (this.screen.state == 2 || this.screen.state == 10) {
            this.screen.clearKeys();
            return;
        }

        if (this.screen.state == 9 || this.screen.state == 3) {
            this.screen.clearKeys();
        }
    }

    public final void pauseApp() {
        this.screen.clearKeys();
        if (!this.screen.splashActive && this.screen.engine != null && this.screen.state == 3) {
            this.screen.state = 9;
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            // Errors from stopping the music are ignored, so the exit still reaches
            // notifyDestroyed.
            MusicPlayer.stop();
        } catch (Exception ex) {
        }
        this.notifyDestroyed();
    }
}
