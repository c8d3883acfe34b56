/*
 * A settings screen of seven two-valued spinners. Each uses labels from messages 70 and 71 and
 * starts at the type stored for its index in ForecastTypeStore. create builds the two-button panel
 * and passes it as the parent, whose buttons then report to this screen with command ids 0 and 1.
 * Command 0 stores the changed values, refreshes the forecast and opens the main screen. Command 1
 * opens the main screen without saving.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.util.Vector;

public final class ToggleSettingsScreen extends FramedScreen implements KeyListener {

    private final byte optionOff = 0;

    private final byte optionOn = 1;

    private ListMenu optionList;
    /**
     * There is one field per index 0 to 6, and both loops depend on that count of seven.
     */
    private SpinnerField[] options = new SpinnerField[7];

    private ToggleSettingsScreen(ScreenComponent parent) {
        super(parent, Messages.getMessage(23));

        String[] names = Messages.getMessages(33, 39);
        final Vector optionPanels = new Vector();

        for (byte i = 0; i < 7; i++) {
            // The names come from messages 33 to 39, one per spinner.
            SpinnerField field = new SpinnerField(Fonts.getOnlyFont(), Fonts.getDerivedFont(), names[i], Messages.getMessages(70, 71));
            field.setPosition(10, 6);
            field.setSelectedIndex(ForecastTypeStore.getType(i));

            options[i] = field;

            optionPanels.addElement(field);
        }
 
        optionList = new ListMenu(optionPanels);

        addContent(optionList);

        parent.getLeftButton().setListener(this, 0);
        parent.getRightButton().setListener(this, 1);
    }

    public static ToggleSettingsScreen create() {
        // The left button is labelled with message 12 and the right with message 7.
        final ScreenComponent popup = ToggleSettingsScreen.buildButtons(Messages.getMessage(12), Messages.getMessage(7));
        return new ToggleSettingsScreen(popup);
    }

    public static ScreenComponent buildButtons(String left, String right) {
        final LabelButton leftButton = new LabelButton(left, null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
        final LabelButton rightButton = new LabelButton(right, null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));

        return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
    }

    public boolean handleKey(int action, int key, int commandId) {
        boolean r = false;
        switch (commandId) {
            case 0: {
                byte newIndex;
                for (byte i = 0; i < 7; i++) {
                    newIndex = options[i].getSelectedIndex();
                    // Only changed indices drop their cached page, so unchanged types keep their
                    // data.
                    if (ForecastTypeStore.getType(i) != newIndex) {
                        AppContext.getSettings().discardPage(i);
                        ForecastTypeStore.setType(i, newIndex);
                    }
                }                        

                // The store is saved once, after all changes are applied.
                ForecastTypeStore.saveRecords();

                // The banner is shown during the refresh. A SecurityException exits the
                // application. Any other failure shows message 187 and stays on this screen
                // without hiding the banner again.
                try {
                    AdvertBanner.show(null);
                    AppContext.getSettings().refresh(false);

                } catch (SecurityException se) {
                    ForecaMidlet.exitApp();
                    return true;
                } catch (Throwable e) {
                    showMessage(Messages.getMessage(187));
                    return true;
                }

                AdvertBanner.dispose();
                GameCanvas.showScreen(MainScreen.create());
                r = true;
            }  break;
            case 1: {
                AdvertBanner.dispose();
                GameCanvas.showScreen(MainScreen.create());
                r = true;
            }
        }
        return r;
    }
}
