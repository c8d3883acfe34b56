/*
 * Content that LabelButton lays out in the space its sprite leaves free, and forwards events to.
 */
package unnamed;

public interface ContentLayer extends ClickableItem {
  public void layout(int x, int y, int width, int height, boolean rotate);

  public void setListener(KeyListener listener, byte listenerId);

  public byte getSelectedIndex();
}
