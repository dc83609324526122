/*
 * Image and text helpers shared by the screens: loading images, drawing one frame of an image
 * sheet, the transform of a map tile, wrapping text to a width and a random index.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {

    /**
     * The MIDP transform for a tile's rotation (0 to 3 quarter turns clockwise) and flip byte.
     */
    static final byte[][] TRANSFORMS = {
        {javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT90,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT270},
        {javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270}
    };

    /**
     * Loads the image at path; when it cannot be read, the old image is kept.
     */
    static Image loadImage(Image old, String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return old;
        }
    }

    /**
     * Draws frame number frame of a sheet cut into width by height cells, numbered row by row.
     */
    static void drawFrame(GameCanvas canvas, Graphics g, Image image, int x, int y, int width,
            int height, int frame) {
        int columns = image.getWidth() / width;
        g.drawRegion(image, frame % columns * width, frame / columns * height, width, height, 0,
                x, y, Graphics.TOP | Graphics.LEFT);
    }

    static void drawFrame(Graphics g, Image image, int srcX, int srcY, int width, int height,
            byte transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    static byte transform(byte rotation, byte flip) {
        return TRANSFORMS[flip][rotation];
    }

    /**
     * Breaks text into lines no wider than width in GameCanvas.font, at line ends and, since the
     * text has no spaces to break at, between any two characters.
     */
    static String[] wrapText(String text, int width, GameCanvas canvas) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && GameCanvas.font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static void drawText(GameCanvas canvas, Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * A number from 0 to n - 1.
     */
    static int randomInt(Random random, int n) {
        return (random.nextInt() >>> 1) % n;
    }
}
