/**
 * Notice carries a message with an optional detail line, a duration, visibility and dismissal
 * flags and an optional Sprite callback. Each constructor fills one combination of these and
 * leaves the rest at their defaults.
 */
public class Notice extends GameObject {

    String text = "";
    String detail = "";
    Sprite callback = null;
    boolean visible = true;
    boolean dismissed = false;
    int duration;

    Notice(int r, int duration, String text) {
        super(r);
        this.text = text;
        this.duration = duration;
    }

    Notice(int r, String text, Sprite callback) {
        super(r);
        this.text = text;
        this.callback = callback;
    }

    Notice(int r, String text, String detail, int duration) {
        super(r);
        this.text = text;
        this.detail = detail;
        this.duration = duration;
    }

    /**
     * This takes a Walker, which fits the Sprite field because Walker extends Sprite.
     */
    void setCallback(Walker callback) {
        this.callback = callback;
    }
}
