/*
 * An object on the map of a GameEngine: a pixel box at x, y of size w by h, a type that indexes
 * MonsterTable.entries, the state fields that subclasses such as Walker run on, and the Animation
 * it shows with the action in frameIndex and the frame in animFrame.
 */
public class Sprite {

    GameEngine screen;
    int x;
    int y;
    int w;
    int h;
    int type;
    int state;
    int previousState;
    int timer;
    GameObject task;
    /**
     * -1 west, 0 north, 1 east, 2 south.
     */
    int direction;
    int frameIndex;
    int animFrame;
    Animation animation;

    Sprite(GameEngine screen, int x, int y, int w, int h, Animation animation, int type) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.animation = animation;
        this.type = type;
    }

    /**
     * Shows action id of the animation; a new action starts from its first frame.
     */
    void setAnimation(int id, Animation animation) {
        if (frameIndex != id) {
            animFrame = 0;
        }
        frameIndex = id;
        this.animation = animation;
    }
}
