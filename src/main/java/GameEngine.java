/*
 * The game: the map screen (screen 1) and saving (screen 8), and the shared state and drawing
 * helpers that every screen uses. Its statics hold the front end's state (screenId, music, the
 * shared images) and run the loading and saving steps. An instance plays one map: it holds the
 * TileMap of currentMapId, the player and any other Walkers, and the view, which follows the
 * player. An arrow key hands the player a Task to walk one tile; while a task runs (gameState 1)
 * keys wait, and completeTask then resumeScript give control back (gameState 0). gameState 3 is
 * saving and 12 the notice that follows it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameEngine implements GameScreen {

    static final int START_COLUMN = 2;
    static final int START_ROW = 2;
    static GameCanvas canvas;
    static MusicPlayer music;
    static Random random = new Random();
    static int screenId = 7;
    static int gameMode = 0;
    static int gameState = 0;
    static boolean musicOn = false;
    static String scrollText = "";
    static int optionTick = 0;
    static int returnScreen = 0;
    static int currentMapId = 1;
    static int frame = 0;
    static Image emptyImage;
    static Image arrowUpDownImage;
    static Image arrowLeftRightImage;
    static Image pointerImage;
    /**
     * Steps done of progressSteps in the loading or saving that drawProgress shows.
     */
    static int progress = 0;
    static int progressSteps = 6;
    static boolean paused = false;
    /**
     * The message on screen, or null; the game is locked while it shows.
     */
    static Notice notice = null;
    TileMap map;
    Walker player;
    Vector sprites = new Vector();
    MonsterLoader monsters = new MonsterLoader(this);
    /**
     * The map pixel shown at the top left corner of the canvas.
     */
    int viewX;
    int viewY;
    /**
     * The task the script waits for, or null.
     */
    GameObject task = null;
    Animation activeEffect = null;
    Sprite frozenSprite = null;

    static InputStream openResource(Class c, String path) {
        return c.getResourceAsStream(path);
    }

    static boolean isPaused() {
        return paused;
    }

    static boolean isLocked() {
        return notice != null;
    }

    static boolean isPopupActive() {
        return notice != null && notice.visible;
    }

    /**
     * A box filled with red, green and blue when fill is set, inside a frame border pixels thick
     * with corners rounded by arc. A negative border colour part takes the fill's part.
     */
    static void drawPanel(Graphics g, int x, int y, int width, int height, int red, int green,
            int blue, int borderRed, int borderGreen, int borderBlue, int border, int arc,
            boolean fill) {
        if (fill) {
            g.setColor(red, green, blue);
            g.fillRoundRect(x, y, width, height, arc, arc);
        }
        g.setColor(borderRed < 0 ? red : borderRed, borderGreen < 0 ? green : borderGreen,
                borderBlue < 0 ? blue : borderBlue);
        for (int i = 0; i < border; i++) {
            g.drawRoundRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i, arc, arc);
        }
    }

    /**
     * The labels of the left (confirm) and right (return) soft keys at the bottom corners.
     */
    static void drawSoftKeys(Graphics g, boolean left, boolean right) {
        int y = canvas.getHeight() - GameCanvas.font.getHeight();
        g.setColor(255, 255, 255);
        if (left) {
            g.drawString("\u786E\u5B9A", 0, y, 0);
        }
        if (right) {
            String text = "\u8FD4\u56DE";
            g.drawString(text, canvas.getWidth() - GameCanvas.font.stringWidth(text), y, 0);
        }
    }

    static void drawProgress(Graphics g) {
        int width = canvas.getWidth() - 40;
        int y = canvas.getHeight() / 2 - 3;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setColor(255, 255, 255);
        g.drawRect(20, y, width, 6);
        g.fillRect(20, y, width * progress / progressSteps, 6);
    }

    /**
     * One loading step per call, then the sound prompt (screen 0).
     */
    static void updateLoading() {
        switch (progress) {
            case 0:
                AttackTypeLoader.loadAttackTypes(canvas);
                break;
            case 1:
                MonsterLoader.loadMonsters(canvas);
                break;
            case 2:
                MonsterTable.load(canvas);
                break;
            case 3:
                TileMap.loadMapValues(canvas);
                break;
            case 4:
                emptyImage = ImageUtil.loadImage(emptyImage, "/image/empty.png");
                arrowUpDownImage = ImageUtil.loadImage(arrowUpDownImage, "/image/arrowud.png");
                arrowLeftRightImage = ImageUtil.loadImage(arrowLeftRightImage, "/image/arrowlr.png");
                pointerImage = ImageUtil.loadImage(pointerImage, "/image/pointer.png");
                break;
            case 5:
                MainMenuScreen.storyText = canvas.readText("/text/story.txt");
                GameCanvas.helpText = canvas.readText("/text/help.txt");
                GameCanvas.aboutText = canvas.readText("/text/about.txt");
                break;
        }
        progress++;
        if (progress == progressSteps) {
            screenId = 0;
        }
    }

    /**
     * Writes the map id and the player's tile to the record store, then shows a notice over the
     * map with the player held still until it closes.
     */
    static void updateSaving() {
        GameEngine game = (GameEngine) canvas.screen;
        String text = "\u5DF2\u4FDD\u5B58";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(currentMapId);
            out.writeInt(game.player.x / TileMap.tileWidth);
            out.writeInt(game.player.y / TileMap.tileHeight);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(GameCanvas.appName + "Game", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            text = "\u4FDD\u5B58\u5931\u8D25";
        }
        notice = new Notice(0, 30, text);
        game.frozenSprite = game.player;
        gameState = 12;
        screenId = 1;
    }

    void newGame() {
        currentMapId = 1;
        enterMap(START_COLUMN, START_ROW);
    }

    /**
     * Puts the player back on the map and tile of the saved record.
     */
    void continueGame() {
        try {
            RecordStore store = RecordStore.openRecordStore(GameCanvas.appName + "Game", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            currentMapId = in.readInt();
            enterMap(in.readInt(), in.readInt());
        } catch (Exception e) {
            newGame();
        }
    }

    /**
     * Loads map currentMapId with the player standing on the given tile in the middle of the view.
     */
    void enterMap(int column, int row) {
        map = new TileMap("/map/" + currentMapId + ".map");
        player = new Walker(this, column * TileMap.tileWidth, row * TileMap.tileHeight, 0, 4,
                TileMap.tileWidth, TileMap.tileHeight, 0);
        player.setStandAnimation();
        sprites.removeAllElements();
        sprites.addElement(player);
        viewX = player.x - (canvas.getWidth() - player.w) / 2;
        viewY = player.y - (canvas.getHeight() - player.h) / 2;
        task = null;
        gameState = 0;
        screenId = 1;
    }

    Animation animationOf(Sprite sprite) {
        return monsters.getAnimation(sprite.type);
    }

    Animation effect() {
        return activeEffect;
    }

    void completeTask(GameObject done) {
        if (done == task) {
            task = null;
        }
    }

    /**
     * Hands control back to the player once no task is waited for.
     */
    void resumeScript() {
        if (task == null) {
            gameState = 0;
        }
    }

    /**
     * 0 when sprite's box, moved step pixels in direction, meets no other sprite; otherwise the
     * position in sprites plus one of the first sprite it meets.
     */
    int collisionAt(int direction, int step, int x, int y, Sprite sprite) {
        if (direction == -1 || direction == 1) {
            x += direction * step;
        } else {
            y += (direction - 1) * step;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite other = (Sprite) sprites.elementAt(i);
            if (other != sprite && x < other.x + other.w && other.x < x + sprite.w
                    && y < other.y + other.h && other.y < y + sprite.h) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Whether a tile-sized box at pixel x, y lies inside the map on cells whose map value is 0 in
     * every layer.
     */
    boolean isWalkable(int x, int y) {
        int tileWidth = TileMap.tileWidth;
        int tileHeight = TileMap.tileHeight;
        if (x < 0 || y < 0 || x + tileWidth > map.width || y + tileHeight > map.height) {
            return false;
        }
        for (int layer = 0; layer < map.layers.length; layer++) {
            for (int column = x / tileWidth; column <= (x + tileWidth - 1) / tileWidth; column++) {
                for (int row = y / tileHeight; row <= (y + tileHeight - 1) / tileHeight; row++) {
                    if (map.tileValueAt(map.layers[layer][column][row]) != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    void scrollLeft(int step) {
        viewX -= step;
    }

    void scrollUp(int step) {
        viewY -= step;
    }

    void scrollRight(int step) {
        viewX += step;
    }

    void scrollDown(int step) {
        viewY += step;
    }

    /**
     * Starts a one-tile walk of the player in direction when the tile there is free.
     */
    void walk(int direction, int dx, int dy) {
        int x = player.x + dx * TileMap.tileWidth;
        int y = player.y + dy * TileMap.tileHeight;
        if (isWalkable(x, y) && collisionAt(direction, TileMap.tileWidth, player.x, player.y,
                player) == 0) {
            task = new Task(0, direction, x / TileMap.tileWidth, y / TileMap.tileHeight);
            gameState = 1;
            player.moveTowards(x, y, task, true);
        }
    }

    public void keyPressed(int key) {
        if (screenId != 1 || gameState != 0) {
            return;
        }
        switch (key) {
            case -1:
                walk(0, 0, -1);
                break;
            case -2:
                walk(2, 0, 1);
                break;
            case -3:
                walk(-1, -1, 0);
                break;
            case -4:
                walk(1, 1, 0);
                break;
            case -6:
                progress = 0;
                progressSteps = 1;
                gameState = 3;
                screenId = 8;
                break;
            case -7:
                canvas.nextState = 21;
                canvas.state = 1;
                break;
        }
    }

    public void keyReleased(int key) {
    }

    public void update() {
        frame++;
        if (screenId == 8) {
            updateSaving();
            return;
        }
        if (notice != null) {
            notice.duration--;
            if (notice.duration <= 0) {
                notice = null;
                frozenSprite = null;
                gameState = 0;
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Walker) sprites.elementAt(i)).update();
        }
    }

    public void paint(Graphics g) {
        if (screenId == 8) {
            drawProgress(g);
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        int tileWidth = TileMap.tileWidth;
        int tileHeight = TileMap.tileHeight;
        for (int column = Math.max(0, viewX / tileWidth); column < map.columns
                && column * tileWidth < viewX + width; column++) {
            for (int row = Math.max(0, viewY / tileHeight); row < map.rows
                    && row * tileHeight < viewY + height; row++) {
                map.drawLayers(g, column * tileWidth - viewX, row * tileHeight - viewY, column, row);
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            if (sprite.animation != null) {
                sprite.animation.draw(g, sprite.x - viewX, sprite.y - viewY, sprite.frameIndex,
                        sprite.animFrame, sprite.direction == -1);
            }
        }
        if (isPopupActive()) {
            int boxHeight = GameCanvas.font.getHeight() + 10;
            drawPanel(g, 10, (height - boxHeight) / 2, width - 20, boxHeight, 0, 0, 100, -1, -1,
                    200, 3, 2, true);
            g.setColor(255, 255, 255);
            g.drawString(notice.text, (width - GameCanvas.font.stringWidth(notice.text)) / 2,
                    (height - boxHeight) / 2 + 5, 0);
        }
    }

    public void start() {
        paused = false;
        if (musicOn) {
            music.stop();
            music.playSceneMusic(2);
            music.start();
        }
    }

    public void stop() {
        music.stop();
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        map.release();
        sprites.removeAllElements();
        notice = null;
    }
}
