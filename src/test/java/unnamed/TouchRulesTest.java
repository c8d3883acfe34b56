package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Touch rules of TouchRegion (ui.md section 4): a hit records the press, a release counts as a tap
 * only near an active press, a miss clears the press, and the margin test records nothing.
 */
public class TouchRulesTest {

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
        TouchRegion r = region(10, 20, 100, 50);
        assertTrue(r.isInteractive());
        assertFalse("no press yet", r.isNear(15, 25, 10));
        assertTrue(r.hitTest(15, 25));
        assertTrue(r.isNear(15, 25, 10));
        assertTrue(r.isNear(6, 34, 10));
        assertFalse("too far right", r.isNear(26, 25, 10));
        assertFalse("too far down", r.isNear(15, 36, 10));
        assertTrue(r.hitTest(10, 20));
        assertTrue(r.hitTest(109, 69));
        assertFalse(r.hitTest(111, 69));
        assertFalse("a miss ends the press", r.isNear(109, 69, 10));
        assertFalse(r.hitTest(9, 20));
        assertFalse(r.hitTest(10, 19));

        assertTrue(r.pressAt(205, 305, 200, 300, 10, 10));
        assertTrue("pressAt records its own rectangle's press", r.isNear(205, 305, 10));
        assertFalse(r.pressAt(215, 305, 200, 300, 10, 10));
        assertFalse(r.isNear(205, 305, 10));
    }

    @Test
    public void theMarginGrowsTheRegionAndRecordsNoPress() {
        TouchRegion r = region(10, 20, 100, 50);
        assertTrue(r.hitTestWithMargin(5, 15, 5));
        assertTrue(r.hitTestWithMargin(114, 74, 5));
        assertFalse(r.hitTestWithMargin(4, 40, 5));
        assertFalse(r.hitTestWithMargin(50, 76, 5));
        assertFalse(r.isNear(5, 15, 10));
        assertTrue(r.hitTest(50, 40));
        assertFalse(r.hitTestWithMargin(0, 0, 5));
        assertTrue("a margin miss keeps the press", r.isNear(50, 40, 10));
    }
}
