/**
 * Loads a table of monster image entries from a text file and answers per-monster questions about
 * animation, stats, tier and stat ranges. loadMonsters must run first, because every lookup reads
 * the static monsterTable it fills. The other methods take an index into MonsterTable.entries, map
 * it to a monster id, and either find the matching table entry or read that entry's stats array.
 * Animations are created on first request and cached on the shared table entry.
 */
public class MonsterLoader {
	GameEngine game;

	public MonsterLoader(GameEngine game) {
		this.game = game;
	}

	/**
	 * Each AttackInfo here holds a monster image's id and the path of its animation file.
	 */
	static AttackInfo[] monsterTable;

	// Parses the "@count" header and the "@monsterimg" entries ("@id=...|@src=...") of the monster image list.
	static void loadMonsters(GameCanvas canvas) {
		String text = canvas.readText("/option/monsterimg.txt");
		// The count header must come before the first entry, because pos only moves forward and
		// the entry search starts from it.
		int pos = text.indexOf("@count", 0);
		pos = text.indexOf("=", pos);
		// Each value ends at a CRLF pair, so a file with bare LF endings makes indexOf return -1
		// and substring throws.
		String countText = text.substring(pos + 1, text.indexOf("\r\n", pos));
		int count = Integer.parseInt(countText);
		monsterTable = new AttackInfo[count];

		// Each pass searches on from where the previous entry ended, so entries fill the slots in
		// file order.
		for (int i = 0; i < monsterTable.length; i++) {
			pos = text.indexOf("@monsterimg", pos);
			int idStart = text.indexOf("@id=", pos);
			pos = text.indexOf("=", idStart);
			// The id runs from after '=' up to the first '|'; for example "@id=12|" gives 12.
			int idEnd = text.indexOf("|", pos);
			String idText = text.substring(pos + 1, idEnd);
			int id = Integer.parseInt(idText);
			pos = text.indexOf("|@src=", pos);
			pos = text.indexOf("=", pos);
			String src = text.substring(pos + 1, text.indexOf("\r\n", pos));
			AttackInfo info = new AttackInfo();
			info.id = id;
			info.path = src;
			monsterTable[i] = info;
		}

	}

	/**
	 * Linear scan on id; returns the first match, or null when no entry has that
	 * id.
	 */
	static AttackInfo findMonster(int id) {
		for (int i = 0; i < monsterTable.length; i++) {
			if (monsterTable[i].id == id) {
				return monsterTable[i];
			}
		}

		return null;
	}

	Animation getAnimation(int index) {
		// The looked-up id must exist in monsterTable, since the returned entry is used directly.
		AttackInfo info = findMonster(MonsterTable.entries[index].monsterId);
		// The Animation is built from the stored path on first use and cached on the entry, so all
		// indices with the same monster id share one instance.
		if (info.image == null) {
			info.image = new Animation(info.path);
		}

		return info.image;
	}

	int[] getStats(int index) {
		// A new array is filled element by element, so callers may change it without touching
		// MonsterTable.entries.
		int[] stats = new int[MonsterTable.entries[index].stats.length];

		for (int i = 0; i < stats.length; i++) {
			stats[i] = MonsterTable.entries[index].stats[i];
		}

		return stats;
	}

	int getTier(int index) {
		int[] stats = getStats(index);
		int max = 0;
		int tier = 0;

		// Only values from index 2 on count, and starting max at 0 means non-positive values never
		// raise it.
		for (int i = 2; i < stats.length; i++) {
			if (stats[i] > max) {
				max = stats[i];
			}
		}

		// Bands: 1-59 gives 0, 60-79 gives 1, 80-94 gives 2, 95 or more gives 3, and a max of 0
		// also gives 3. Example: a highest stat of 85 gives tier 2.
		if (max > 0 && max < 60) {
			tier = 0;
		} else if (max >= 60 && max < 80) {
			tier = 1;
		} else if (max >= 80 && max < 95) {
			tier = 2;
		} else {
			tier = 3;
		}

		return tier;
	}

	/**
	 * Builds a [low, high] pair for each of the first seven stats, so stats must hold at least
	 * seven values. Low is stat/4 raised to a floor (5, 5, 4, 4, 3, 3, 3). High is an offset plus
	 * the stat minus a base, clamped to 10..90, or to 10..80 for rows 4 and 6. Example:
	 * stats[0]=120 gives 30 and 35, and stats[1]=30 gives 7 and 0 clamped to 10.
	 */
	int[][] getStatRanges(int index) {
		int[][] ranges = new int[7][2];
		int[] stats = getStats(index);
		int value = stats[0] / 4;
		if (value <= 5) {
			value = 5;
		}

		ranges[0][0] = value;
		value = 20 + (stats[0] - 105);
		if (value < 10) {
			value = 10;
		}

		if (value > 90) {
			value = 90;
		}

		ranges[0][1] = value;
		value = stats[1] / 4;
		if (value <= 5) {
			value = 5;
		}

		ranges[1][0] = value;
		value = 10 + (stats[1] - 40);
		if (value < 10) {
			value = 10;
		}

		if (value > 90) {
			value = 90;
		}

		ranges[1][1] = value;
		value = stats[2] / 4;
		if (value <= 4) {
			value = 4;
		}

		ranges[2][0] = value;
		value = 20 + (stats[2] - 25);
		if (value < 10) {
			value = 10;
		}

		if (value > 90) {
			value = 90;
		}

		ranges[2][1] = value;
		value = stats[3] / 4;
		if (value <= 4) {
			value = 4;
		}

		ranges[3][0] = value;
		value = 20 + (stats[3] - 25);
		if (value < 10) {
			value = 10;
		}

		if (value > 90) {
			value = 90;
		}

		ranges[3][1] = value;
		value = stats[4] / 4;
		if (value <= 3) {
			value = 3;
		}

		ranges[4][0] = value;
		value = 20 + (stats[4] - 10);
		if (value < 10) {
			value = 10;
		}

		if (value > 80) {
			value = 80;
		}

		ranges[4][1] = value;
		value = stats[5] / 4;
		if (value < 3) {
			value = 3;
		}

		ranges[5][0] = value;
		value = 20 + (stats[5] - 10);
		if (value < 10) {
			value = 10;
		}

		if (value > 90) {
			value = 90;
		}

		ranges[5][1] = value;
		value = stats[6] / 4;
		if (value < 3) {
			value = 3;
		}

		ranges[6][0] = value;
		value = 20 + (stats[6] - 10);
		if (value < 10) {
			value = 10;
		}

		if (value > 80) {
			value = 80;
		}

		ranges[6][1] = value;
		return ranges;
	}
}
