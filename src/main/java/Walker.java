/*
 * Walker is a Sprite that runs a small state machine in update. State 1 alternates standing and
 * pacing, states 2 and 3 walk to a pixel target (3 with a task and optional screen scrolling), 4
 * waits, 10 runs for the length of the screen effect and 11 spins in place. The entry methods save
 * previousState before switching, so the step that ends a state can restore it. When a task is
 * attached, that step also calls screen.completeTask and then screen.resumeScript. All movement
 * goes through tryStep, which checks the screen for collisions and walkable ground, and setPath
 * queues tile waypoints that advance converts to pixels.
 */
import java.util.Vector;

public class Walker extends Sprite {

    // animation ids passed to setAnimation
    static final int FACE_NORTH_IDLE = 0;
    static final int FACE_SOUTH_IDLE = 1;
    static final int FACE_EAST_IDLE = 3;
    static final int FACE_NORTH_WALK = 4;
    static final int FACE_SOUTH_WALK = 5;
    static final int FACE_EAST_WALK = 7;
    /**
     * The pixel position that advance steps toward; reaching it ends the move or pops the next
     * waypoint.
     */
    int targetX;
    int targetY;
    int speed = 2;
    boolean pushing = false;
    int pathIndex = -1;
    /**
     * Counts updates while pathIndex is not negative; setPathIndex resets it to 0.
     */
    int idleFrames = 0;
    int waitFrames = 0;
    /**
     * The length of each standing or walking phase in state 1. It divides tick there, so it must
     * be non-zero before state 1 runs.
     */
    int stepSize = 0;
    int tick;
    Vector path = null;

    /**
     * State 11 turns the facing every fifth frame, and the state before it is kept in
     * previousState.
     */
    void startSpinning() {
        previousState = state;
        state = 11;
    }

    /**
     * Enters state 10 with timer at -1, so the first increment reads 0. It does nothing while the
     * engine is paused, and it keeps the existing task when none is given.
     */
    void waitForEffect(GameObject task) {
        if (GameEngine.isPaused()) {
            return;
        }
        timer = -1;
        previousState = state;
        state = 10;
        if (task != null) {
            this.task = task;
        }
    }

    void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
        idleFrames = 0;
    }

    /**
     * Picks the frame within the current animation step from the global counter, changing every
     * four engine frames. With 3 frames, engine frames 0 to 3 show frame 0, 4 to 7 show frame 1, 8
     * to 11 show frame 2, and frame 12 wraps back to 0.
     */
    void updateAnimFrame() {
        if (frameIndex < screen.animationOf(this).frames.length) {
            animFrame = GameEngine.frame / 4 % screen.animationOf(this).frames[frameIndex].length;
        }
    }

    /**
     * Ends state 10. It restores the saved state and disposes of the screen's active effect; if a
     * task is attached, it reports the task to the screen before the script resumes.
     */
    void finish() {
        state = previousState;
        if (screen.activeEffect != null) {
            screen.activeEffect.dispose();
        }
        screen.activeEffect = null;
        if (task != null) {
            screen.completeTask(task);
            task = null;
            screen.resumeScript();
        }
    }

    void update() {
        updateAnimFrame();
        if (pathIndex >= 0) {
            idleFrames++;
            // Once the counter passes 1000 it drops back to 4, so it stays above 3 without growing
            // any further.
            if (idleFrames > 3) {
                if (idleFrames > 1000) {
                    idleFrames = 4;
                }
            }
        }
        switch (state) {
            case 1:
                // Pacing is suspended in these two engine states.
                if (GameEngine.gameState == 3 || GameEngine.gameState == 12) {
                    break;
                }
                tick++;
                if (tick == 1000) {
                    tick = 0;
                }
                // With stepSize 10, ticks 0 to 9 stand facing the current direction, 10 to 19
                // walk, 20 to 29 stand, and so on. At the start of each walking phase (tick 10,
                // 30, and so on) the direction reverses before the walker steps.
                if (tick / stepSize % 2 == 0) {
                    setStandAnimation();
                } else {
                    if (tick % stepSize == 0) {
                        // Reversal swaps -1 with 1 and 0 with 2, turning the walker back the way
                        // it came.
                        if (direction == -1) {
                            direction = 1;
                        } else if (direction == 1) {
                            direction = -1;
                        } else if (direction == 0) {
                            direction = 2;
                        } else if (direction == 2) {
                            direction = 0;
                        }
                    }
                    setWalkAnimation();
                    tryStep(1);
                }
                break;
            case 2:
            case 3:
                advance();
                break;
            case 4:
                updateWait();
                break;
            case 10:
                // Runs at half rate. With an effect of N frames, finish is called after N + 2
                // increments, about 2N + 4 engine frames.
                if (GameEngine.frame % 2 == 0) {
                    timer++;
                    if (timer > screen.effect().getFrameCount(0)) {
                        finish();
                    }
                }
                break;
            case 11:
                if (GameEngine.frame % 5 == 0) {
                    // Every fifth frame the facing moves from -1 to 0 to 1 to 2 and back to -1,
                    // using the standing animations.
                    switch (direction) {
                        case -1:
                            direction = 0;
                            setStandAnimation();
                            break;
                        case 0:
                            direction = 1;
                            setStandAnimation();
                            break;
                        case 1:
                            direction = 2;
                            setStandAnimation();
                            break;
                        case 2:
                            direction = -1;
                            setStandAnimation();
                            break;
                    }
                }
                break;
        }
    }

    void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    /**
     * Waypoints are stored in reverse, and advance always takes element 0, so the last entry of p
     * is visited first: {{3,4},{5,6}} walks to tile (5,6) and then to (3,4). A null array leaves
     * any queued path unchanged.
     */
    public void setPath(int[][] p) {
        if (p == null) {
            return;
        }
        if (path == null) {
            path = new Vector();
        } else {
            path.removeAllElements();
        }
        for (int i = p.length-1; i >= 0 ; i--) {
            path.addElement(p[i][0] + "&" + p[i][1]);
        }
    }

    void waitFor(int frames, GameObject task) {
        // Waiting again while already waiting keeps the original previousState, so the state from
        // before the first wait is the one restored.
        if (state != 4) {
            previousState = state;
        }
        waitFrames = frames;
        state = 4;
        if (task != null) {
            this.task = task;
        }
    }

    void moveToTarget(int x, int y) {
        // A move started while the walker is already moving keeps the state from before the first
        // move, so chained moves all return there.
        if (state != 3 && state != 2) {
            previousState = state;
        }
        setTarget(x, y);
        speed = 2;
        state = 2;
    }

    /**
     * Moves at speed 4 in state 3 and completes the task on arrival. When pushing is set, each
     * successful step also scrolls the screen by the same amount.
     */
    void moveTowards(int x, int y, GameObject task, boolean pushing) {
        if (state != 3 && state != 2) {
            previousState = state;
        }
        this.pushing = pushing;
        setTarget(x, y);
        state = 3;
        speed = 4;
        this.task = task;
    }

    void updateWait() {
        // The countdown pauses while the engine is locked.
        if (GameEngine.isLocked()) {
            return;
        }
        // waitFor(3) decrements on three unlocked updates and restores the state on the fourth.
        if (waitFrames > 0) {
            waitFrames--;
        } else {
            state = previousState;
            if (task != null) {
                screen.completeTask(task);
                task = null;
                screen.resumeScript();
            }
        }
    }

    void advance() {
        if (x == targetX && y == targetY) {
            // queued path points are stored as "column&row"
            if (path != null && path.size() > 0) {
                String target = (String)path.elementAt(0);
                path.removeElementAt(0);
                int idx = target.indexOf("&");
                String d1 = target.substring(0, idx);
                String d2 = target.substring(idx + 1, target.length());
                setTarget(Integer.parseInt(d1) * TileMap.tileWidth, Integer.parseInt(d2) * TileMap.tileHeight);
                return;
            }

            // With no waypoints left the walk ends: pushing is cleared and the standing animation
            // is shown.
            pushing = false;
            setStandAnimation();
            // Only state 3 has a task to complete; state 2 just returns to the saved state.
            if (state == 3) {
                state = previousState;
                screen.completeTask(task);
                task = null;
                screen.resumeScript();
            } else {
                state = previousState;
            }
            return;
        }
        // The horizontal distance is closed first and the vertical distance after it, so each leg
        // is L-shaped.
        if (x < targetX) {
            direction = 1;
        } else if (x > targetX) {
            direction = -1;
        } else if (y < targetY) {
            direction = 2;
        } else if (y > targetY) {
            direction = 0;
        }
        tryStep(speed);
        // Snaps to the target once it is less than one step away. From x 10 to 13 at speed 2, one
        // step reaches 12 and the remaining 1 is snapped.
        if (Math.abs(targetX - x) < speed) {
            x = targetX;
        }
        if (Math.abs(targetY - y) < speed) {
            y = targetY;
        }
    }

    /**
     * Returns true without moving while the screen has this sprite frozen. Otherwise it moves step
     * pixels in the facing direction only if collisionAt reports 0 and the destination is
     * walkable, and returns false when blocked.
     */
    boolean tryStep(int step) {
        if (screen.frozenSprite == this) {
            setStandAnimation();
            return true;
        }
        boolean success = true;
        // The walking animation is set before the checks, so a blocked walker still shows it.
        setWalkAnimation();
        switch (direction) {
            case -1:
                if (screen.collisionAt(-1, step, x, y, this) == 0 && screen.isWalkable(x - step, y)) {
                    x -= step;
                    if (pushing) {
                        screen.scrollLeft(step);
                        break;
                    }
                    break;
                }
                success = false;
                break;
            case 0:
                if (screen.collisionAt(0, step, x, y, this) == 0 && screen.isWalkable(x, y - step)) {
                    y -= step;
                    if (pushing) {
                        screen.scrollUp(step);
                        break;
                    }
                    break;
                }
                success = false;
                break;
            case 1:
                if (screen.collisionAt(1, step, x, y, this) == 0 && screen.isWalkable(x + step, y)) {
                    x += step;
                    if (pushing) {
                        screen.scrollRight(step);
                        break;
                    }
                    break;
                }
                success = false;
                break;
            case 2:
                if (screen.collisionAt(2, step, x, y, this) == 0 && screen.isWalkable(x, y + step)) {
                    y += step;
                    if (pushing) {
                        screen.scrollDown(step);
                        break;
                    }
                    break;
                }
                success = false;
                break;
        }
        return success;
    }

    /**
     * Walking animations: directions 0 and 2 each have their own id, while -1 and 1 share the
     * FACE_EAST_WALK id.
     */
    void setWalkAnimation() {
        switch (direction) {
            case -1:
            case 1:
                setAnimation(FACE_EAST_WALK, screen.animationOf(this));
                break;
            case 0:
                setAnimation(FACE_NORTH_WALK, screen.animationOf(this));
                break;
            case 2:
                setAnimation(FACE_SOUTH_WALK, screen.animationOf(this));
                break;
        }
    }

    /**
     * Standing animations, where -1 and 1 share a single id.
     */
    void setStandAnimation() {
        switch (direction) {
            case -1:
            case 1:
                setAnimation(FACE_EAST_IDLE, screen.animationOf(this));
                break;
            case 0:
                setAnimation(FACE_NORTH_IDLE, screen.animationOf(this));
                break;
            case 2:
                setAnimation(FACE_SOUTH_IDLE, screen.animationOf(this));
                break;
        }
    }

    public Walker(GameEngine display, int x, int y, int state, int speed, int w, int h, int type) {
        super(display, x, y, w, h, null, type);
        this.speed = speed;
        this.state = state;
        // direction starts at 0, so a new walker shows the FACE_NORTH animations until it turns.
        direction = 0;
        pushing = false;
    }
}
