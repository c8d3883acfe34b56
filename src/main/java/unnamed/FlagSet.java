/*
 * Marks flags 0 to 19 in a shared static table from a comma-separated number list; parsing only
 * sets entries and never clears them.
 */
package unnamed;

/**
 * Stores flags
 * 
 */
public class FlagSet {
	private static boolean[] flags = new boolean[20];

	public static void parseFlags(String string) {
		if (string == null)
			return;

		for (int k = 0; k < 20; k++) {
			if (string.startsWith(k + ",")
					|| string.indexOf("," + k + ",") > 0)
				flags[k] = true;
		}
	}

	public static boolean isFlagSet(int k) {
		return flags[k];
	}
}
