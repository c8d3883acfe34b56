package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.AdvertResponse;

import java.util.Vector;

public final class SettingsScreen extends BaseScreen2 implements KeyListener {
  private final byte firstIndex = 0;
  private final byte secondIndex = 1;
  private final RfbFont normalFont;
  private final RfbFont highlightFont;
  private final int choiceWidth = 10;
  private final int choiceHeight = 6;
  private ListMenu menuList;
  private SpinnerField startHourPicker;
  private SpinnerField periodPicker;
  private SpinnerField enabledPicker;
  private SpinnerField alertPicker;
  private SpinnerField intervalPicker;
  private final String unitSuffix;
  private final String[] hourOptions;
  private byte savedUnits;
  private byte savedMode;

  private SettingsScreen(ScreenComponent frame) {
    super(frame, Messages.getMessage(24));
    this.normalFont = Fonts.getOnlyFont();
    this.highlightFont = Fonts.getDerivedFont();
    this.unitSuffix = new StringBuffer().append(" ").append(Messages.getMessage(199)).toString();
    // The entries run from 0 to 24, so the selected index equals the hour number.
    this.hourOptions = new String[]{new StringBuffer().append("0").append(this.unitSuffix).toString(), new StringBuffer().append("1").append(this.unitSuffix).toString(), new StringBuffer().append("2").append(this.unitSuffix).toString(), new StringBuffer().append("3").append(this.unitSuffix).toString(), new StringBuffer().append("4").append(this.unitSuffix).toString(), new StringBuffer().append("5").append(this.unitSuffix).toString(), new StringBuffer().append("6").append(this.unitSuffix).toString(), new StringBuffer().append("7").append(this.unitSuffix).toString(), new StringBuffer().append("8").append(this.unitSuffix).toString(), new StringBuffer().append("9").append(this.unitSuffix).toString(), new StringBuffer().append("10").append(this.unitSuffix).toString(), new StringBuffer().append("11").append(this.unitSuffix).toString(), new StringBuffer().append("12").append(this.unitSuffix).toString(), new StringBuffer().append("13").append(this.unitSuffix).toString(), new StringBuffer().append("14").append(this.unitSuffix).toString(), new StringBuffer().append("15").append(this.unitSuffix).toString(), new StringBuffer().append("16").append(this.unitSuffix).toString(), new StringBuffer().append("17").append(this.unitSuffix).toString(), new StringBuffer().append("18").append(this.unitSuffix).toString(), new StringBuffer().append("19").append(this.unitSuffix).toString(), new StringBuffer().append("20").append(this.unitSuffix).toString(), new StringBuffer().append("21").append(this.unitSuffix).toString(), new StringBuffer().append("22").append(this.unitSuffix).toString(), new StringBuffer().append("23").append(this.unitSuffix).toString(), new StringBuffer().append("24").append(this.unitSuffix).toString()};
    this.savedUnits = SettingsStore.getSetting((byte)1);
    this.savedMode = SettingsStore.getSetting((byte)2);
    StringTable choiceTable = Messages.readBundle((byte)3);
    String[] yesNoOptions = new String[]{Messages.getMessage(9), Messages.getMessage(8)};
    String[] periodOptions = Messages.getMessages(76, 79);
    String[] intervalOptions = choiceTable.getStrings(1, 8);
    String periodLabel = Messages.getMessage(73);
    String startHourLabel = Messages.getMessage(72);
    String enabledLabel = Messages.getMessage(74);
    String alertLabel = Messages.getMessage(75);
    String intervalLabel = Messages.getMessage(200);
    this.startHourPicker = new SpinnerField(this.normalFont, this.highlightFont, startHourLabel, this.hourOptions);
    this.startHourPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.periodPicker = new SpinnerField(this.normalFont, this.highlightFont, periodLabel, periodOptions);
    this.periodPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.enabledPicker = new SpinnerField(this.normalFont, this.highlightFont, enabledLabel, yesNoOptions);
    this.enabledPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.alertPicker = new SpinnerField(this.normalFont, this.highlightFont, alertLabel, yesNoOptions);
    this.alertPicker.setPosition(this.choiceWidth, this.choiceHeight);
    this.intervalPicker = new SpinnerField(this.normalFont, this.highlightFont, intervalLabel, intervalOptions);
    this.intervalPicker.setPosition(this.choiceWidth, this.choiceHeight);
    // Each picker's index is loaded from the matching setting slot; the interval picker uses the
    // language index instead.
    this.startHourPicker.setSelectedIndex(SettingsStore.getSetting((byte)0));
    this.periodPicker.setSelectedIndex(SettingsStore.getSetting((byte)1));
    this.enabledPicker.setSelectedIndex(SettingsStore.getSetting((byte)2));
    this.alertPicker.setSelectedIndex(SettingsStore.getSetting((byte)3));
    this.intervalPicker.setSelectedIndex(SettingsStore.getLanguageIndex());
    Vector items = new Vector();
    items.addElement(this.startHourPicker);
    items.addElement(this.periodPicker);
    items.addElement(this.intervalPicker);
    // The enabled and alert pickers are only shown when PIM is supported, but their values are
    // still saved on confirm.
    if (FeatureDetector.getInstance().supportsPim()) {
      items.addElement(this.enabledPicker);
      items.addElement(this.alertPicker);
    }

    this.menuList = new ListMenu(items);
    this.addContent(this.menuList);
    frame.getLeftButton().setListener(this, 0);
    frame.getRightButton().setListener(this, 1);
  }

  public static SettingsScreen create() {
    ScreenComponent frame = createFrame(Messages.getMessage(12), Messages.getMessage(7));
    return new SettingsScreen(frame);
  }

  public static ScreenComponent createFrame(String leftLabel, String rightLabel) {
    LabelButton leftButton = new LabelButton(leftLabel, (String) null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
    LabelButton rightButton = new LabelButton(rightLabel, (String) null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
    return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
  }

  public boolean handleKey(int source, int keyCode, int action) {
    boolean handled = false;
    switch(action) {
      case 0:
        // Action 0 saves the pickers, then cancels the pending refresh before rescheduling it so
        // only one stays queued.
        SettingsStore.setSetting((byte)0, this.startHourPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)1, this.periodPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)2, this.enabledPicker.getSelectedIndex());
        SettingsStore.setSetting((byte)3, this.alertPicker.getSelectedIndex());
        SettingsStore.saveSettings();
        RefreshScheduler.cancelRefresh();
        RefreshScheduler.scheduleRefresh();
        boolean needsRefresh = false;
        // A language change is saved separately and forces a data refresh.
        if (this.intervalPicker.getSelectedIndex() != SettingsStore.getLanguageIndex()) {
          SettingsStore.setLanguageIndex(this.intervalPicker.getSelectedIndex());
          SettingsStore.saveSettings();
          ForecaMidlet.showMainScreen();
          needsRefresh = true;
        }

        // Compares with the value read when the screen opened, so a changed unit setting also
        // forces a refresh.
        if (SettingsStore.getSetting((byte)1) != this.savedUnits) {
          needsRefresh = true;
        }

        if (needsRefresh) {
          AdvertBanner.show((AdvertResponse)null);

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

        // Export runs only when this setting goes from 0 to 1 during this visit.
        if (SettingsStore.getSetting((byte)2) == 1 && this.savedMode == 0) {
          ToDoExporter.exportForecast(AppContext.getSettings().getForecast().getDetails());
          // The export puts the busy banner back up when it ends.
          AdvertBanner.dispose();
        }

        GameCanvas.showScreen(MainScreen.create());
        handled = true;
        break;
      case 1:
        MainScreen.create().showWithoutLayout();
        handled = true;
        break;
      case 99:
        ItemCanvas menu = new MainMenu();
        this.switchTo(menu);
        handled = true;
        break;
    }

    return handled;
  }
}
