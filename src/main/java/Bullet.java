/**
 * Bullet holds a shot's position and speed, a Sprite, and life and tick counters, along with the
 * GameEngine that owns it.
 */
public class Bullet {

    GameEngine owner;
    int x;
    int y;
    int speed;
    Sprite sprite;
    int life;
    int ticks;

    Bullet(GameEngine owner, int x, int y, int speed, Sprite sprite, int life, int ticks) {
        this.life = -1;
        this.ticks = -1;
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.sprite = sprite;
        this.life = life;
        this.ticks = ticks;
    }
}
