/*
 * Loads a numbered string table from a UTF-8 stream of lines of the form number=text, and looks
 * strings up by their 1-based number. readEntries splits the stream into lines while handling
 * backslash escapes. parseLine stores each entry at its number, growing the vector as needed, and
 * load combines both steps.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class StringTable {
	public final Vector elements;

	public StringTable(Vector elements) {
		this.elements = elements;
	}

	/**
	 * Numbers are 1-based, so getString(1) returns element 0. Out-of-range numbers throw, while a
	 * missing number inside the range returns null.
	 */
	public String getString(int num) {
		if (num < 1 || num > elements.size()) {
			throw new ArrayIndexOutOfBoundsException(num);
		}
		return (String)elements.elementAt(num - 1);
	}

	public int getSize() {
		return elements.size();
	}

	public static Vector readEntries(InputStream is)
		throws UnsupportedEncodingException, IOException {
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		Vector elements = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			
			int ch;
			boolean isPrevCh_EscapeChar = false;
			boolean isPrevCh_EOL = false;

			// A backslash escapes the next character. "\n" becomes a newline, and any other
			// escaped character, including a line break or a backslash, is dropped. A run of CR
			// and LF characters ends only one line, so CRLF endings and blank lines add no extra
			// parses.
			while ((ch = isr.read()) != -1) {
				boolean isEscapeChar = (ch == '\\');
				boolean isEOL = (ch == '\n' || ch == '\r');

				if (isPrevCh_EscapeChar) {
					if (ch == 'n') {
						line.append('\n');
					}
					isPrevCh_EscapeChar = false;
					isPrevCh_EOL = false;
				} else if (isEscapeChar) {
					isPrevCh_EscapeChar = true;
					isPrevCh_EOL = false;
				} else if (!isEOL) {
					line.append((char)ch);
					isPrevCh_EOL = false;
				} else if (!isPrevCh_EOL) {
					parseLine(elements, line);
					isPrevCh_EOL = true;
				}
				
			}
			// The final line is parsed even without a trailing line break.
			if (line.length() > 0) {
				parseLine(elements, line);
			}
		} finally {
			// Both the reader and the caller's stream are closed here, so the caller's stream
			// cannot be read again.
			try { isr.close(); } catch (IOException ioe) { }
			try { is.close(); } catch (IOException ioe) { }
		}

		return elements;
	}

	/**
	 * Skips empty lines, lines starting with '#' and lines without '='. The tag before '=' is not
	 * trimmed and must parse as an integer, or NumberFormatException propagates, and the text
	 * after '=' is trimmed. For example, "12= Hello " stores "Hello" at index 11, growing the
	 * vector to 12 with nulls in the gaps. A repeated number overwrites the earlier text, and a
	 * number below 1 throws.
	 */
	private static void parseLine(Vector elements, StringBuffer line) {
		String str = line.toString();
		
		// comment?
		if (str.length() > 0 && str.charAt(0) != '#') {
			// look for '='
			int eqIdx = str.indexOf('=');
			String tag = null;
			String stringText;
			if (eqIdx != -1) {
				tag = str.substring(0, eqIdx);
				int idx = Integer.parseInt(tag);
				stringText = new String(str.substring(eqIdx + 1).trim());
				if (elements.size() < idx) {
					elements.setSize(idx);
				}
				elements.setElementAt(stringText, idx - 1);
			}
		}
		// The buffer is cleared in every case so the next line starts empty.
		line.delete(0, line.length());
	}

	public static StringTable load(InputStream in) throws IOException {
		return new StringTable(readEntries(in));
	}

	/**
	 * The range is inclusive: getStrings(3, 5) returns strings 3, 4 and 5, and an end of start - 1
	 * gives an empty array.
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
