/*
 * One screen of the program. GameCanvas holds the current one, forwards paint and key events to
 * it, calls update once per loop step, and starts, stops and releases it when the screen changes.
 */
import javax.microedition.lcdui.Graphics;

public interface GameScreen {

    void start();

    void stop();

    void pause();

    void release();

    void update();

    void paint(Graphics g);

    void keyPressed(int key);

    void keyReleased(int key);
}
