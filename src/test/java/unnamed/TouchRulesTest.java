/*
 * Runs JUnit checks on touch regions, scroll lists, padded boxes, option lists, split panels and
 * sprite-strip painting, each built in memory. The helpers region, row and tap build minimal
 * widgets and drive a press then a release at one point. Results are read back through getters or,
 * for painting, through single pixels of an off-screen image sampled by pixel. Tests that need a
 * static value set it with swap and put the returned old value back in a finally block, so later
 * tests start from the same state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Touch rules of TouchRegion: a hit records the press, a release counts as a tap
 * only near an active press, a miss clears the press, and the margin test records nothing. Also the
 * rows a tap picks in the lists, and where the panels and lists place and paint their parts.
 */
public class TouchRulesTest extends RulesTest {

    /**
     * Overrides TouchRegion as little as possible: a press counts only if hitTest accepts it, and
     * a release only if it lands within 10 px of the recorded press, so the tests exercise
     * TouchRegion's own hit and proximity rules.
     */
    static TouchRegion region(int x, int y, int w, int h) {
        TouchRegion r = new TouchRegion() {
            public void paint(Graphics g) {
            }

            public boolean handleKey(int sourceKey, int gameAction) {
                return false;
            }

            public boolean onPress(int px, int py) {
                return hitTest(px, py);
            }

            public boolean onDrag(int px, int py) {
                return false;
            }

            public boolean onRelease(int px, int py) {
                return isNear(px, py, 10);
            }
        };
        r.setBounds(x, y, w, h);
        return r;
    }

    @Test
    public void aTapIsAPressOnTheRegionAndAReleaseNearIt() {
        // Bounds (10, 20, 100, 50) cover x 10 to 109 and y 20 to 69. The edge hits at (10, 20) and
        // (109, 69) and the misses at (9, 20), (10, 19) and (111, 69) confirm this.
        TouchRegion r = region(10, 20, 100, 50);
        assertTrue(r.isInteractive());
        // Before any hitTest there is no press to be near, so isNear fails even at a point inside
        // the region.
        assertFalse("no press yet", r.isNear(15, 25, 10));
        assertTrue(r.hitTest(15, 25));
        assertTrue(r.isNear(15, 25, 10));
        // (6, 34) is 9 px left of and 9 px below the press at (15, 25), inside the 10 px
        // tolerance. (26, 25) and (15, 36) are each 11 px off on one axis and fail.
        assertTrue(r.isNear(6, 34, 10));
        assertFalse("too far right", r.isNear(26, 25, 10));
        assertFalse("too far down", r.isNear(15, 36, 10));
        assertTrue(r.hitTest(10, 20));
        assertTrue(r.hitTest(109, 69));
        assertFalse(r.hitTest(111, 69));
        // The miss at (111, 69) cleared the press made by the hit at (109, 69), so even the exact
        // point of that hit is no longer near.
        assertFalse("a miss ends the press", r.isNear(109, 69, 10));
        assertFalse(r.hitTest(9, 20));
        assertFalse(r.hitTest(10, 19));

        // pressAt tests the rectangle passed in its arguments (x 200 to 209, y 300 to 309) rather
        // than the region's bounds. It records the press just as hitTest does.
        assertTrue(r.pressAt(205, 305, 200, 300, 10, 10));
        assertTrue("pressAt records its own rectangle's press", r.isNear(205, 305, 10));
        // x 215 lies past 209, so this miss clears the press recorded at (205, 305).
        assertFalse(r.pressAt(215, 305, 200, 300, 10, 10));
        assertFalse(r.isNear(205, 305, 10));
    }

    @Test
    public void theMarginGrowsTheRegionAndRecordsNoPress() {
        TouchRegion r = region(10, 20, 100, 50);
        // A 5 px margin stretches the bounds to x 5 to 114 and y 15 to 74. (5, 15) and (114, 74)
        // are the new corners, while (4, 40) and (50, 76) stay outside.
        assertTrue(r.hitTestWithMargin(5, 15, 5));
        assertTrue(r.hitTestWithMargin(114, 74, 5));
        assertFalse(r.hitTestWithMargin(4, 40, 5));
        assertFalse(r.hitTestWithMargin(50, 76, 5));
        // The margin hits above recorded no press, so nothing is near (5, 15).
        assertFalse(r.isNear(5, 15, 10));
        assertTrue(r.hitTest(50, 40));
        assertFalse(r.hitTestWithMargin(0, 0, 5));
        // Unlike a hitTest miss, the margin miss at (0, 0) leaves the press from (50, 40) in
        // place.
        assertTrue("a margin miss keeps the press", r.isNear(50, 40, 10));
    }

    /** A row of the given height, whatever height it is offered. */
    static Widget row(final int height) {
        return new Widget() {
            // Ignores the offered height and keeps the fixed one, so a layout that hands out all
            // its space still gives the row exactly that many pixels.
            public void setBounds(int x, int y, int w, int h) {
                super.setBounds(x, y, w, height);
            }

            public void paint(Graphics g) {
            }
        };
    }

    /** Taps (x, y) on the list and returns the row the listener saw, -1 if it saw none. */
    static int tap(final ScrollList list, int x, int y) {
        // A one-element array lets the anonymous listener pass the selected index back out; it
        // stays -1 when the tap selects no row.
        final int[] fired = {-1};
        // The listener is registered with command type 2 and reads the list's selection at the
        // moment it fires, so the result is the row the tap chose.
        list.setListener(new KeyListener() {
            public boolean handleKey(int k, int ga, int cmdType) {
                fired[0] = list.getSelectedIndex();
                return true;
            }
        }, (byte) 2);
        // A press and a release at the same point make a tap, since a release only counts near the
        // press that onPress recorded.
        list.onPress(x, y);
        list.onRelease(x, y);
        return fired[0];
    }

    static int pixel(Image im, int x, int y) {
        int[] rgb = new int[1];
        im.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; masking drops the alpha byte so results compare with plain 0xRRGGBB
        // colours.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aTapPicksTheRowUnderItAndNoneBelowTheLastRow() {
        // Host.instance holds a ScrollBar factory for the length of this test; the value swap
        // returned is restored in the finally block.
        Object host = swap(Host.class, "instance", ScrollBar.factory());
        try {
            Vector<Object> rows = new Vector<Object>();
            for (int i = 0; i < 5; i++) {
                rows.addElement(row(20));
            }
            ListMenu menu = new ListMenu(rows);
            menu.setBounds(0, 10, 100, 50);
            menu.scrollOffset = 30;
            // Worked: the tap is 15 px below the list's top at y 10. Adding the scroll offset of
            // 30 gives 45 px into the content, and 45 / 20 picks row 2, since rows start at 0, 20
            // and 40.
            assertEquals("row 2 spans 10 to 30 below the top when scrolled by 30", 2, tap(menu, 5, 10 + 15));

            ScrollList strip = new ScrollList() {
                public int paintItem(Graphics g, int index) {
                    return 0;
                }

                public int getItemCount() {
                    return 5;
                }

                public int getItemHeight() {
                    return 20;
                }
            };
            strip.setBounds(0, 10, 100, 50);
            strip.scrollOffset = 30;
            // This strip reports 5 rows of 20 px through getItemCount and getItemHeight instead of
            // holding widgets, and must map the same tap to the same row.
            assertEquals(2, tap(strip, 5, 10 + 15));

            Vector<Object> two = new Vector<Object>();
            two.addElement(row(20));
            two.addElement(row(20));
            ListMenu shortMenu = new ListMenu(two);
            shortMenu.setBounds(0, 10, 100, 100);
            // Two 20 px rows end 40 px down. A tap 60 px down hits no row, so the listener never
            // fires and the selection stays at row 0.
            assertEquals("below the last row", -1, tap(shortMenu, 5, 10 + 60));
            assertEquals(0, shortMenu.getSelectedIndex());
            strip.setBounds(0, 10, 100, 200);
            strip.scrollOffset = 0;
            strip.selectIndex(1);
            // Five 20 px rows end 100 px down in a 200 px strip. A tap at 150 px selects nothing
            // and leaves the earlier selectIndex(1) in place.
            assertEquals("below the last row", -1, tap(strip, 5, 10 + 150));
            assertEquals(1, strip.getSelectedIndex());
        } finally {
            swap(Host.class, "instance", host);
        }
    }

    @Test
    public void panelsAndListsTakeTheirPlaces() {
        RfbFont font = new RfbFont("OnlyFont", false);
        PaddedBox box = new PaddedBox(new ListLayout(), 4, 4, 0xffffff);
        box.addItem(row(30));
        box.setBounds(0, 0, 100, 200);
        // setBounds offers 200 px, but the box takes only 4 + 30 + 4 = 38, because row(30) refuses
        // the extra height.
        assertEquals("the item and the padding above and below it", 38, box.getHeight());

        Image option = Image.createImage(42, 18);
        OptionList right = new OptionList(new String[] {"Open", "Delete"}, 1, font, option, option);
        // Laid out across 176 px, so the list's x plus its width must come to 176.
        right.layout(0, 0, 176, 200, false);
        assertEquals("alignment 1 hugs the right edge", 176 - right.getWidth(), right.getX());

        OptionList menu = new OptionList(new String[] {"Open"}, 0, font, option, option);
        menu.setFocused(true);
        Image key = Image.createImage(72, 26);
        // One panel only, with its menu open.
        LabelButton only = new LabelButton("Menu", "Select", "Cancel", font, false, key, menu);
        SplitPanel panel = new SplitPanel(only, null, font);
        panel.reset();
        // Orientation 1 makes isLandscape true. refresh and setTitles must then run without
        // throwing, which is all this part checks.
        Object orientation = swap(GameCanvas.class, "orientation", Byte.valueOf((byte) 1));
        try {
            assertTrue(GameCanvas.isLandscape());
            panel.refresh();
            panel.setTitles("Sunday", "06:08");
        } finally {
            swap(GameCanvas.class, "orientation", orientation);
        }
    }

    @Test
    public void stripsShowTheirOwnFrames() throws Exception {
        RfbFont font = new RfbFont("OnlyFont", false);
        // Six solid colours each fill one 10 px frame, so a sampled pixel shows which frame was
        // drawn there.
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff};
        Image frames = Image.createImage(60, 10);
        Graphics fg = frames.getGraphics();
        for (int i = 0; i < 6; i++) {
            fg.setColor(colours[i]);
            fg.fillRect(i * 10, 0, 10, 10);
        }
        // Frames 0 and 2 are the edges, 1 and 3 the middle: a 35 px row has a 15 px middle span.
        Sprite tiles = new Sprite(frames, 10, 10);
        TileTitleItem item = new TileTitleItem(Image.createImage(2, 2), "", font, "", font, tiles);
        item.setBounds(0, 0, 35, 10);
        Image im = Image.createImage(35, 10);
        item.paint(im.getGraphics());
        // x 27 and x 32 both fall in the right edge tile at x 25 to 34. Equal colours there show
        // that the middle tiles, covering x 10 to 24, were not painted into it.
        assertEquals("the middle tiles stop short of the right edge", pixel(im, 32, 5), pixel(im, 27, 5));
        // x 22 lies in the middle span and shows frame 1.
        assertEquals(colours[1], pixel(im, 22, 5));

        Object strip = swap(ProgressPopup.class, "frameStrip", frames);
        Object message = swap(ProgressPopup.class, "message", "Loading");
        Object popupFont = swap(ProgressPopup.class, "font", font);
        try {
            // The popup is built through its private no-argument constructor after the three
            // statics are set; setAccessible lifts the access check so the test can call it.
            Constructor<ProgressPopup> c = ProgressPopup.class.getDeclaredConstructor();
            c.setAccessible(true);
            ProgressPopup popup = c.newInstance();
            Image screen = Image.createImage(GameCanvas.getInstance().getWidth(),
                    GameCanvas.getInstance().getHeight());
            popup.paint(screen.getGraphics());
            // The frame slot is 10 px wide, centred across the popup and placed half a font height
            // below its top; the +5 offsets sample the middle of the slot.
            int slotX = popup.getX() + (popup.getWidth() - 10) / 2;
            int slotY = popup.getY() + font.getHeight() / 2;
            assertEquals("frame 0 at the start", colours[0], pixel(screen, slotX + 5, slotY + 5));
        } finally {
            swap(ProgressPopup.class, "frameStrip", strip);
            swap(ProgressPopup.class, "message", message);
            swap(ProgressPopup.class, "font", popupFont);
        }
    }
}
