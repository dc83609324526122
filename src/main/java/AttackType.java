/**
 * One entry of /option/attackType.txt: an id, a name and the colour it is shown in.
 */
public class AttackType {

    int id;
    String name;
    int red;
    int green;
    int blue;
}
