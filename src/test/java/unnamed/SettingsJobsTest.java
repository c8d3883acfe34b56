package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.pim.PIM;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the settings, the help and info texts, the to-do export, on Helsinki's forecast. The
 * tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    @BeforeClass
    public static void helsinki() throws Exception {
        Phone.bootAtHelsinki();
    }

    @Before
    public void fromMainScreen() {
        // Every test starts on the main screen, whatever screen the previous test left.
        Phone.home();
    }

    /** Opens the settings (key 4), moves to the row and steps its value once to the right. */
    static void changeSetting(int row) {
        Phone.option('4');
        Phone.waitFor(SettingsScreen.class);
        // Row 0 is the first row, so row n takes n presses down.
        Phone.down(row);
        Phone.press(Phone.key(Canvas.RIGHT));
    }

    static int exportedToDos() throws Exception {
        // The list is opened read-write, as the app's export does.
        ToDoList list = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
        int n = 0;
        for (Enumeration e = list.items(); e.hasMoreElements(); ) {
            String summary = ((ToDo) e.nextElement()).getString(ToDo.SUMMARY, 0);
            // Counts only this app's Helsinki to-dos, so other items in the phone's list do not
            // change the total.
            n += summary.contains("Helsinki") && summary.contains("(\u00A9FW)") ? 1 : 0;
        }
        return n;
    }

    /** The units setting (°C, km/h) is kept and the forecast is fetched again in those units. */
    @Test
    public void step1_units() throws Exception {
        int mark = Phone.mark();
        changeSetting(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(MainScreen.class);
        assertEquals(1, SettingsStore.getSetting((byte) 1));
        // Byte 1 of the kept settings record matches the setting just changed.
        assertEquals(1, Phone.record("settings", 1)[1]);
        // The refetch must carry the new units, not only the stored byte.
        assertTrue(Phone.output(mark), Phone.output(mark).contains("days(units)=1"));
    }

    /** The info screen (key 5) shows the chosen topic's text (third topic: data charges). */
    @Test
    public void step2_helpTopics() {
        Phone.option('5');
        ChoiceScreen info = Phone.waitFor(ChoiceScreen.class);
        // Left soft opens the list; two steps down select the third topic, and fire opens it.
        Phone.press(Phone.LEFT_SOFT, Phone.key(Canvas.DOWN), Phone.key(Canvas.DOWN), Phone.key(Canvas.FIRE));
        assertEquals(Messages.getMessage(66), Phone.field(info.getFooter(), "title"));
        assertEquals(Messages.readBundle((byte) 1).getString(3), Phone.field(info.getInputField(), "text"));
        // Painting once checks the screen draws without throwing before it is left.
        Phone.paint();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainScreen.class);
    }

    /** The help screen (key 6) shows the help text; its right soft key goes back. */
    @Test
    public void step3_about() {
        Phone.option('6');
        HelpScreen help = Phone.waitFor(HelpScreen.class);
        // The help text is messages 1 and 3, each ending in a newline.
        assertEquals(Messages.getMessage(1) + "\n" + Messages.getMessage(3) + "\n", Phone.field(help.getInputField(), "text"));
        Phone.paint();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainScreen.class);
    }

    /** The language can be changed later in the settings: French texts, French forecasts. */
    @Test
    public void step4_changeLanguage() throws Exception {
        String english = Messages.getMessage(22);
        int mark = Phone.mark();
        changeSetting(2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(MainScreen.class);
        assertEquals("fr", SettingsStore.getLanguageCode());
        // The French row is kept as 2 in byte 5 of the settings record.
        assertEquals(2, Phone.record("settings", 1)[5]);
        // Message 22 is read before the change, so a differing value proves the texts were
        // reloaded.
        assertNotEquals(english, Messages.getMessage(22));
        assertTrue(Phone.output(mark), Phone.output(mark).contains("language=fr"));
        assertFalse(AdvertBanner.isShowing());
    }

    /**
     * Turning the export on writes the 10 days, due at noon, to the to-do list; a refresh
     * replaces them.
     */
    @Test
    public void step5_exportToDos() throws Exception {
        // The export runs where it is 18:00 now: the to-dos are due at noon, not the next midnight.
        TimeZone zone = TimeZone.getDefault();
        // Only the GMT hour counts; the minutes stay as they are, so local time is 18:00 to 18:59.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour GMT offset from -12 to +11 that makes local time 18:xx. For example,
        // GMT 10:xx gives (54 - 10) % 24 - 12 = +8, so local 18:xx; GMT 20:xx gives -2, also
        // 18:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (54 - hour) % 24 - 12)));
        try {
            int mark = Phone.mark();
            changeSetting(3);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(MainScreen.class);
            assertEquals(1, SettingsStore.getSetting((byte) 2));
            assertEquals(10, exportedToDos());
            // Group 1 is the hour of each "due" line printed by the export; all ten must be 12.
            Matcher due = Pattern.compile("\\(\u00A9FW\\) due \\w+ \\w+ \\d+ (\\d+):")
                    .matcher(Phone.output(mark));
            for (int day = 0; day < 10; day++) {
                assertTrue(Phone.output(mark), due.find());
                assertEquals("12", due.group(1));
            }
            assertFalse("the main screen is shown, not the wait banner", AdvertBanner.isShowing());
            mark = Phone.mark();
            Phone.option('2');
            Phone.untilPrinted(mark, "cmd 3 forecast");
            // The refresh must end before the count, or the old to-dos may not yet be replaced.
            Phone.until("the refresh", () -> !AdvertBanner.isShowing());
            // Still 10 after the refresh: the export replaces its to-dos rather than adding
            // another ten.
            assertEquals(10, exportedToDos());
        } finally {
            // The default time zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
