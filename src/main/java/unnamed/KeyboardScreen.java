/*
 * Full-screen on-screen keypad with a title, a text field and a 3-by-5 button grid: four rows of
 * phone keypad characters plus a bottom row of three navigation buttons. loadLayout fills the
 * shared label tables from a resource and must run before any instance builds its keys. layout
 * sizes everything from the canvas and calls populateKeys, which picks secondary labels by the
 * field's input mode. Presses go straight to the buttons, releases run on a worker thread that
 * rebuilds keys when the mode changes, and key events go to the listener from setListener.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyboardScreen extends TouchRegion {
    private Image checkerImage;

    private int originX;
    private int originY;
    private int panelWidth;
    private int panelHeight;
    private int keysLeft;
    private int keysTop;
    private int keyHeight;
    private int keyWidth;
    private int rowGap;
    private int colGap;
    private ChoiceList titleBar;

    public ScrollingTextField inputField;
    private RfbFont textFont;
    private RfbFont keyFont;

    // grid:  3 columns × 5 rows
    private IconButton[][] keys = new IconButton[3][5];

    /**
     * Primary labels of the twelve character keys, shared by all instances and filled by
     * loadLayout.
     */
    private static final String[] keyLabels = new String[12];
    /**
     * Secondary label sets indexed by input mode, each with twelve entries in key order.
     */
    private static final String[][] layoutLabels = new String[3][];
    /**
     * Key codes in keypad reading order, so entry row*3+col belongs to the key at that grid cell.
     */
    private static final int[] keyCodes = new int[] {
            Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
            Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6,
            Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
            Canvas.KEY_STAR, Canvas.KEY_NUM0, Canvas.KEY_POUND
    };

    private KeyListener listener;
    private int listenerId;

    public static Class resourceClass;

    public static void loadLayout(String osk) {
        String[] upper = new String[12];
        String[] lower = new String[12];

        StringTable layout = null;
        try {
            // An IOException from loading becomes a RuntimeException naming the path.
            layout = StringTable.load((resourceClass == null ? (resourceClass = KeyboardScreen.class) : resourceClass)
                    .getResourceAsStream(osk));
        } catch (IOException e) {
            throw new RuntimeException("OSK properties file is not present " + osk);
        }

        // Table entries 1 to 12 form the first secondary set, 13 to 24 the second, and 25 to 36
        // the primary key labels.
        for (int i = 1; i < 13; i++)
            upper[i - 1] = layout.getString(i);
        for (int i = 13; i < 25; i++)
            lower[i - 13] = layout.getString(i);
        for (int i = 25; i < 37; i++)
            keyLabels[i - 25] = layout.getString(i);

        layoutLabels[0] = upper;
        layoutLabels[1] = lower;
        // The third label set is left as nulls, so keys built in input mode 2 get no secondary
        // label.
        layoutLabels[2] = new String[12];
    }

    public void setTitle(String label) {
        titleBar = new ChoiceList(label, textFont, textFont, 0);
        // Uses the same margin as layout, width/40. The bar starts two margins in and is four
        // margins narrower than the screen.
        int margin = getWidth() / 40;
        titleBar.setBounds(margin * 2, margin, getWidth() - margin * 2 - 2 * margin, panelHeight);
    }

    public void setText(String text) {
        inputField.text = text;
    }

    public KeyboardScreen(String titleText, String initialInput, RfbFont textFont, RfbFont keyFont) {
        inputField = new ScrollingTextField(textFont, initialInput);
        inputField.setInputMode(true);
        this.textFont = textFont;
        this.keyFont = keyFont;

        titleBar = new ChoiceList(titleText, textFont, textFont, 0);
        setFocusable(true);
        layout();
    }

    public void layout() {
        setBounds(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());

        originX = 0;
        originY = 0;
        panelWidth = getWidth();
        panelHeight = getHeight();

        // For a 240-pixel width: margin 6 and bar width 228, so the title and field sit at x 12
        // with width 216.
        int horizontalMargin = panelWidth / 40;
        int left = horizontalMargin;
        int barWidth = panelWidth - 2 * left;

        titleBar.setBounds(left + horizontalMargin, horizontalMargin, barWidth - 2 * horizontalMargin, panelHeight);
        inputField.setBounds(left + horizontalMargin, titleBar.getY() + titleBar.getHeight() + horizontalMargin,
                barWidth - 2 * horizontalMargin, panelHeight);

        // Height left below the input field. With 210 free pixels, keyHeight is 30 plus 3 for 33,
        // and rowGap is (210 - 165) / 7 = 6.
        int freeVertical = getHeight() - inputField.getY() - inputField.getHeight() - originY;
        keyHeight = freeVertical / 7;
        keyHeight += keyHeight / 10;                 // add 10% padding
        rowGap = (freeVertical - 5 * keyHeight) / 7;

        // For width 240, keyWidth is 60 plus 6 for 66 and colGap is (240 - 198) / 4 = 10, so
        // columns start at 10, 86 and 162.
        keyWidth = panelWidth / 4;
        keyWidth += keyWidth / 10;
        colGap = (panelWidth - 3 * keyWidth) / 4;

        keysTop = inputField.getY() + inputField.getHeight() + rowGap;
        keysLeft = colGap + originX;

        // Fills rows 0 to 3 before the navigation row is placed at row index 4 with the same
        // spacing.
        populateKeys();

        // bottom navigation row (separate group)
        IconButton leftBtn = new IconButton(0, 2, (byte) 1, null, null, null, null, this);
        leftBtn.setBounds(keysLeft + 0 * colGap + 0 * keyWidth, keysTop + 4 * rowGap + 4 * keyHeight, keyWidth, keyHeight);
        keys[0][4] = leftBtn;

        IconButton centerBtn = new IconButton(0, 101, (byte) 2, null, null, null, null, this);
        centerBtn.setBounds(keysLeft + 1 * colGap + 1 * keyWidth, keysTop + 4 * rowGap + 4 * keyHeight, keyWidth, keyHeight);
        keys[1][4] = centerBtn;

        IconButton rightBtn = new IconButton(0, 102, (byte) 3, null, null, null, null, this);
        rightBtn.setBounds(keysLeft + 2 * colGap + 2 * keyWidth, keysTop + 4 * rowGap + 4 * keyHeight, keyWidth, keyHeight);
        keys[2][4] = rightBtn;

        inputField.setFocused(true);
    }

    /**
     * Rebuilds all twelve character keys. The secondary labels come from layoutLabels indexed by
     * the input field's input mode, so that mode must stay within 0 to 2.
     */
    private void populateKeys() {
        int index = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                IconButton key = new IconButton(
                        keyCodes[index],
                        8,
                        (byte) 0,
                        keyLabels[index],
                        keyFont,
                        layoutLabels[inputField.getInputMode()][index],
                        textFont,
                        this);
                key.setBounds(keysLeft + col * colGap + col * keyWidth,
                        keysTop + row * rowGap + row * keyHeight,
                        keyWidth,
                        keyHeight);
                keys[col][row] = key;
                index++;
            }
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());

        // While overlays are up, only the cursor is drawn and the rest of the screen is left as it
        // was.
        if (ItemCanvas.hasOverlays()) {
            BlinkingCursor.getInstance().paint(g);
            return;
        }

        g.setColor(0xeeeeee);
        g.fillRect(originX, originY, panelWidth, panelHeight);

        titleBar.paint(g);
        inputField.paint(g);

        // Resets the clip after the title and field paint, so the key grid is drawn over the whole
        // screen.
        g.setClip(0, 0, getWidth(), getHeight());
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                keys[col][row].paint(g);
            }
        }
    }

    public boolean handleKey(int key, int keyCode) {
        // Forwards every key with the id given to setListener, which must have been called first.
        // Always reports the key as handled.
        listener.handleKey(key, keyCode, listenerId);
        return true;
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    /**
     * Stops at the first button that claims the press. A press outside all buttons is still
     * reported as handled.
     */
    public boolean onPress(int x, int y) {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                if (keys[col][row].onPress(x, y)) {
                    return true;
                }
            }
        }
        return true;
    }

    public boolean onRelease(final int x, final int y) {
        // The release is processed on a new thread with copies of the coordinates, and the method
        // returns true at once.
        new Thread() {
            private final int downX;
            private final int downY;

            {
                downX = x;
                downY = y;
            }

            public void run() {
                // The mode is read before and after all buttons see the release. Only if it
                // differs are the character keys rebuilt with the new secondary labels, with the
                // shared cursor stopped around the rebuild and immediate repaint.
                int modeBefore = inputField.getInputMode();
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 3; col++) {
                        KeyboardScreen.keysOf(KeyboardScreen.this)[col][row].onRelease(downX, downY);
                    }
                }
                // if the layout index changed, rebuild the keys for the new layout
                if (modeBefore != inputField.getInputMode()) {
                    BlinkingCursor.stopShared();
                    KeyboardScreen.rebuildKeys(KeyboardScreen.this);
                    GameCanvas.repaintNow();
                    BlinkingCursor.startShared();
                } else {
                    GameCanvas.requestRepaint();
                }
            }
        }.start();
        return true;
    }

    /**
     * Built once and cached, so later calls return the first image whatever size they ask for.
     */
    public Image checkerboard(int width, int height) {
        if (checkerImage == null) {
            int[] pixels = new int[width * height];
            int cA = 0x000000;
            // Pixels alternate between fully transparent and opaque black, and the pair swaps each
            // row to form a checker pattern. Each inner step writes two pixels, so width must be
            // even to fill the array exactly.
            int cB = 0xff000000;
            int index = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col += 2) {
                    pixels[index++] = cA;
                    pixels[index++] = cB;
                }
                int tmp = cA;
                cA = cB;
                cB = tmp;
            }
            checkerImage = Image.createRGBImage(pixels, width, height, true);
        }
        return checkerImage;
    }

    public void setFocused(boolean focused) {
        super.setFocused(focused);
        inputField.setFocused(focused);
    }

    public void setListener(KeyListener h, int id) {
        listener = h;
        listenerId = id;
    }

    public String getText() {
        return inputField.text;
    }

    public static IconButton[][] keysOf(KeyboardScreen s) {
        return s.keys;
    }

    public static void rebuildKeys(KeyboardScreen s) {
        s.populateKeys();
    }
}
