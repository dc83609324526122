/*
 * Test helper: starts the program once in the headless emulator, as the README's host does, then
 * stops the canvas loop so that each test drives the canvas the program made by hand: its keys,
 * its loop step (tick) and its paint.
 */
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

class Phone {

    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            canvas = GameEngine.canvas;
            Thread loop = canvas.loop;
            canvas.loop = null;
            loop.join();
            while (GameEngine.screenId == 7) {
                canvas.tick();
            }
        }
        return canvas;
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            canvas.tick();
        }
    }

    static void keys(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    static Image paint() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * The main menu as the program opens it (canvas state 1, next state 21), with the intro
     * skipped by a key.
     */
    static MainMenuScreen menu() {
        canvas.state = 1;
        canvas.nextState = 21;
        canvas.tick();
        keys(-5);
        return (MainMenuScreen) canvas.screen;
    }

    /**
     * A new game started from the menu: item 0, the story cut short, then the canvas's new game.
     */
    static GameEngine newGame() {
        menu();
        keys(-5);
        for (int i = 0; i < 12; i++) {
            paint();
        }
        keys(-5);
        paint();
        canvas.tick();
        return (GameEngine) canvas.screen;
    }
}
