/*
 * Splits strings and word-wraps text into a LabelList of lines with their widths. Every width goes
 * through stringWidth or charWidth, which use the platform Font when one is given and the RfbFont
 * otherwise. wrapText walks the characters and builds a word until a space, a newline or the last
 * character. It then decides whether the word joins the current line, starts a new one, or must be
 * hyphenated or truncated, and it tracks the widest line as maxScore. The escape tables pair each
 * sequence in escapeStrings with the character at the same index in escapeChars.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextUtil {
	private static final String[] escapeStrings = { "\\n", "\\f", "&pound;",
			"&copy;", "&&", ";;" };
	private static final char[] escapeChars = { '\n', '\f', '\u00A3', '\u00A9',
			'&', ';' };

	private static int stringWidth(RfbFont font, Font f, String text) {
		int strWidth;
		if (f != null) {
			strWidth = f.stringWidth(text);
		} else {
			strWidth = font.stringWidth(text);
		}
		return strWidth;
	}

	private static int charWidth(RfbFont font, Font f, char c) {
		int strWidth;
		if (f != null) {
			strWidth = f.charWidth(c);
		} else {
			strWidth = font.charWidth(c);
		}
		return strWidth;
	}

	public static String[] split(String s, String separator) {
		return split(s, separator, false);
	}

	public static String[] split(String s, String separator, boolean emptyCols) {
		String[] res = null;

		// Null or blank input, or a null or blank separator, gives null and not an empty array.
		if (s != null && s.trim().length() != 0 && separator != null
				&& separator.trim().length() != 0) {
			Vector cols = new Vector();
			int marker = 0;
			int sLength = s.length();
			int offset = s.indexOf(separator, marker);
			while (marker < sLength && offset != -1) {
				String col = s.substring(marker, offset);
				// skip empty or whitespace-only columns unless emptyCols is set
				if ((emptyCols || col.trim().length() > 0)) {
					cols.addElement(col);
				}
				marker = offset + separator.length();
				offset = s.indexOf(separator, marker);
			}
			// Text after the last separator is kept even if it is blank, but an empty tail is
			// dropped. E.g. "a,,b," split on "," gives {a, b}, and with emptyCols set gives {a,
			// "", b}.
			String rest = s.substring(marker);
			if (rest.length() != 0) {
				cols.addElement(rest);
			}
			res = new String[cols.size()];
			cols.copyInto(res);
		}
		return res;
	}

	// Wraps text into lines no wider than desiredWidth, marking the last line
	// with an ellipsis once maxLines is reached.
	public static LabelList wrapText(String s, RfbFont font, Font f, int desiredWidth, int maxLines) {
		LabelList lines = new LabelList();
		int maxScore = 0;
		int totalWidth = stringWidth(font, f, s);
		// Fast path: text that fits and has no newline becomes one line at its full width.
		if (totalWidth > desiredWidth || s.indexOf('\n') >= 0) {
			char[] array = s.toCharArray();
			int lineWidth = 0;
			int wordWidth = 0;
			StringBuffer word = new StringBuffer(s.length());
			StringBuffer line = new StringBuffer(s.length());
			int spaceWidth = charWidth(font, f, ' ');

			for (int i = 0; i < s.length(); i++) {
				char c = array[i];
				int w = charWidth(font, f, c);

				if (c == ' ' || c == '\n' || i == s.length() - 1) {
					// A space width is counted even when the line is still empty.
					if (lineWidth + wordWidth + spaceWidth > desiredWidth) {
						if (lineWidth > maxScore) {
							maxScore = lineWidth;
						}

						if (line.length() == 0) { // word too long
							// break the word with a hyphen, or truncate it near the line limit
							if (lines.labels.size() >= maxLines - 2) {
								addTruncated(lines, word.toString(), font, f,
										desiredWidth);
								maxScore = desiredWidth;
								return lines;
							}
							int wordWidth2 = 0;
							String longWord = "";
							String longWordTail = "";
							int hyphenWidth = charWidth(font, f, '-');
							for (int j = 0; j < word.length(); j++) {
								char c2 = word.charAt(j);
								int w2 = charWidth(font, f, c2);
								// Splits once the next character plus a hyphen would reach the
								// width. E.g. width 50, hyphen 4 and characters 10 wide: four
								// characters (40) fit, the fifth gives 50 >= 46, so the head is
								// "abcd-".
								if (wordWidth2 + w2 >= desiredWidth
										- hyphenWidth) {
									longWord = new StringBuffer()
											.append(longWord).append("-")
											.toString();
									// word.delete changes word in place. The tail carries onto the
									// next line.
									longWordTail = word.delete(0, j)
											.toString();
									break;
								}
								longWord = new StringBuffer().append(longWord)
										.append(c2).toString();
								wordWidth2 = wordWidth2 + w2;
							}
							lines.add(longWord, desiredWidth);
							maxScore = desiredWidth;

							line.delete(0, line.length());
							line.append(longWordTail);
							// The tail width is the whole word width less the head's width.
							lineWidth = wordWidth - wordWidth2;
							word.delete(0, word.length());
							wordWidth = 0;
							if (i == s.length() - 1) {
								line.append(c);
								lines.add(line.toString(), lineWidth + w);
							}

						} else {
							// The line is full: emit it and start the next one with the pending
							// word.
							lines.add(line.toString(), lineWidth);

							lineWidth = wordWidth;
							wordWidth = 0;

							//begin new line
							line.delete(0, line.length());
							line.append(word.toString());
							word.delete(0, word.length());

							if (i == s.length() - 1) {
								// At the line limit the last emitted line gets an ellipsis and the
								// final word is dropped.
								if (lines.labels.size() == maxLines) {
									addEllipsis(lines);
									break;
								}
								line.append(c);
								lines.add(line.toString(), lineWidth + w);
							}

							if (lines.labels.size() == maxLines) {
								addEllipsis(lines);
								break;
							}
						}
					} else if (i != (s.length() - 1)) { // Normal case, not at
														// the end of String
						if (lineWidth > 0 && (c == ' ' || c == '\n')) {
							line.append(" ");
							lineWidth += spaceWidth;
							
						}
						line.append(word.toString());
						lineWidth += wordWidth;
						
						word.delete(0, word.length());
						wordWidth = 0;

					} else {
						// The last character belongs to the word. The word then goes on the
						// current line if it fits, otherwise on a line of its own, truncated if it
						// is wider than desiredWidth.
						word.append(c);
						wordWidth += w;
						if (lineWidth > maxScore) {
							maxScore = lineWidth;
						}

						if (lineWidth + spaceWidth + wordWidth < desiredWidth) {
							if (lineWidth > 0) {
								line.append(" ");
							}
							line.append(word.toString());
							lineWidth += spaceWidth + wordWidth;
							
							if (lineWidth > maxScore) {
								maxScore = lineWidth;
							}
							lines.add(line.toString(), lineWidth);
						} else {
							if (line.length() > 0) {
								lines.add(line.toString(), lineWidth);
								if (lineWidth > maxScore) {
									maxScore = lineWidth;
								}
							}
							if (wordWidth > desiredWidth) {
								addTruncated(lines, word.toString(), font, f,
										desiredWidth);
							} else {
								lines.add(word.toString(), wordWidth);
								if (lineWidth > maxScore) {
									maxScore = lineWidth;
								}
							}
						}

					}

					// A newline flushes the line even when it is empty, so two newlines in a row
					// give a blank line.
					if (c == '\n') {

						lines.add(line.toString(), lineWidth);
						line.delete(0, line.length());
						lineWidth = 0;
					}

				} else { // Normal addition to word
					word.append(c);
					wordWidth += w;
				}

			}

		} else {
			maxScore = totalWidth;
			lines.add(s, totalWidth);
		}
		lines.maxScore = maxScore;
		return lines;
	}

	private static void addTruncated(LabelList lines, String word, RfbFont font,
			Font f, int desiredWidth) {
		int width = 0;
		char c;
		String truncated = "";
		// Leaves room for two dots. E.g. dot 3 and width 50: characters are kept while the running
		// width plus the next one stays below 44.
		int dotWidth = charWidth(font, f, '.') * 2;
		for (int i = 0; i < word.length(); i++) {
			c = word.charAt(i);
			int w = charWidth(font, f, c);
			if (width + w >= desiredWidth - dotWidth) {
				truncated = new StringBuffer().append(truncated).append("..")
						.toString(); // truncation symbol
				break;
			}
			truncated = new StringBuffer().append(truncated).append(c)
					.toString();
			width += w;
		}
		lines.add(truncated, desiredWidth);
	}

	private static void addEllipsis(LabelList lines) {
		String last = (String) lines.labels.elementAt(lines.labels.size() - 1);
		int spaceIndex = last.lastIndexOf(' ');
		// If the last space is within the final two characters, the previous space is used
		// instead. E.g. "one two three" keeps its space at 7 and becomes "one two...".
		if (spaceIndex > last.length() - 3) {
			spaceIndex = last.lastIndexOf(' ', spaceIndex - 1);
		}
		// A line with no usable space after index 0 is left without an ellipsis.
		if (spaceIndex > 0) {
			String finalLine = new StringBuffer().append(
					last.substring(0, spaceIndex)).append("...").toString();
			lines.labels.setElementAt(finalLine, lines.labels.size() - 1);
		}
	}

}
