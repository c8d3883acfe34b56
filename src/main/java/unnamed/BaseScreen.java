/*
 * Builds a framed screen whose content is one scrollable text box inside a focus group with
 * 4-pixel padding. Painting clears the whole display to white before the frame draws over it.
 * Pointer drags go straight to the text box, and held keys are handled as fresh presses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends FramedScreen {
    private final GameCanvas display = GameCanvas.getInstance();
    private final ScrollableTextBox inputField;

    public BaseScreen(ScreenComponent parent, String content, String title) {
        super(parent, title);

        PaddedLayout layout = new PaddedLayout();
        layout.setHorizontalPadding(4);
        layout.setVerticalPadding(4);
        FocusGroup group = new FocusGroup(layout);
        this.addContent(group);
        this.inputField = new ScrollableTextBox(content, Fonts.getOnlyFont());
        group.addItem(this.inputField);

        this.inputField.setX(4);
        // The box height is the display height less the side panel's height; e.g. a 320-pixel
        // display with a 40-pixel panel gives 280.
        this.inputField.setHeight(this.display.getHeight() - this.getSidePanel().getHeight());
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.display.getWidth() + 1, this.display.getHeight() + 1);
        super.paint(g);
    }

    public ScrollableTextBox getInputField() {
        return inputField;
    }
    
    public void pointerDragged(int x, int y) {
    	inputField.onDrag(x, y);
    }
    
    public void keyRepeated(int keyCode) {
    	// Routing repeats through keyPressed makes a held key keep acting as repeated presses.
    	super.keyPressed(keyCode);
    }
    
    public void hideNotify() {
    	super.hideNotify();
    }
    
    public void showNotify() {
    	super.showNotify();
    }
}
