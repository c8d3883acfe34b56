package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringTable extends StringTable2 {

	public StringTable(Vector list) {
		super(list);
	}

	public static StringTable load(InputStream in) throws IOException {
		return new StringTable(StringTable2.readEntries(in));
	}

	/**
	 * Both bounds are inclusive: start 5, end 7 gives three strings.
	 */
	public String[] getStrings(int start, int end) {
		int count = end - start + 1;
		String[] strings = new String[count];
		for (int i = 0; i < count; i++) {
			strings[i] = getString(start + i);
		}
		return strings;
	}
	
}
