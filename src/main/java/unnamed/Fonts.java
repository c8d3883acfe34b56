/*
 * Loads two fonts from the shared FontCache and derives a third from the first, only on the first
 * call to init. Until init has run, each getter returns null.
 */
package unnamed;

public class Fonts {
  private static RfbFont onlyFont, derivedFont, bitFont;

  public static void init() {
    if (onlyFont == null) {
      onlyFont = FontCache.getInstance().get("OnlyFont");
      derivedFont = new RfbFont(onlyFont, 1);
      bitFont = FontCache.getInstance().get("Bit");
    }
  }

  public static RfbFont getOnlyFont() { return onlyFont; }
  public static RfbFont getDerivedFont() { return derivedFont; }
  public static RfbFont getBitFont() { return bitFont; }
}
