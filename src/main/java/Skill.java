/**
 * A skill of a Stage, found by its id.
 */
public class Skill {

    int id;
}
