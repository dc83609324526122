/**
 * Plain mutable holder of one monster's numeric fields, with no behavior.
 */
public final class MonsterRecord {

	public byte element;

	public short spriteWidth;

	public short monsterId;

	public short hitRate;

	public byte rank;

	public short attack;

	public short defense;
	public byte spriteKind;

	public byte stats;

}
