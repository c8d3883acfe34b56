/*
 * Shows a screen where a pop-up option list on the left soft button picks one of several texts.
 * Each new pick sets the footer title from the message table and fills the input field with the
 * matching entry of message bundle 1. The constructor registers this screen as the key listener
 * for the menu (command id 0) and the right button (command id 1), and handleKey dispatches on
 * those ids. The right button returns to the main screen. selectedIndex records which choice is
 * shown, so picking it again leaves the field as it is.
 */
package unnamed;

public class ChoiceScreen extends BaseScreen implements KeyListener {

    private int selectedIndex = 0;
    private StringTable choiceTexts;

    public ChoiceScreen() {
        // The dialog comes from a static helper because instance methods cannot be called before
        // the super constructor has run.
        super(ChoiceScreen.buildDialog(), null, null);

        getSidePanel().getLeftButton().getMenu().setListener(this, (byte) 0);

        getSidePanel().getRightButton().setListener(this, 1);

        choiceTexts = Messages.readBundle((byte) 1);

        getFooter().setTitle(Messages.getMessage(64));
        // Bundle entries are one ahead of choice indices: choice 0 shows entry 1, and choice 2
        // shows entry 3 with footer message 66.
        getInputField().setText(choiceTexts.getString(selectedIndex + 1));


    }

    public boolean handleKey(int action, int key, int commandId) {
        boolean r = false;
        int x, y, w, h;
        switch (commandId) {
            case 0: {
                ContentLayer content = getSidePanel().getLeftButton().getMenu();
                byte currentIndex = content.getSelectedIndex();

                // Only a pick that differs from the one shown replaces the footer title and the
                // field text.
                if (currentIndex != selectedIndex) {

                    // swap texts
                    selectedIndex = currentIndex;
                    getFooter().setTitle(Messages.getMessage(64 + currentIndex));
                    getInputField().setText(choiceTexts.getString(currentIndex + 1));

                    // re-apply the current bounds of the input field
                    x = getInputField().getX();
                    y = getInputField().getY();
                    w = getInputField().getWidth();;
                    h = getInputField().getHeight();
                    getInputField().setBounds(x, y, w, h);
                    getInputField().setScrollOffset(0);
                }

                // Every menu selection unfocuses the menu and repaints at once, whether or not the
                // pick changed.
                content.setFocused(false);


                GameCanvas.repaintNow();
                r = true;
            }  break;
            case 1: {
                GameCanvas.showScreen(MainScreen.create());
                r = true;
            }  break;
        }

        // Command ids other than 0 and 1 return false.
        return r;

    }

    private static ScreenComponent buildDialog() {

        final String[] options = Messages.getMessages(64, 68);

        final String chooseLabel = Messages.getMessage(63);
        final String cancelLabel = Messages.getMessage(11);
        final String okLabel = Messages.getMessage(7);

        final OptionList chooseMenu = new OptionList(options, (byte)0, Fonts.getOnlyFont(), ResourceBank.getImage(5), ResourceBank.getImage(6));
        final LabelButton leftButton = new LabelButton(chooseLabel, chooseLabel, null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4), chooseMenu);
        final LabelButton rightButton = new LabelButton(cancelLabel, okLabel, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));

        return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
    }
}
