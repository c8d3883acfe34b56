/*
 * Settings screen with spinner fields in a list menu: an hour count from 0 to 24, units, language
 * and, where PIM is supported, two yes/no pickers. Picker indexes are loaded from SettingsStore in
 * the constructor and written back only when the left button confirms. The right button returns to
 * the main screen without saving. Confirming restarts refresh scheduling, reloads the forecast
 * when language or units changed, and exports the forecast details when export was just switched
 * on.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.util.Vector;

public final class SettingsScreen extends FramedScreen implements KeyListener {
  private final byte firstIndex = 0;
  private final byte secondIndex = 1;
  private final RfbFont normalFont;
  private final RfbFont highlightFont;
  /**
   * choiceWidth and choiceHeight are the two values passed to every picker's setPosition.
   */
  private final int choiceWidth = 10;
  private final int choiceHeight = 6;
  private ListMenu menuList;
  private SpinnerField refreshPicker;
  private SpinnerField unitsPicker;
  private SpinnerField exportPicker;
  private SpinnerField keepTasksPicker;
  private SpinnerField languagePicker;
  private final String unitSuffix;
  private final String[] hourOptions;
  /**
   * Units and export settings as they were when the screen opened. Confirm compares against them
   * to decide on a reload and an export.
   */
  private byte savedUnits;
  private byte savedExport;

  private SettingsScreen(ScreenComponent frame) {
    super(frame, Messages.getMessage(24));
    this.normalFont = Fonts.getOnlyFont();
    this.highlightFont = Fonts.getDerivedFont();
    this.unitSuffix = new StringBuffer().append(" ").append(Messages.getMessage(199)).toString();
    // Holds 25 labels, with index n reading "n" plus the suffix, so a picker index equals its hour
    // count. Index 3 shows "3" followed by the suffix.
    this.hourOptions = new String[]{new StringBuffer().append("0").append(this.unitSuffix).toString(), new StringBuffer().append("1").append(this.unitSuffix).toString(), new StringBuffer().append("2").append(this.unitSuffix).toString(), new StringBuffer().append("3").append(this.unitSuffix).toString(), new StringBuffer().append("4").append(this.unitSuffix).toString(), new StringBuffer().append("5").append(this.unitSuffix).toString(), new StringBuffer().append("6").append(this.unitSuffix).toString(), new StringBuffer().append("7").append(this.unitSuffix).toString(), new StringBuffer().append("8").append(this.unitSuffix).toString(), new StringBuffer().append("9").append(this.unitSuffix).toString(), new StringBuffer().append("10").append(this.unitSuffix).toString(), new StringBuffer().append("11").append(this.unitSuffix).toString(), new StringBuffer().append("12").append(this.unitSuffix).toString(), new StringBuffer().append("13").append(this.unitSuffix).toString(), new StringBuffer().append("14").append(this.unitSuffix).toString(), new StringBuffer().append("15").append(this.unitSuffix).toString(), new StringBuffer().append("16").append(this.unitSuffix).toString(), new StringBuffer().append("17").append(this.unitSuffix).toString(), new StringBuffer().append("18").append(this.unitSuffix).toString(), new StringBuffer().append("19").append(this.unitSuffix).toString(), new StringBuffer().append("20").append(this.unitSuffix).toString(), new StringBuffer().append("21").append(this.unitSuffix).toString(), new StringBuffer().append("22").append(this.unitSuffix).toString(), new StringBuffer().append("23").append(this.unitSuffix).toString(), new StringBuffer().append("24").append(this.unitSuffix).toString()};
    this.savedUnits = SettingsStore.getSetting((byte)1);
    this.savedExport = SettingsStore.getSetting((byte)2);
    StringTable choiceTable = Messages.readBundle((byte)3);
    // Index 0 shows message 9 and index 1 shows message 8. The stored setting is this index.
    String[] yesNoOptions = new String[]{Messages.getMessage(9), Messages.getMessage(8)};
    String[] unitsOptions = Messages.getMessages(76, 79);
    String[] languageOptions = choiceTable.getStrings(1, 8);
    String unitsLabel = Messages.getMessage(73);
    String refreshLabel = Messages.getMessage(72);
    String exportLabel = Messages.getMessage(74);
    String keepTasksLabel = Messages.getMessage(75);
    String languageLabel = Messages.getMessage(200);
    this.refreshPicker = new SpinnerField(this.normalFont, this.highlightFont, refreshLabel, this.hourOptions);
    this.refreshPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.unitsPicker = new SpinnerField(this.normalFont, this.highlightFont, unitsLabel, unitsOptions);
    this.unitsPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.exportPicker = new SpinnerField(this.normalFont, this.highlightFont, exportLabel, yesNoOptions);
    this.exportPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.keepTasksPicker = new SpinnerField(this.normalFont, this.highlightFont, keepTasksLabel, yesNoOptions);
    this.keepTasksPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.languagePicker = new SpinnerField(this.normalFont, this.highlightFont, languageLabel, languageOptions);
    this.languagePicker.setPosition(this.choiceWidth, this.choiceHeight);
    // Each picker's index is loaded from the matching setting slot; the language picker uses the
    // language index instead.
    this.refreshPicker.setSelectedIndex(SettingsStore.getSetting((byte)0));
    this.unitsPicker.setSelectedIndex(SettingsStore.getSetting((byte)1));
    this.exportPicker.setSelectedIndex(SettingsStore.getSetting((byte)2));
    this.keepTasksPicker.setSelectedIndex(SettingsStore.getSetting((byte)3));
    this.languagePicker.setSelectedIndex(SettingsStore.getLanguageIndex());
    Vector items = new Vector();
    items.addElement(this.refreshPicker);
    items.addElement(this.unitsPicker);
    items.addElement(this.languagePicker);
    // The export and keep-tasks pickers are only shown when PIM is supported, but their values are
    // still saved on confirm.
    if (FeatureDetector.getInstance().supportsPim()) {
      items.addElement(this.exportPicker);
      items.addElement(this.keepTasksPicker);
    }

    this.menuList = new ListMenu(items);
    this.addContent(this.menuList);
    // The left button reports action 0 (save) and the right button action 1 (leave without saving)
    // to handleKey.
    frame.getLeftButton().setListener(this, 0);
    frame.getRightButton().setListener(this, 1);
  }

  public static SettingsScreen create() {
    ScreenComponent frame = createFrame(Messages.getMessage(12), Messages.getMessage(7));
    return new SettingsScreen(frame);
  }

  /**
   * Builds a two-button frame from the given labels; both buttons use the derived font and image
   * 4.
   */
  public static ScreenComponent createFrame(String leftLabel, String rightLabel) {
    LabelButton leftButton = new LabelButton(leftLabel, null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
    LabelButton rightButton = new LabelButton(rightLabel, null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
    return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
  }

  public boolean handleKey(int source, int keyCode, int action) {
    boolean handled = false;
    switch(action) {
      case 0:
        // The pickers' selected indexes are stored directly as settings 0 to 3 and saved before
        // anything below reads them.
        SettingsStore.setSetting((byte)0, this.refreshPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)1, this.unitsPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)2, this.exportPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)3, this.keepTasksPicker.getSelectedIndex());
        SettingsStore.saveSettings();
        // Scheduling is restarted only after the new values are saved.
        RefreshScheduler.cancelRefresh();
        RefreshScheduler.scheduleRefresh();
        boolean needsRefresh = false;
        // A changed language is saved and applied at once, then forces a forecast reload as a
        // units change does.
        if (this.languagePicker.getSelectedIndex() != SettingsStore.getLanguageIndex()) {
          SettingsStore.setLanguageIndex(this.languagePicker.getSelectedIndex());
          SettingsStore.saveSettings();
          ForecaMidlet.applyLanguage();
          needsRefresh = true;
        }

        // Compared with the value at screen open: opening with units 0 and confirming units 2
        // triggers a reload.
        if (SettingsStore.getSetting((byte)1) != this.savedUnits) {
          needsRefresh = true;
        }

        if (needsRefresh) {
          // The banner stays up during the reload and is disposed only when refresh returns
          // normally.
          AdvertBanner.show(null);

          // On a SecurityException the app exits; any other failure shows a message
          // and stays on this screen. Neither path disposes the banner or navigates away.
          try {
            AppContext.getSettings().refresh(true);
          } catch (SecurityException e) {
            ForecaMidlet.exitApp();
            handled = true;
            break;
          } catch (Throwable e) {
            this.showMessage(Messages.getMessage(187));
            handled = true;
            break;
          }

          AdvertBanner.dispose();
        }

        // Export runs only on a switch from 0 to 1 since the screen opened. Leaving the setting at
        // 1 does not export again.
        if (SettingsStore.getSetting((byte)2) == 1 && this.savedExport == 0) {
          ToDoExporter.exportForecast(AppContext.getSettings().getForecast().getDetails());
          // The export puts the busy banner back up when it ends.
          AdvertBanner.dispose();
        }

        // A confirm that reaches this point ends on a newly created main screen.
        GameCanvas.showScreen(MainScreen.create());
        handled = true;
        break;
      case 1:
        // Cancel stores nothing and shows a new main screen without layout.
        MainScreen.create().showWithoutLayout();
        handled = true;
        break;
      case 99:
        // Action 99 opens the main menu in place of this screen. Any other action is left
        // unhandled and returns false.
        ItemCanvas menu = new MainMenu();
        this.switchTo(menu);
        handled = true;
        break;
    }

    return handled;
  }
}
