/*
 * Base screen that places a single ScrollableTextBox inside a padded box and registers itself as
 * the box's listener. It also offers static helpers that build a two-part switch item and read a
 * whole stream as text.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;

public abstract class ListScreen extends FramedScreen implements KeyListener {

    /**
     * These constants are per-instance final fields, not static, so they are reached through a
     * screen object.
     */
    public final byte styleNormal = 0;
    public final byte styleSelected = 1;
    public final byte styleDisabled = 2;

    private ScrollableTextBox list;

    public ListScreen(ScreenComponent parent,
            String listHeading, String screenTitle) {

        super(parent, screenTitle);

        ListLayout layout = new ListLayout();
        FocusGroup container = new PaddedBox(layout, 4, 4, 0xffffff);

        list = new ScrollableTextBox(listHeading, Fonts.getOnlyFont());

        container.addItem(list);
        list.setListener(this, 2);

        addContent((Selectable) container);
    }

    public boolean hasSelection() {
        return list.isAtEnd();
    }

    public ScrollableTextBox getList() {
        return list;
    }

    /**
     * The left item is built with false and the right with true; both use the derived font and
     * image 4, and the panel uses the only font.
     */
    public static ScreenComponent createSwitchItem(String left, String right) {
        LabelButton leftItem = new LabelButton(left, "", Fonts.getDerivedFont(), false,
                ResourceBank.getImage(4));
        LabelButton rightItem = new LabelButton(right, "", Fonts.getDerivedFont(), true, ResourceBank.getImage(4));

        return new SplitPanel(leftItem, rightItem, Fonts.getOnlyFont());
    }

    /**
     * Reads in pieces of up to 1024 characters until the reader returns -1. It then closes the
     * reader, which also closes the given stream, and asks the VM to collect garbage. An
     * unsupported encoding throws UnsupportedEncodingException, which is an IOException.
     */
    public static String readText(InputStream is, String encoding)
            throws IOException {

        InputStreamReader textReader = new InputStreamReader(is, encoding);
        char[] readBuffer = new char[1024];
        StringBuffer textBuffer = new StringBuffer();

        int readCount = textReader.read(readBuffer);

        while (readCount != -1) {
            textBuffer.append(readBuffer, 0, readCount);
            readCount = textReader.read(readBuffer);
        }

        String text = textBuffer.toString();
        textReader.close();

        textBuffer = null;

        System.gc();

        return text;
    }

    /**
     * A repeated key is handled exactly like a new press.
     */
    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Every drag is forwarded to the list's onDrag, wherever the pointer is.
     */
    public void pointerDragged(int x, int y) {
        list.onDrag(x, y);
    }
}
