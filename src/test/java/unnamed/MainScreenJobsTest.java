package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs on the main screen of a place (Helsinki): its views, refreshing, the map types. */
public class MainScreenJobsTest {

    @BeforeClass
    public static void helsinki() throws Exception {
        Phone.bootAtHelsinki();
    }

    @Before
    public void fromMainScreen() {
        // Each test starts from the main screen, since all of them share one booted phone.
        Phone.home();
    }

    static Object content() {
        return MainScreen.getPanel(Phone.waitFor(MainScreen.class)).getContent();
    }

    /** The right soft key opens the view picker; DOWN closes it, FIRE shows the chosen view. */
    @Test
    public void viewPicker() {
        MainScreen main = Phone.view(0);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(MainScreen.getMenu(main).isExpanded());
        // RIGHT moves within the picker before DOWN closes it; the state stays 0 because nothing
        // was chosen.
        Phone.press(Phone.key(Canvas.RIGHT), Phone.key(Canvas.DOWN));
        assertFalse(MainScreen.getMenu(main).isExpanded());
        assertEquals(0, AppContext.getSettings().getState());
        Phone.press(Phone.RIGHT_SOFT, Phone.key(Canvas.RIGHT), Phone.key(Canvas.FIRE));
        // FIRE on the entry one to the right picks view 1, kept as settings state 1.
        assertEquals(1, AppContext.getSettings().getState());
        assertTrue(content() instanceof ImageWidget);
        Phone.paint();
    }

    /** View 0 shows the current conditions of the place. */
    @Test
    public void currentConditions() {
        Phone.view(0);
        assertTrue(content() instanceof ForecastDetailScreen);
        assertSame(AppContext.getSettings().getForecast().getLocation(), Phone.field(content(), "forecastData"));
        assertTrue(((String) Phone.field(content(), "temperature")).matches(".*\\d.*"));
        Phone.paint();
    }

    /** View 2 lists the forecast day by day, one row a day. */
    @Test
    public void dayList() {
        Phone.view(2);
        assertTrue(content() instanceof ForecastList);
        // The Helsinki forecast used here gives 10 rows.
        assertEquals(10, ((ForecastList) content()).getItemCount());
        Phone.paint();
    }

    /** View 3 fetches the first map page from the server and shows it. */
    @Test
    public void maps() {
        int mark = Phone.mark();
        Phone.view(3);
        // The output since mark must show the images command and the first image id.
        assertTrue(Phone.output(mark), Phone.output(mark).contains("cmd 4 images"));
        assertTrue(Phone.output(mark), Phone.output(mark).contains("imageId=0"));
        assertTrue(String.valueOf(content()), content() instanceof ImageWidget || content() instanceof Slideshow);
        Phone.paint();
    }

    /** "Refresh" in the left soft menu (key 2) fetches the forecast again. */
    @Test
    public void refreshNow() {
        Phone.view(2);
        int mark = Phone.mark();
        Phone.option('2');
        Phone.untilPrinted(mark, "cmd 3 forecast");
        assertTrue(Phone.output(mark).contains("location=Helsinki"));
        Phone.waitFor(MainScreen.class);
    }

    /**
     * The wait banner shown while the forecast loads is drawn at each width the screen gives
     * it (odd ones too, and more than two), a tap on it does not break the screen, and showing it
     * again keeps one frame timer going, not one more each time.
     */
    @Test
    public void waitBanner() {
        MainScreen main = Phone.waitFor(MainScreen.class);
        int w = GameCanvas.getInstance().getWidth(), h = GameCanvas.getInstance().getHeight();
        final List<TimerTask> frames = new ArrayList<TimerTask>();
        Object timer = RulesTest.swap(AdvertBanner.class, "timer", new Timer(true) {
            public void schedule(TimerTask task, long delay) {
                frames.add(task);
                super.schedule(task, 3600 * 1000L); // kept pending, to be counted below
            }
        });
        try {
            // Four widths, one of them odd (w - 7), each at least two pixels narrower than the
            // screen.
            for (int width : new int[] {w - 2, w - 4, w - 6, w - 7}) {
                AdvertBanner.setClip(0, 0, width, h);
                AdvertBanner.show(null);
                Phone.paint();
            }
            Phone.tap(AdvertBanner.getCurrent());
            int pending = 0;
            // TimerTask.cancel() is true only for a task still waiting to run, so the sum counts
            // frame timers left alive.
            for (TimerTask frame : frames) {
                pending += frame.cancel() ? 1 : 0;
            }
            assertEquals("frame tasks waiting to run", 1, pending);
        } finally {
            // Disposed and laid out again so later tests see the main screen as before.
            AdvertBanner.dispose();
            RulesTest.swap(AdvertBanner.class, "timer", timer);
            main.relayout();
        }
    }

    /** The map types screen (key 3) turns the first map animated; it is fetched so. */
    @Test
    public void mapTypes() throws Exception {
        // Read first so the test holds whichever type a previous run left; 1 - before flips 0 and
        // 1.
        byte before = ForecastTypeStore.getType((byte) 0);
        Phone.option('3');
        Phone.waitFor(ToggleSettingsScreen.class);
        Phone.press(Phone.key(Canvas.RIGHT));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(MainScreen.class);
        assertEquals(1 - before, ForecastTypeStore.getType((byte) 0));
        // Record ids in a record store start at 1, so map 0's type is read from record 1.
        assertEquals(1 - before, Phone.record("forecasttypes", 1)[0]);
        int mark = Phone.mark();
        Phone.view(3);
        // highDensity in the request is true exactly when the type was 0 before the flip.
        assertTrue(Phone.output(mark), Phone.output(mark).contains("imageId=0 days(units)=0 highDensity=" + (before == 0)));
    }
}
