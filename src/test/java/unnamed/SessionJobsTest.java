package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.belrarix.foreca.client.ForecaMidlet;

/**
 * Jobs of a session with adverts (the server sends a link advert): acting on an advert, exiting,
 * then in new runs of the app the refresh timer and a pause by the phone. The tests run in name
 * order on Helsinki's forecast; the pause goes last, as a hang it may leave stays in the JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionJobsTest {
    static final String AD_URL = "http://adverts.example/cloudline";
    static String server;

    @BeforeClass
    public static void helsinki() throws Exception {
        server = Phone.server("url:" + AD_URL);
        Phone.launch(server);
        Phone.chooseLanguage(0);
        Phone.acceptTerms();
        Phone.searchByKeypad("44 33 555");
        Phone.pick(1, false);
    }

    /** The link advert shown while refreshing: its "Click" (left soft) opens the link. */
    @Test
    public void step1_advertLink() {
        Phone.home();
        // Requests made before the click are counted, so index requests is the link this click
        // opened.
        int requests = Phone.platformRequests.size();
        int mark = Phone.mark();
        Phone.press(Phone.LEFT_SOFT);
        Phone.pressNow('2');
        Phone.until("the advert", () -> AdvertBanner.isShowing()
                && Phone.field(AdvertBanner.getCurrent(), "advert") != null);
        // The advert is acted on only once the forecast request is under way, while the banner
        // still shows.
        Phone.untilPrinted(mark, "cmd 3 forecast");
        Phone.pressNow(Phone.LEFT_SOFT);
        Phone.until("the link opened", () -> Phone.platformRequests.size() > requests);
        assertEquals(AD_URL, Phone.platformRequests.get(requests));
        Phone.waitFor(MainScreen.class);
    }

    /** "Exit" (key 7) closes the app, sending the advert log still pending. */
    @Test
    public void step2_exit() {
        Phone.home();
        int mark = Phone.mark();
        Phone.option('7');
        Phone.until("the app to close", () -> ForecaMidlet.instance == null);
        // Closing the app also clears the refresh scheduler's timer.
        assertNull(Phone.field(RefreshScheduler.class, "timer"));
        // Relies on step1's click: the log sent on exit must carry that "open URL".
        String sent = Phone.untilPrinted(mark, "cmd 5 clicklog");
        assertTrue(sent, sent.contains("open URL"));
    }

    /** In a new run: auto refresh at 1 hour; once the hour has passed, the forecast is fetched again. */
    @Test
    public void step3_autoRefresh() throws Exception {
        Phone.launch(server); // the app again, after the exit: back on Helsinki
        Phone.option('4');
        Phone.waitFor(SettingsScreen.class);
        // Steps the first settings row once to the right and saves, giving a refresh every hour
        // (setting 0 = 1).
        Phone.press(Phone.key(Canvas.RIGHT), Phone.LEFT_SOFT);
        final MainScreen before = Phone.waitFor(MainScreen.class);
        assertEquals(1, SettingsStore.getSetting((byte) 0));
        int mark = Phone.mark();
        // Runs the scheduler's timer ahead so the hourly refresh fires without an hour's wait.
        Phone.fastForward((Timer) Phone.field(RefreshScheduler.class, "timer"));
        Phone.untilPrinted(mark, "cmd 3 forecast");
        // A refresh builds a new main screen; the check on the instance tells it from the one
        // shown before.
        Phone.until("a new main screen", () -> Phone.screen() instanceof MainScreen && Phone.screen() != before);
        // Lets the output finish before it is searched for the place.
        Phone.settle();
        assertTrue(Phone.output(mark).contains("location=Helsinki"));
        assertFalse("the main screen is shown, not the wait banner", AdvertBanner.isShowing());
    }

    /** In a new run: the phone pauses the app (a call) and resumes it: same screen, still working. */
    @Test
    public void step4_pauseResume() throws Exception {
        Phone.launch(server);
        GameScreen before = Phone.waitFor(MainScreen.class);
        final MIDletAccess phone = MIDletBridge.getMIDletAccess();
        // Each call runs under a time limit, so a hang fails the test instead of blocking it. The
        // hang may still stay in the JVM, which is why this test runs last.
        Phone.within("pauseApp", () -> phone.pauseApp());
        Phone.within("startApp (resume)", () -> {
            try {
                phone.startApp();
            } catch (Exception e) {
                // startApp throws a checked exception, which the lambda may not throw, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        // Resuming keeps the screen instance that was shown before the pause.
        assertSame(before, Phone.screen());
        assertSame(GameCanvas.getInstance(), MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
        // Opening the menu and going back shows the app still takes keys after the resume.
        Phone.option('1');
        Phone.waitFor(MainMenu.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainScreen.class);
    }
}
