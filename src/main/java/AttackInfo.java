/**
 * AttackInfo groups an id, a path and the Animation read from that path.
 */
public class AttackInfo {

    int id;
    String path;
    Animation image;
}
