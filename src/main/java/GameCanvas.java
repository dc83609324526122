/*
 * The full-screen canvas and the program's loop. It holds the current GameScreen, hands it paint
 * and key events, and updates it and repaints about twenty times a second. A screen asks for
 * another by setting state (0 new game, 1 the main menu at nextState, 10 the game for
 * continueGame); the loop applies it, and state goes back to -1 until the next request.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    static Font font = Font.getDefaultFont();
    static String appName = "Rpg";
    /**
     * The link of menu item 6, from the MIDlet-Info-URL attribute; the item shows only when it is
     * set.
     */
    static String linkUrl = null;
    static boolean showLink = false;
    static String helpText = "";
    static String aboutText = "";
    GameMIDlet midlet;
    GameScreen screen = null;
    int state;
    int nextState;
    /**
     * The thread running the loop; setting it to null ends the loop.
     */
    Thread loop = null;

    GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        GameEngine.canvas = this;
        GameEngine.music = MusicPlayer.getInstance(this);
        linkUrl = midlet.getAppProperty("MIDlet-Info-URL");
        showLink = linkUrl != null;
        state = 1;
        nextState = 7;
        applyState();
    }

    /**
     * Replaces the screen as state asks; the old screen is stopped and released first, so the
     * new one starts its music after the old one has stopped.
     */
    void applyState() {
        GameScreen old = screen;
        if (state == 1) {
            screen = MainMenuScreen.getInstance(this);
        } else {
            screen = new GameEngine();
        }
        if (old != null && old != screen) {
            old.stop();
            old.release();
        }
        if (state == 0) {
            ((GameEngine) screen).newGame();
        } else if (state == 1 && nextState == 21) {
            ((MainMenuScreen) screen).startMainMenu();
        } else if (state == 1) {
            GameEngine.screenId = nextState;
        }
        state = -1;
        if (old != screen) {
            screen.start();
        }
    }

    synchronized void tick() {
        if (state != -1) {
            applyState();
        }
        screen.update();
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setFont(font);
        screen.paint(g);
    }

    protected synchronized void keyPressed(int key) {
        screen.keyPressed(key);
    }

    protected synchronized void keyReleased(int key) {
        screen.keyReleased(key);
    }

    /**
     * The whole text of a UTF-8 resource, or null when it cannot be read.
     */
    String readText(String path) {
        try {
            InputStream is = GameEngine.openResource(getClass(), path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
