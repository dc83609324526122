/**
 * One row of the monster table: the monster image id (an @id of /option/monsterimg.txt) and its
 * stats. load fills the static entries from /option/monster.txt, whose "@count=" line comes
 * first and whose rows read "@monster|@id=1|@stats=120,30,85,40,20,15,12", each ending in CRLF.
 */
public class MonsterTable {

    static MonsterTable[] entries = null;
    int monsterId;
    int[] stats;

    static void load(GameCanvas canvas) {
        String text = canvas.readText("/option/monster.txt");
        int pos = text.indexOf("=", text.indexOf("@count"));
        int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
        entries = new MonsterTable[count];
        for (int i = 0; i < count; i++) {
            pos = text.indexOf("=", text.indexOf("@id=", text.indexOf("@monster|", pos)));
            MonsterTable entry = new MonsterTable();
            entry.monsterId = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
            pos = text.indexOf("=", text.indexOf("@stats=", pos));
            String values = text.substring(pos + 1, text.indexOf("\r\n", pos));
            int n = 1;
            for (int j = values.indexOf(","); j != -1; j = values.indexOf(",", j + 1)) {
                n++;
            }
            entry.stats = new int[n];
            int from = 0;
            for (int j = 0; j < n; j++) {
                int to = values.indexOf(",", from);
                if (to == -1) {
                    to = values.length();
                }
                entry.stats[j] = Integer.parseInt(values.substring(from, to));
                from = to + 1;
            }
            entries[i] = entry;
        }
    }
}
