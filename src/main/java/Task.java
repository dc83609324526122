/*
 * Task bundles the parameters of one step. Every constructor forwards r to GameObject and fills
 * only one subset of the fields, leaving the others at their defaults, so code that reads a task
 * must know which constructor built it. The subsets are: a kind with an optional Sprite target and
 * tile position; text at a tile; parallel coordinate arrays; a Vector path with a repeat flag; a
 * MonsterTable owner; a label with index and speed; and a delay with a repeat count.
 */
import java.util.Vector;

public class Task extends GameObject {

    int kind;
    Sprite target;
    int tileX;
    int tileY;
    String text = null;
    Vector path = null;
    int[] xs = null;
    int[] ys = null;
    /**
     * Defaults to true, and only the Vector-path constructor can set it to false.
     */
    boolean repeat = true;
    MonsterTable owner = null;
    String label = null;
    int index = 0;
    /**
     * Stays 1 unless the label constructor supplies a speed.
     */
    int speed = 1;
    int delay;
    int repeats;

    Task(int r, MonsterTable owner) {
        super(r);
        this.owner = owner;
    }

    Task(int r, String label, int index, int tileX, int tileY, int speed) {
        super(r);
        this.label = label;
        this.index = index;
        this.tileX = tileX;
        this.tileY = tileY;
        this.speed = speed;
    }

    Task(int r, int[] xs, int[] ys, int tileX, int tileY) {
        super(r);
        this.xs = xs;
        this.ys = ys;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * path and repeat are set together only here; every other constructor leaves path null.
     */
    Task(int r, Vector path, int tileX, int tileY, boolean repeat) {
        super(r);
        this.path = path;
        this.tileX = tileX;
        this.tileY = tileY;
        this.repeat = repeat;
    }

    Task(int r, int kind) {
        super(r);
        this.kind = kind;
    }

    Task(int r, int kind, Sprite target) {
        super(r);
        this.kind = kind;
        this.target = target;
    }

    Task(int r, int kind, Sprite target, int tileX, int tileY) {
        super(r);
        this.kind = kind;
        this.target = target;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    Task(int r, int tileX, int tileY) {
        super(r);
        this.tileX = tileX;
        this.tileY = tileY;
    }

    Task(int r, String text, int tileX, int tileY) {
        super(r);
        this.text = text;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    Task(int r, int kind, int tileX, int tileY) {
        super(r);
        this.kind = kind;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    Task(int r, int tileX, int tileY, int delay, int repeats) {
        super(r);
        this.tileX = tileX;
        this.tileY = tileY;
        this.delay = delay;
        this.repeats = repeats;
    }

    Task(int r, int kind, int tileX, int tileY, Sprite target) {
        super(r);
        this.kind = kind;
        this.tileX = tileX;
        this.tileY = tileY;
        this.target = target;
    }
}
