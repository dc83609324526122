/*
 * Stage holds an id, name, three flags, level, lock and visibility state, an optional description
 * and icon, and its skills. findSkill returns the first skill with the given id, or null.
 */
import javax.microedition.lcdui.Image;

public class Stage {

    int id;
    String name;
    boolean flagA;
    boolean flagB;
    boolean flagC;
    int level;
    Skill[] skills;
    boolean locked;
    boolean visible;
    String description = null;
    Image icon = null;

    Skill findSkill(int id) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == id) {
                return skills[i];
            }
        }
        return null;
    }
}
