/*
 * Reader over a string that gives back exactly one character per read call, whatever length is
 * asked for, and returns -1 once every character is used; close drops the string.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public class StringCharReader extends Reader
{

    private String text;
    private int i = 0;

    public StringCharReader(String text)
    {
        this.text = text;
    }

    public void close() throws IOException
    {
        text = null;
    }

    public int read(char[] buffer, int off, int len)
    {
        if (i >= text.length())
        {
            return -1;
        }
        buffer[off] = text.charAt(i);
        i++;
        return 1;
    }
}
