/*
 * TileImage pairs a tile set code and image path with the Image, which TileMap loads on first use.
 */
import javax.microedition.lcdui.Image;

public final class TileImage {

    public byte code;
    public String path;
    public Image image;
}
