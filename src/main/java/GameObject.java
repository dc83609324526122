/**
 * Base of the objects the engine hands around and waits on, such as Task and Notice; r is the
 * reference number each is made with.
 */
public class GameObject {

    int ref;

    GameObject(int r) {
        ref = r;
    }
}
