package unnamed;

/**
 * Press, drag and release callbacks with pointer coordinates, each returning a boolean.
 */
public interface TouchListener {
  public boolean isInteractive();

  public boolean onPress(int x, int y);

  public boolean onDrag(int x, int y);

  public boolean onRelease(int x, int y);
}
