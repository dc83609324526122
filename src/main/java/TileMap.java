/*
 * Loads a binary map resource into tile set entries, tile records and per-layer cell bytes. It
 * then draws one cell at a time by resolving each byte through a tile record to a region of a tile
 * set image, which is loaded on first use. loadMapValues fills the static mapNames and mapValues
 * from /option/mapValue.txt, giving each tile set a number per atlas cell that tileValueAt returns
 * for a map value. Every loadMap overwrites the static tileWidth and tileHeight, so all maps and
 * any tile-to-pixel conversion share the size of the last map loaded.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    static String[] mapNames = null;
    static int[][] mapValues = null;
    public int width;
    public int height;
    /**
     * Shared by every instance; loadMap replaces it with the value read from the map file.
     */
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public int columns;
    public int rows;
    public TileImage[] tiles;
    public MonsterRecord[] tileInfos;
    public Sprite[][] sprites;
    /**
     * Indexed as [layer][column][row]. Each byte is a tile record id or one of the special values
     * 0, -98 and -99 that drawTile handles without a lookup.
     */
    public byte[][][] layers;

    /**
     * Map ids, compared with GameEngine.currentMapId, on which a -99 cell shows
     * GameEngine.emptyImage instead of a black square.
     */
    int[] visibleIds = {
        1, 2, 3, 4,
        5, 6, 7, 8, 9, 10, 11, 12,
        16, 17, 18, 19, 20,
        22, 23, 25, 26, 27, 28, 29, 30, 31,
        33, 34,
        37, 38,
        41, 42, 43
    };

    /**
     * Returns the mapValue.txt entry for the atlas cell that tile {@code t} is drawn from.
     * {@code -99} gives 1, {@code 0} gives 0, and a tileset without a matching map entry gives 0.
     */
    int tileValueAt(int t) {
        if (t == -99) {
            return 1;
        }
        if (t == 0) {
            return 0;
        }
        if (mapNames == null) {
            return 0;
        }
        // The record's tileSet selects the tile set, and its srcX and srcY fields hold the pixel x
        // and y of the tile inside that set's image.
        MonsterRecord record = findTileInfo(t);
        TileImage tile = findTileImage(record.tileSet);
        int index = -1;
        // The first name that contains the image path, or is contained in it, wins, so overlapping
        // names are resolved by their order in the file.
        for (int i = 0; i < mapNames.length; i++) {
            boolean match = tile.path.indexOf(mapNames[i]) != -1;
            if (!match) {
                match = mapNames[i].indexOf(tile.path) != -1;
            }
            if (match) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return 0;
        }
        int[] m = mapValues[index];
        // Only the path comes from the map file, so the image is loaded here on first use, the
        // same way drawTile does it.
        if (tile.image == null) {
            tile.image = ImageUtil.loadImage(tile.image, tile.path);
        }
        int imageWidth = tile.image.getWidth();
        int row = record.srcY / tileHeight;
        int column = record.srcX / tileWidth;
        // Cells are numbered row by row. A 128-pixel-wide image with 16-pixel tiles has 8 cells
        // per row, so a tile at x 48, y 32 is row 2, column 3, cell 19.
        int cell = row * (imageWidth / tileWidth) + column;
        return m[cell];
    }

    static void loadMapValues(GameCanvas canvas) {
        String data = canvas.readText("/option/mapValue.txt");
        int idx = data.indexOf("=", data.indexOf("@count"));
        int end = data.indexOf("\r\n", idx);
        int count = Integer.parseInt(data.substring(idx + 1, end));
        mapNames = new String[count];
        mapValues = new int[count][];
        for (int i = 0; i < count; i++) {
            // Each search starts from the end of the previous set's detail line, so sets are read
            // strictly in file order.
            idx = data.indexOf("=", data.indexOf("@mapName=", end));
            String name = data.substring(idx + 1, data.indexOf("\r\n", idx));
            mapNames[i] = name;
            idx = data.indexOf("=", data.indexOf("@mapTileCount=", idx));
            end = data.indexOf("\r\n", idx);
            String res = data.substring(idx + 1, end);
            int tileCount = Integer.parseInt(res);
            mapValues[i] = new int[tileCount];
            idx = data.indexOf("=", data.indexOf("@detail=", idx));
            end = data.indexOf("\r\n", idx);
            String tiles = data.substring(idx + 1, end);
            int from = 0;
            for (int j = 0; j < tileCount; j++) {
                // The last pair has no trailing comma, so it runs to the end of the detail string.
                int to = tiles.indexOf(",", from);
                if (to == -1) {
                    to = tiles.length();
                }
                String pair = tiles.substring(from, to);
                from = to + 1;
                mapValues[i][j] = Integer.parseInt(pair.substring(pair.indexOf(":") + 1));
            }
        }
    }

    /**
     * Drops only the decoded images and keeps the entries and paths, so drawTile and tileValueAt
     * reload the images when they next need them.
     */
    void clearTileImages() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                TileImage ti = tiles[i];
                ti.image = null;
            }
        }
    }

    /**
     * After this the map cannot be drawn until load is called again, because drawLayers and both
     * lookups dereference these arrays.
     */
    void release() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                TileImage ti = tiles[i];
                ti.image = null;
            }
            tiles = null;
        }
        tileInfos = null;
        sprites = null;
        layers = null;
    }

    /**
     * A linear search that returns null when no entry has the code. drawTile and tileValueAt use
     * the result without checking it, so every tile record must name an existing tile set.
     */
    TileImage findTileImage(int code) {
        for (int i = 0; i < tiles.length; i++) {
            TileImage ti = tiles[i];
            if (ti.code == code) {
                return ti;
            }
        }
        return null;
    }

    /**
     * Matches on id, which loadMap fills with the id read first in each record.
     */
    MonsterRecord findTileInfo(int id) {
        for (int i = 0; i < tileInfos.length; i++) {
            MonsterRecord mi = tileInfos[i];
            if (mi.id == id) {
                return mi;
            }
        }
        return null;
    }

    public void drawLayers(Graphics g, int screenX, int screenY, int col, int row) {
        for (int i = 0; i < layers.length; i++) {
            // An empty base-layer cell is painted black first so nothing underneath shows through.
            // Higher layers then draw over lower ones in index order.
            if (i == 0 && layers[i][col][row] == 0) {
                int color = g.getColor();
                g.setColor(0, 0, 0);
                g.fillRect(screenX, screenY, tileWidth, tileHeight);
                g.setColor(color);
            }
            drawTile(g, screenX, screenY, layers[i][col][row]);
        }
    }

    public void drawTile(Graphics g, int screenX, int screenY, int value) {
        // -98 marks a cell that is left untouched.
        if (value == -98) {
            return;
        }
        if (value == -99) {
            boolean shouldDrawEmpty = false;
            for (int i = 0; i < visibleIds.length; i++) {
                if (GameEngine.currentMapId == visibleIds[i]) {
                    shouldDrawEmpty = true;
                }
            }
            // A -99 cell shows the empty image only on maps listed in visibleIds; on any other map
            // it becomes a black square of one tile.
            if (shouldDrawEmpty) {
                g.drawImage(GameEngine.emptyImage, screenX, screenY, 0);
            } else {
                int color = g.getColor();
                g.setColor(0, 0, 0);
                g.fillRect(screenX, screenY, tileWidth, tileHeight);
                g.setColor(color);
            }
            return;
        }
        if (value == 0) {
            return;
        }
        MonsterRecord mi = findTileInfo(value);
        TileImage ti = findTileImage(mi.tileSet);
        // The transform byte comes from the record's rotation and flip values. drawFrame then
        // receives the atlas x, y, width and height stored in srcX, srcY, width and height.
        byte transform = ImageUtil.transform(mi.rotation, mi.flip);
        if (ti.image == null) {
            ti.image = ImageUtil.loadImage(ti.image, ti.path);
        }
        ImageUtil.drawFrame(g, ti.image, mi.srcX, mi.srcY, mi.width, mi.height, transform,
                screenX, screenY, 0);
    }

    public TileMap(String path) {
        loadMap(path);
    }

    public TileMap() {
    }

    public void load(String path) {
        loadMap(path);
    }

    /**
     * Returns false without reading anything while the engine is paused. Otherwise it returns true
     * even if reading fails; in that case the exception is printed and the fields read so far are
     * kept.
     */
    private boolean loadMap(String path) {
        InputStream is = null;
        DataInputStream dis = null;
        if (GameEngine.isPaused()) {
            return false;
        }
        try {
            is = GameEngine.openResource(getClass(), path);
            dis = new DataInputStream(is);
            // The file begins with four ints: the map width and height in pixels, then the tile
            // width and height.
            width = dis.readInt();
            height = dis.readInt();
            tileWidth = dis.readInt();
            tileHeight = dis.readInt();
            // Four extra columns and rows pad the grid, so a 320-pixel-wide map with 16-pixel
            // tiles gets 24 columns.
            columns = width / tileWidth + 4;
            rows = height / tileHeight + 4;
            int count = dis.readInt();
            tiles = new TileImage[count];
            for (int i = 0; i < count; i++) {
                // Each tile set entry is a code byte followed by a UTF image path; the image
                // itself is not loaded here.
                byte code = dis.readByte();
                String imagePath = dis.readUTF();
                TileImage ti = new TileImage();
                ti.code = code;
                ti.path = imagePath;
                tiles[i] = ti;
            }
            count = dis.readInt();
            tileInfos = new MonsterRecord[count];
            for (int i = 0; i < tileInfos.length; i++) {
                // Each record is a short id, a byte tile set code, four shorts for the atlas x, y,
                // width and height, and two transform bytes.
                short id = dis.readShort();
                byte tileSet = dis.readByte();
                short srcX = dis.readShort();
                short srcY = dis.readShort();
                short w = dis.readShort();
                short h = dis.readShort();
                byte type = dis.readByte();
                byte ft = dis.readByte();
                MonsterRecord mi = new MonsterRecord();
                mi.id = id;
                mi.tileSet = tileSet;
                mi.srcX = srcX;
                mi.srcY = srcY;
                mi.width = w;
                mi.height = h;
                mi.rotation = type;
                mi.flip = ft;
                tileInfos[i] = mi;
            }
            int layerCount = dis.readInt();
            layers = new byte[layerCount][columns][rows];
            // Layer bytes are stored column by column: for each layer, all rows of column 0, then
            // all rows of column 1, matching the [layer][x][y] index.
            for (int i = 0; i < layerCount; i++) {
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        layers[i][x][y] = dis.readByte();
                    }
                }
            }
            dis.close();
            is.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        System.gc();
        return true;
    }
}
