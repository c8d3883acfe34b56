package unnamed;

public interface Menuable extends ClickableItem {

  /**
   * Positions the item in the given area; rotate turns it on its side at the right edge.
   */
  void setLayout(int x, int y, int width, int height, boolean rotate);

  ContentLayer getMenu();

  void setMenu(ContentLayer menu);

  /**
   * The state value is passed back to the handler so one handler can tell several sources apart.
   */
  void setListener(KeyListener keyHandler, int state);

  boolean isSelected();

  void setTitle(String string);

  void setSubtitle(String string);

  String getTitle();

  String getSubtitle();

  String getHint();

  void setBusy(boolean busy);

  void setFont(RfbFont font);

}
