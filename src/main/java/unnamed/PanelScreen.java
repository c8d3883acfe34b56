package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with a side panel of soft-key buttons and an optional message dialog. Keys and pointer
 * events go to the dialog while it is shown, then to the side panel, then to the content, which
 * is laid out in the area the side panel leaves. The on-screen keyboard, which covers the screen,
 * takes pointer events before the side panel.
 */
public abstract class PanelScreen extends ItemCanvas {

    private final ScreenComponent sidePanel;

    private ConfirmDialog dialog;

    public PanelScreen(ItemLayout layout, ScreenComponent sidePanel) {
        super(layout);
        this.sidePanel = sidePanel;
        // The side panel is refreshed before its size is used, both here and in relayout.
        sidePanel.refresh();
    }

    public ScreenComponent getSidePanel() {
        return sidePanel;
    }

    public ConfirmDialog getPopup() {
        return dialog;
    }

    /**
     * Shows the dialog, or none for null.
     */
    public void setPopup(ConfirmDialog dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            dialog.layout();
        }
    }

    public void relayout() {
        sidePanel.refresh();
        // In landscape the panel sits beside the content and takes width; otherwise it takes
        // height. Example: a 320x240 canvas with a 60-pixel-wide panel leaves 260x240 for content.
        if (GameCanvas.isLandscape()) {
            relayoutSize(GameCanvas.getInstance().getWidth() - sidePanel.getWidth(), GameCanvas.getInstance().getHeight());
        } else {
            relayoutSize(GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight() - sidePanel.getHeight());
        }
        // The dialog is laid out again for the new size.
        if (dialog != null) {
            dialog.layout();
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        // While an overlay is shown, neither the side panel nor the dialog is painted.
        if (!hasOverlays()) {
            sidePanel.paint(g);
            if (dialog != null && dialog.isSelected()) {
                dialog.paint(g);
            }
        }
    }

    public void handleKey(int keyCode, int action) {
        if (dialog != null && dialog.isSelected()) {
            dialog.handleKey(keyCode, action);
        } else if (!sidePanel.handleKey(keyCode, action) && !sidePanel.isDone()) {
            super.handleKey(keyCode, action);
        }
    }

    public void pointerPressed(int x, int y) {
        if (dialog != null && dialog.isSelected()) {
            dialog.onPress(x, y);
        } else if ((popup != null && popup.isSelected()) || !sidePanel.onPress(x, y)) {
            super.pointerPressed(x, y);
        }
    }

    public void releaseAt(int x, int y) {
        if (dialog != null && dialog.isSelected()) {
            dialog.onRelease(x, y);
        } else if ((popup != null && popup.isSelected()) || !sidePanel.onRelease(x, y)) {
            super.releaseAt(x, y);
        }
    }
}
