/*
 * Frames cut from one image, grouped by action. The file is read with DataInputStream: the image
 * path (UTF), the cell width and height (shorts), the number of actions (a byte), then for each
 * action its frame count (a byte) and the cell of each frame (bytes), cells numbered row by row
 * across the image.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    Image image;
    int cellWidth;
    int cellHeight;
    /**
     * frames[action][i] is the cell shown as frame i of that action.
     */
    int[][] frames;

    Animation(String path) {
        try {
            DataInputStream in = new DataInputStream(GameEngine.openResource(getClass(), path));
            image = ImageUtil.loadImage(null, in.readUTF());
            cellWidth = in.readShort();
            cellHeight = in.readShort();
            frames = new int[in.readByte()][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new int[in.readByte()];
                for (int j = 0; j < frames[i].length; j++) {
                    frames[i][j] = in.readByte();
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    int getFrameCount(int action) {
        return frames[action].length;
    }

    /**
     * Draws the frame with its top left corner at x, y, mirrored when mirror is set.
     */
    void draw(Graphics g, int x, int y, int action, int frame, boolean mirror) {
        int cell = frames[action][frame];
        int columns = image.getWidth() / cellWidth;
        ImageUtil.drawFrame(g, image, cell % columns * cellWidth, cell / columns * cellHeight,
                cellWidth, cellHeight,
                (byte) (mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                        : javax.microedition.lcdui.game.Sprite.TRANS_NONE), x, y, 0);
    }

    void dispose() {
        image = null;
    }
}
