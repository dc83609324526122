/*
 * The start of the program: the host creates this MIDlet, which shows the GameCanvas full screen
 * and runs its loop while the MIDlet is active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    GameCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        } else {
            canvas.screen.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.loop = new Thread(canvas);
        canvas.loop.start();
    }

    protected void pauseApp() {
        canvas.loop = null;
        canvas.screen.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.loop = null;
        canvas.screen.stop();
    }
}
