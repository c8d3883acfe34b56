/*
 * Each test keeps the static fields it changes, through get and swap, and restores them in a
 * finally block so a failed assertion leaves the shared state as it was. The advert test works on
 * an emptied AdvertQueue and reads logged views back from a dispatcher; the refresh test records
 * delays instead of waiting; the units test steps the units setting through four values over the
 * English bundle.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.junit.Test;

import com.belrarix.foreca.shared.comms.response.AdvertResponse;

/**
 * Application rules: the advert queue, the automatic refresh interval and
 * the way forecast values are written with the units setting. The app's static state each test
 * sets is put back afterwards.
 */
public class AppRulesTest extends RulesTest {

    /**
     * Writes fields in the order AdvertResponse.read takes them, so only id, adId, width and
     * duration vary; the test uses adId as the advert type and duration as the number of views
     * before removal.
     */
    static AdvertResponse advert(String id, int adId, int width, int duration) throws IOException {
        WireRulesTest.Wire w = new WireRulesTest.Wire();
        w.writeUTF(id);
        w.writeUTF("0000ff");
        w.writeInt(1);
        w.writeByte(0);
        w.writeInt(3);
        w.writeUTF("");
        w.writeUTF("");
        w.writeInt(adId);
        w.writeInt(width);
        w.writeInt(20);
        w.writeInt(duration);
        AdvertResponse a = new AdvertResponse();
        a.read(new DataInputStream(new ByteArrayInputStream(w.bytes())));
        return a;
    }

    @Test
    public void advertsAreQueuedShownAndDroppedByTheirRules() throws IOException {
        Vector<?> queue = (Vector<?>) get(AdvertQueue.class, "adverts");
        Vector<?> queued = new Vector<Object>(queue);
        queue.removeAllElements();
        Object count = swap(AdvertQueue.class, "shownCount", 0);
        // Views recorded by AdvertQueue are logged through AppContext's network field, so this
        // dispatcher collects them for takeEntries and hasPending.
        MessageDispatcher log = new MessageDispatcher(null);
        Object network = swap(AppContext.class, "network", log);
        boolean enabled = AdvertQueue.advertsEnabled;
        try {
            int width = GameCanvas.getInstance().getWidth();
            assertTrue(AdvertQueue.canShowAdvert());
            assertEquals(32, AdvertQueue.nextAdvertType());
            AdvertResponse shown = advert("imp1", 32, width, 2);
            AdvertQueue.addAdvert(shown);
            // Of imp1 to imp3 only imp1 fits: imp2 has type 1 and imp3 is one pixel wider than the
            // canvas, so one fitting advert still allows showing.
            AdvertQueue.addAdvert(advert("imp2", 1, width, 1));
            AdvertQueue.addAdvert(advert("imp3", 32, width + 1, 1));
            assertTrue("type 1 and too wide adverts do not count", AdvertQueue.canShowAdvert());
            assertEquals(32, AdvertQueue.nextAdvertType());
            // With imp1 and imp4 fitting, canShowAdvert turns false, and four queued adverts make
            // the next request type 1; a fifth brings it back to 32.
            AdvertQueue.addAdvert(advert("imp4", 32, 10, 1));
            assertFalse("two fitting adverts wait", AdvertQueue.canShowAdvert());
            assertEquals("every 4th queued advert asks for type 1", 1, AdvertQueue.nextAdvertType());
            AdvertQueue.addAdvert(advert("imp5", 32, 10, 1));
            assertEquals(32, AdvertQueue.nextAdvertType());

            // imp1 was queued with duration 2: the first view keeps it queued and logs one entry
            // ending in imp1:0:, the second removes it without logging.
            AdvertQueue.recordView(shown);
            assertTrue(queue.contains(shown));
            Vector<?> events = new StringList(log.takeEntries()).getItems();
            assertEquals(1, events.size());
            assertTrue("the first view is logged as event 0: " + events, ((String) events.elementAt(0))
                    .matches("[0-9a-z]+:imp1:0:"));
            AdvertQueue.recordView(shown);
            assertFalse("dropped after its number of views", queue.contains(shown));
            assertFalse("only the first view is logged", log.hasPending());

            AdvertQueue.advertsEnabled = false;
            queue.removeAllElements();
            assertFalse(AdvertQueue.canShowAdvert());
        } finally {
            AdvertQueue.advertsEnabled = enabled;
            queue.removeAllElements();
            ((Vector<Object>) queue).addAll(queued);
            swap(AdvertQueue.class, "shownCount", count);
            swap(AppContext.class, "network", network);
        }
    }

    @Test
    public void autoRefreshRunsEverySettingZeroHoursAndZeroIsOff() {
        final List<Long> delays = new ArrayList<Long>();
        // Overriding schedule records the requested delay and runs nothing, so the test reads the
        // delays without waiting.
        Timer recording = new Timer(true) {
            public void schedule(TimerTask task, long delay) {
                delays.add(delay);
            }
        };
        Object timer = swap(RefreshScheduler.class, "timer", recording);
        // A fresh byte[6] leaves setting 0 at zero hours, which schedules nothing; setting it to 2
        // asks for 2 * 3600 * 1000 = 7200000 ms.
        Object settings = swap(SettingsStore.class, "settings", new byte[6]);
        try {
            RefreshScheduler.scheduleRefresh();
            assertEquals("0 = off", 0, delays.size());
            SettingsStore.setSetting((byte) 0, (byte) 2);
            RefreshScheduler.scheduleRefresh();
            assertEquals(Arrays.asList(2 * 3600 * 1000L), delays);
            // cancelRefresh clears the timer field to null, and a later scheduleRefresh sets a
            // timer again.
            RefreshScheduler.cancelRefresh();
            RefreshScheduler.scheduleRefresh();
            assertTrue("a cancelled refresh can be turned on again", get(RefreshScheduler.class, "timer") != null);
            RefreshScheduler.cancelRefresh();
            assertNull(get(RefreshScheduler.class, "timer"));
        } finally {
            RefreshScheduler.cancelRefresh();
            swap(RefreshScheduler.class, "timer", timer);
            swap(SettingsStore.class, "settings", settings);
        }
    }

    @Test
    public void forecastValuesAreWrittenInTheChosenUnits() throws IOException {
        Object names = swap(Messages.class, "resourceNames", null);
        Object bundles = swap(Messages.class, "bundles", null);
        Object settings = swap(SettingsStore.class, "settings", new byte[6]);
        try {
            Messages.setResourceNames(new String[] {"/resources/en/messages.properties"});
            Messages.loadBundle((byte) 0);
            StringTable m = table("/resources/en/messages.properties");
            String na = m.getString(196);
            String celsius = m.getString(179);
            String[] speed = {m.getString(89), m.getString(181), m.getString(88), m.getString(88)};
            // Temperature keeps message 179 as its label except in units 3, which writes that
            // label's first character and F; wind speed has one label per units value, units 2 and
            // 3 sharing message 88.
            for (byte units = 0; units < 4; units++) {
                SettingsStore.setSetting((byte) 1, units);
                assertEquals(units == 3 ? "21 " + celsius.charAt(0) + "F" : "21 " + celsius,
                        ForecastController.formatTemperature(21));
                assertEquals("7 " + speed[units], ForecastController.formatWindSpeed(7));
                // 2500 reads as 2 with message 86 in units 0 and 1, otherwise as 2500 with message
                // 85; 800 in units 0 stays 800 with message 87.
                assertEquals(units <= 1 ? "2 " + m.getString(86) : "2500 " + m.getString(85),
                        ForecastController.formatVisibility(2500));
            }
            SettingsStore.setSetting((byte) 1, (byte) 0);
            assertEquals("800 " + m.getString(87), ForecastController.formatVisibility(800));
            assertEquals("55 %", ForecastController.formatHumidity(55));
            assertEquals("-199 " + celsius, ForecastController.formatTemperature(-199));
            // -199 is still formatted but -200 gives the not-available text for temperature,
            // humidity and visibility; wind speed is checked at -300.
            assertEquals(na, ForecastController.formatTemperature(-200));
            assertEquals(na, ForecastController.formatHumidity(-200));
            assertEquals(na, ForecastController.formatWindSpeed(-300));
            assertEquals(na, ForecastController.formatVisibility(-200));
            for (int sector = 0; sector < 8; sector++) {
                assertEquals(sector * 45 + " degrees", m.getString(104 + sector),
                        ForecastController.getWindDirectionName(sector * 45));
            }
            // Directions step by 45 degrees from message 104; 359 rounds to the 0 sector, and 330,
            // 15 from 315 against 30 from 360, to message 111.
            assertEquals(m.getString(104), ForecastController.getWindDirectionName(359));
            assertEquals(m.getString(111), ForecastController.getWindDirectionName(330));
        } finally {
            swap(Messages.class, "resourceNames", names);
            swap(Messages.class, "bundles", bundles);
            swap(SettingsStore.class, "settings", settings);
        }
    }
}
