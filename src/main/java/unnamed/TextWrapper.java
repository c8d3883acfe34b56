package unnamed;

import java.io.IOException;
import java.io.Reader;

public class TextWrapper {
  /**
   * A function to split text to lines. It returns a list of lines of text
   * together with their widths. It also adds some hyphens to words which
   * don't fit the maximum width. It skips spaces before words and removes the
   * trailing space of each line. Newline characters in text are used
   * to split it to paragraphs. Words are defined as characters stuck one to one.
   * Letters are not cast to uppercase where they begin the new line.
   *
   * @param reader reader from which the content to wrap is read
   * @param font font to be used to measure widths of characters in a string
   * @param width maximum width of a line
   * @return list of lines of text
   */
  public static LabelList wrap(Reader reader, RfbFont font, final int width) throws IOException {
    // Rejects a zero width; with zero width the hyphen split could never fit a character.
    if (width == 0) throw new IllegalArgumentException("Zero width");
    return new Object() {

      // ----- attributes -----------------------------------

      // unit fonts and lengths
      final int maxWidth;
      final int spaceWidth;
      final RfbFont charFont;
      final Reader source;

      // buffer for a single word (without leading or trailing spaces)
      StringBuffer word = new StringBuffer();
      int wordWidth = 0;

      // buffer for a line of (unsplit) text
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;

      // next character buffer
      int nextChar;

      LabelList result = new LabelList();
      boolean newParagraph = false;

      // --------------------------------------- constructor and main code:

      {
        charFont = font;
        source = reader;
        maxWidth = width;
        spaceWidth = font.charWidth(' ');
      }

      public LabelList run() throws IOException {
        nextChar = source.read();
        // Keeps looping after end of input while a word is still pending, so the last word is not
        // lost.
        while (nextChar != -1 || word.length() > 0) {
          //get a word
          if (word.length() == 0) {
            // build another line (need to read new word)
            readLine(maxWidth);

            // Empty lines are dropped unless a newline ended them; this keeps blank paragraphs.
            if (!newParagraph && line.length() <= 0) {
              continue;  // nothing gathered for this line yet
            }
            flushLine();
          } else {
            // check word length and split if necessary:
            while (wordWidth > maxWidth) {
              // Hyphenates repeatedly until the rest of the word fits in maxWidth.
              splitLongWord();
            }

            // word is correct:
            flushWord();
            if (newParagraph || nextChar == -1) {
              flushLine();
            }
          }
        }
        return result;
      }

      // --------------------------------------- progress section:

      // splits word (now too long) and updates line and word lengths
      private void splitLongWord() {
        int len = word.length();
        int hw = charFont.charWidth('-');
        StringBuffer secondPart = new StringBuffer(len);
        IntList wl = new IntList(len);
        appendAll(word, secondPart);

        int w = 0;
        for (int i = 0; i < word.length(); i++) {
          // gather widths of string fragments
          int cw = charFont.charAdvance(word.charAt(i));
          w += cw;
          wl.add(w);

          // Breaks before the character whose width plus a hyphen would overflow. That character
          // starts the next part.
          if (w + hw > maxWidth) {
            // append hyphen:
            word.delete(i, word.length());
            word.append('-');

            // clip second word part to place where hyphen begins:
            int clippedWordWidth = wordWidth - w + cw;
            wordWidth = w - cw + hw;
            flushWord();
            flushLine();
            appendFrom(secondPart, word, i);
            secondPart.delete(0, i);

            // split word is now ready
            // word width will be fixed soon:
            wordWidth = clippedWordWidth;
            w = 0;
            // Restarts the scan over the remaining part; the loop's i++ brings it back to 0.
            i = -1;
          }
        }
      }

      // reads characters up to the next whitespace into the word buffer
      private void readWord() throws IOException {
        word.delete(0, word.length());
        wordWidth = 0;
        while (nextChar != -1 && !isWhitespace((char) nextChar)) {
          word.append((char) nextChar);
          wordWidth += charFont.charAdvance((char) nextChar);
          nextChar = source.read();
        }
        // The spacing after the last character is not part of the word's width.
        if (wordWidth > 0)
          wordWidth -= charFont.getSpacing();
      }

      // appends word to the line buffers
      private void flushWord() {
        appendAll(word, line);
        line.append(' ');
        lineWidth += wordWidth + spaceWidth;
        word.delete(0, word.length());
        wordWidth = 0;
      }

      // skips space, tab and carriage return characters
      private void skipSpaces() throws IOException {
        while (nextChar == ' ' || nextChar == '\t' || nextChar == '\r') {
          nextChar = source.read();
        }
      }

      // reads a single line, which consists of several words
      // as long as their width stays below maxWidth
      private void readLine(int maxWidth) throws IOException {
        newParagraph = false;
        if (word.length() > 0) {
          flushWord();
        }
        while (nextChar != -1 && nextChar != '\n') {
          skipSpaces();
          readWord();
          // This uses a strict < comparison, so a word that would exactly fill maxWidth is held
          // back for the next line.
          int currLineWidth = lineWidth + wordWidth;

          if (word.length() > 0 && currLineWidth < maxWidth) {
            flushWord();
          } else {
            // A word that does not fit stays in the word buffer, and run either hyphenates it or
            // starts the next line with it.
            break;
          }
        }
        // The newline is consumed here so that the next readLine starts a new paragraph.
        if (nextChar == '\n') {
          nextChar = source.read();
          newParagraph = true;
        }
      }

      // appends currently built line to result vector
      private void flushLine() {
        int trSpaceIndex = line.length() - 1;

        if (trSpaceIndex >= 0 && line.charAt(trSpaceIndex) == ' ') {
          line.deleteCharAt(trSpaceIndex);
          lineWidth -= spaceWidth;
        }
        result.add(line.toString(), lineWidth);
        line.delete(0, line.length());
        lineWidth = 0;
      }


      // --------------------------------------- helper methods:

      private boolean isWhitespace(char c) {
        return (c == ' '
                || c == '\n' || c == '\r' || c == '\t');
      }

      // appends count characters from one string buffer to another,
      // starting at index first
      private void appendRange(
                               StringBuffer src, StringBuffer dst, final int first, final int count) {
        int lim = first + count;
        for (int i = first; i < lim; ++i) {
          dst.append(src.charAt(i));
        }
      }

      // appends characters from one string buffer to another,
      // from index first to the end
      private void appendFrom(StringBuffer src, StringBuffer dst, final int first) {
        appendRange(src, dst, first, src.length() - first);
      }

      private void appendAll(StringBuffer src, StringBuffer dst) {
        appendRange(src, dst, 0, src.length());
      }
    }.run();
  }

  public static LabelList wrapString(
                                     String sourceText, RfbFont font, final int maxWidth) {

    // Checked here as well, so a zero width fails before a reader is created.
    if (maxWidth == 0) throw new IllegalArgumentException("Zero width");
    StringCharReader reader = new StringCharReader(sourceText);
    try {
      return wrap(reader, font, maxWidth);
    } catch (java.io.IOException e) {
      // Only the message is kept when the IOException is rethrown as unchecked.
      throw new RuntimeException(e.getMessage());
    }
  }
}
