public class AttackTypeLoader {

    static AttackType[] attackTypes = null;

    static void loadAttackTypes(GameCanvas canvas) {
        String text = canvas.readText("/option/attackType.txt");
        // The count is the text between the '=' of the @count tag and the next CRLF, so "@count=3"
        // makes an array of 3 entries.
        int key = text.indexOf("=", text.indexOf("@count="));
        int end = text.indexOf("\r\n", key);
        int count = Integer.parseInt(text.substring(key + 1, end));
        attackTypes = new AttackType[count];
        for (int i = 0; i < count; i++) {
            key = text.indexOf("@attackType|", key);
            key = text.indexOf("@id=", key);
            key = text.indexOf("=", key);
            end = text.indexOf("|", key);
            int id = Integer.parseInt(text.substring(key + 1, end));
            key = text.indexOf("@name=", key);
            key = text.indexOf("=", key);
            end = text.indexOf("|", key);
            String name = text.substring(key + 1, end);
            key = text.indexOf("@r=", key);
            key = text.indexOf("=", key);
            end = text.indexOf("|", key);
            String value = text.substring(key + 1, end);
            int r = Integer.parseInt(value);
            key = text.indexOf("@g=", key);
            key = text.indexOf("=", key);
            end = text.indexOf("|", key);
            value = text.substring(key + 1, end);
            int g = Integer.parseInt(value);
            key = text.indexOf("@b=", key);
            key = text.indexOf("=", key);
            // Blue is the last field of a record, so its value ends at the CRLF instead of at a
            // '|'.
            end = text.indexOf("\r\n", key);
            value = text.substring(key + 1, end);
            int b = Integer.parseInt(value);
            attackTypes[i] = new AttackType();
            attackTypes[i].id = id;
            attackTypes[i].name = name;
            attackTypes[i].red = r;
            attackTypes[i].green = g;
            attackTypes[i].blue = b;
        }
    }
}
