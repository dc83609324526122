/**
 * One tile record of a map, filled and read by TileMap: its id, the code of the tile set it is cut
 * from, the region of that set's image it shows and the two bytes of its transform.
 */
public final class MonsterRecord {

	public byte rotation;

	public short id;

	public short srcY;

	public short height;

	public byte rank;

	public short srcX;

	public short width;
	public byte tileSet;

	public byte flip;

}
