/**
 * AttackInfo groups a level, a name and an Animation image.
 */
public class AttackInfo {

    int level;
    String name;
    Animation image;
}
