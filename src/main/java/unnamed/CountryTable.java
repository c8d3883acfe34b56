/*
 * Loads a localized list of name/value pairs from a UTF-8 resource into one shared table that
 * other code reads by index. load() must run before getInstance returns a table. It picks the
 * resource path from the current language code, parses comma-separated lines with a one-shot
 * anonymous helper, and stores the resulting arrays in static fields. truncate shortens a value to
 * fit a pixel width and caches the shortened text in place.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CountryTable {
    public static String countriesPath = "/countries.txt";
    private static String[] names;
    private static String[] values;
    private static CountryTable instance;
    private int ellipsisWidth;
    /**
     * Class used to open the resource; it is set on the first load if still null.
     */
    public static Class loaderClass;

    private CountryTable(String[] names, String[] values) {
        CountryTable.names = names;
        CountryTable.values = values;
    }
    
    public int size() {
        return names.length;
    }

    public String getName(int index) {
        return names[index];
    }
    
    private int measureEllipsis(RfbFont p) {
        // The ellipsis width is measured once per table and reused; 0 means it has not been
        // measured yet.
        if (this.ellipsisWidth == 0) {
            this.ellipsisWidth = p.stringWidth("...");
        }
        
        return this.ellipsisWidth;
    }

    public String truncate(int index, int maxWidth, RfbFont p) {
        String value = values[index];
        // Only values wider than maxWidth are cut; e.g. with maxWidth 100 and an ellipsis 12 wide,
        // characters are dropped until the rest fits in 88, then the dots are appended.
        if (p.stringWidth(value) > maxWidth) {
            StringBuffer buffer = new StringBuffer(value);
            int maxEntryWidth = maxWidth - this.measureEllipsis(p);
            
            // At least one character is removed before the first measurement.
            do {
                buffer.setLength(buffer.length() - 1);
            } while (p.measureBuffer(buffer) > maxEntryWidth);
            
            buffer.append("...");
            value = buffer.toString();
            // The shortened text is written back, so later calls and getEntry return it and the
            // full value is no longer held by this table.
            values[index] = value;
        }

        return value;
    }
    
    public LocationEntry getEntry(int index) {
        return new LocationEntry(names[index], values[index]);
    }

    public static void load() {
        instance = new Object() {
            private final Vector nameList = new Vector();
            private final Vector valueList = new Vector();
            private final StringBuffer buffer = new StringBuffer();
            
            public CountryTable build() {
                Class clazz = loaderClass == null ? (loaderClass = CountryTable.class) : loaderClass;
                // The path is /resources/ + language code + countriesPath; e.g. a code of en gives
                // /resources/en/countries.txt.
                InputStream dataStream = clazz.getResourceAsStream("/resources/" +
                        SettingsStore.getLanguageCode() + countriesPath);
                
                try {
                    InputStreamReader reader = new InputStreamReader(dataStream, "UTF-8");

                    // Read "name,value" lines until end of stream
                    for (int key = 0; key != -1; key = this.readEntry(reader)) {
                        ;
                    }
                
                    // Both lists always grow together, so the copied arrays have the same length
                    // and names and values line up by index.
                    String[] names = new String[this.nameList.size()];
                    String[] values = new String[this.valueList.size()];
                    this.nameList.copyInto(names);
                    this.valueList.copyInto(values);
                    return new CountryTable(names, values);
                } catch (UnsupportedEncodingException e) {
                    // Encoding and read failures are rethrown unchecked, carrying only the
                    // message.
                    throw new RuntimeException(e.getMessage());
                } catch (IOException e) {
                    throw new RuntimeException(e.getMessage());
                } finally {
                    try {
                        // The stream is closed whether or not parsing succeeded, and errors on
                        // close are ignored.
                        if (dataStream != null) {
                            dataStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }

            private int readEntry(InputStreamReader reader) throws IOException {
                int value;
                // Characters up to the first comma form the name; the comma itself is dropped.
                for (value = reader.read(); value != -1 && value != ','; value = reader.read()) {
                    this.buffer.append((char) value);
                }
                
                String name = this.buffer.toString();
                this.buffer.delete(0, this.buffer.length());
                
                // Everything after the first comma up to the newline becomes the value, including
                // any further commas.
                for (value = reader.read(); value != -1 && value != '\n'; value = reader.read()) {
                    this.buffer.append((char) value);
                }
                
                String entry = this.buffer.toString();
                this.buffer.delete(0, this.buffer.length());
                
                // Lines with an empty name or value, such as blank lines, are consumed but not
                // stored.
                if (name.length() != 0 && entry.length() != 0) {
                    this.nameList.addElement(name);
                    this.valueList.addElement(entry);
                }
                
                // Returns the last character read: a newline to continue, or -1 at end of stream,
                // which stops build's loop.
                return value;
            }
        }.build();
    }

    public static CountryTable getInstance() {
        return instance;
    }
}
