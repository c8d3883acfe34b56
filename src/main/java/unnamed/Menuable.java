package unnamed;

public interface Menuable extends ClickableItem {

  /**
   * Positions the item; center chooses centred placement.
   */
  void setLayout(int heightChange, int widthChange, int initialX, int initialY, boolean center);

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
