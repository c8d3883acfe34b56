/*
 * Keeps one shared map from trimmed font names to RfbFont objects, built on first request. A name
 * is split by TextUtil.split on "." into a base part and an optional height, and a leading "|" on
 * the base part marks it bold. The base font is cached under the base part, and a sized font built
 * from it is cached under the whole name. get first waits while the public loading flag is set by
 * other code, then defers to load.
 */
package unnamed;

import java.util.Hashtable;

public class FontCache {

    private static FontCache instance = null;
    private final Hashtable cache = new Hashtable();
    public boolean loading = false;


    public static FontCache getInstance() {
        if(instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    private FontCache() {

    }


    /**
     * Polls every 100 ms at most 100 times, about ten seconds; an interrupt ends the wait at once.
     */
    private void waitForLoad() {
        int count = 0;
        int maxcount = 100;
        while (loading == true && count < maxcount) {
            try {
                Thread.sleep(100);
                ++count;
            } catch (InterruptedException ex) {
                count = maxcount;
            }
        }
    }

    public RfbFont get(final String name) {
        if (loading) {
            waitForLoad();

        }
        return load(name);
    }

    public RfbFont load(final String name) {
        if (name == null) {
            return null;
        }
        final String n = name.trim();
        if (n.length() == 0) {
            return null;
        }
        RfbFont font = (RfbFont) cache.get(n);
        if (font != null) {
            return font;
        }
        final String[] split = TextUtil.split(n, ".");
        if (split.length == 0) {
            return null;
        }
        String baseFontName = split[0];
        boolean isBold = false;
        // If the name is only "|", the base name becomes empty; the cache key keeps the "|".
        if(baseFontName.charAt(0) == '|') {
            baseFontName = baseFontName.substring(1);
            isBold = true;
        }
        // Example: "|Sans.12" gives base key "|Sans", bold, height 12; a missing or non-numeric
        // second part leaves 0, and the base font itself is returned.
        int baseHeight = 0;
        if (split.length > 1) {
            try {
                baseHeight = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                baseHeight = 0;
            }
        }
        // Bold and regular versions of a name are cached apart, under the name with and without "|".
        RfbFont baseFont = (RfbFont) cache.get(split[0]);
        if (baseFont == null) {
            baseFont = new RfbFont(baseFontName, isBold);
            cache.put(split[0], baseFont);
        }
        if (baseHeight == 0) {
            return baseFont;
        }
        font = new RfbFont(baseFont, baseHeight);
        cache.put(n, font);
        return font;
    }
    
  
}
