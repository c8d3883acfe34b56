package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.belrarix.foreca.client.ForecaMidlet;

/**
 * Jobs of starting the app: one user's first run, a later run with a place kept,
 * and a run that is offered an update. The tests run in name order, each going on from
 * where the one before left the phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupJobsTest {
    static String server;
    /**
     * Kept between tests: step3 reads the output from step2's mark.
     */
    static int mark;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Phone.server(null);
    }

    /** The app starts on the loading screen, then lists the languages (no language kept yet). */
    @Test
    public void step1_startShowsLoadingThenLanguages() throws Exception {
        Phone.launch(server);
        Phone.until("the loading screen", () -> Phone.screen() instanceof LoadingScreen);
        LanguageListScreen languages = Phone.waitFor(LanguageListScreen.class);
        assertEquals(8, ((ListMenu) Phone.field(languages, "list")).getItemCount());
        assertNull(SettingsStore.getLanguageCode());
    }

    /** Choosing Suomi keeps the language and the app goes on to log in in Finnish. */
    @Test
    public void step2_chooseLanguage() throws Exception {
        mark = Phone.mark();
        Phone.chooseLanguage(5);
        Phone.untilPrinted(mark, "cmd 0 login");
        assertEquals("fi", SettingsStore.getLanguageCode());
        // List row 5 (Suomi) is kept as 6 in byte 5 of the settings record.
        assertEquals(6, Phone.record("settings", 1)[5]);
        assertTrue(Phone.output(mark), Phone.output(mark).contains("language=fi appId=cloudline"));
    }

    /** The login brings the server's branding, then the terms open. */
    @Test
    public void step3_login() throws Exception {
        Phone.waitFor(InstallScreen.class);
        assertNotNull("branding from the login reply", AppContext.getBranding());
        // The first login is sent without a session.
        assertTrue(Phone.output(mark).contains("cmd 0 login [no session]"));
    }

    /** The terms are accepted only once read to the end; then the location menu opens. */
    @Test
    public void step5_acceptTerms() throws Exception {
        // One left-soft press does not accept the terms; they stay unaccepted until read to the
        // end.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(InstallScreen.class);
        assertTrue("accepted unread", !LicenseRecords.getInstance().isTermsAccepted());
        Phone.acceptTerms();
        Phone.waitFor(MainMenu.class);
        assertTrue(LicenseRecords.getInstance().isTermsAccepted());
        // Byte 0 of record 4 in "rmlicense" records the acceptance.
        assertEquals(1, Phone.record("rmlicense", 4)[0]);
    }

    /** A later start logs in with the place kept and goes straight to its forecast. */
    @Test
    public void step6_laterStartOpensKeptPlace() throws Exception {
        Phone.searchByKeypad("44 33 555");
        Phone.pick(1, false);
        mark = Phone.mark();
        // Nothing is reset here: the kept language, terms and place carry into the new run.
        Phone.launch(server); // the phone starts the app again: the running one is destroyed first
        Phone.untilPrinted(mark, "cmd 0 login");
        assertTrue(Phone.output(mark).contains("location=Helsinki"));
        Phone.waitFor(MainScreen.class);
        assertEquals("Helsinki", AppContext.getSession().getCurrentLocation().getName());
        assertNotNull(AppContext.getSettings().getForecast());
    }

    /** An update offered at login: "get it" hands its URL to the phone and the app closes. */
    @Test
    public void step7_updatePrompt() throws Exception {
        String url = "http://localhost/cloudline-2.0.jad";
        // The property stays set for the rest of the JVM run, so every later login in it is
        // offered this update.
        System.setProperty("standin.update", "optional:" + url); // read by the server at each login
        Phone.launch(server);
        Phone.waitFor(UpdatePrompt.class);
        Phone.press(Phone.LEFT_SOFT);
        Phone.until("the app to close", () -> ForecaMidlet.instance == null);
        // The last platform request is the update's URL, passed through unchanged.
        assertEquals(url, Phone.platformRequests.get(Phone.platformRequests.size() - 1));
    }
}
