/*
 * Checks the app's record-store classes against empty in-memory stores. Before each test the
 * emulator held by MIDletBridge is replaced by a proxy that answers getRecordStoreManager with a
 * new MemoryRecordStoreManager and forwards every other call to the real emulator. The static
 * caches of the four store classes are cleared at the same time. After the test, both the caches
 * and the emulator are put back. Within a test, restart clears the caches again while the memory
 * stores keep their records, so values written before it must be read back from the stores.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Record store rules: values survive closing and opening again, absent
 * records read as the callers expect, and the stores' defaults. Each test gets empty record
 * stores of its own and leaves the app's cached values as they were at the start.
 */
public class StoreRulesTest extends RulesTest {

    /**
     * Pairs of owning class and static field that hold each store's cached value; forget, restart
     * and the cached array all index into it in this order.
     */
    private static final Object[][] CACHES = {{SettingsStore.class, "settings"}, {ForecastTypeStore.class, "records"},
            {LicenseRecords.class, "instance"}, {InstallId.class, "installId"}};
    /**
     * The real emulator: the proxy forwards to it, and restore puts it back into MIDletBridge.
     */
    private MicroEmulator emulator;
    /**
     * Values the caches held before the test, by CACHES index, so restore can return the app to
     * its earlier state.
     */
    private final Object[] cached = new Object[CACHES.length];

    @Before
    public void emptyStores() {
        // Read before the proxy is installed, because the proxy's handler forwards every other
        // call to this field.
        emulator = MIDletBridge.getMicroEmulator();
        // One manager per test, so no test sees another's records; it lives as long as the proxy
        // does.
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // The handler compares only the method name, so any getRecordStoreManager call gets the
        // memory manager.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> method.getName()
                        .equals("getRecordStoreManager") ? stores : method.invoke(emulator, args)));
        // The caches are cleared after the swap, so the stores' next init reads the empty memory
        // stores.
        for (int i = 0; i < CACHES.length; i++) {
            cached[i] = forget(i, null);
        }
    }

    @After
    public void restore() {
        // Caches first, then the emulator, undoing emptyStores in reverse order.
        for (int i = 0; i < CACHES.length; i++) {
            forget(i, cached[i]);
        }
        MIDletBridge.setMicroEmulator(emulator);
    }

    /** Sets a store's cached value; null as a new start of the app does. */
    private static Object forget(int i, Object value) {
        // swap returns the field's previous value, which emptyStores keeps and restore passes back
        // in.
        return swap((Class<?>) CACHES[i][0], (String) CACHES[i][1], value);
    }

    /**
     * Only the caches are cleared. The memory stores keep their records, which is what a new start
     * of the app would find.
     */
    private static void restart() {
        for (int i = 0; i < CACHES.length; i++) {
            forget(i, null);
        }
    }

    @Test
    public void recordsReadBackByIdAndAbsentOnesReadAsNothing() throws RecordStoreException {
        RecordStoreHelper store = new RecordStoreHelper("rules", 1) {
        };
        // An absent record reads as null through readString, but readBytes throws
        // InvalidRecordIDException.
        assertNull(store.readString(1));
        try {
            store.readBytes(1);
            fail("an absent record");
        } catch (InvalidRecordIDException expected) {
        }
        // Writing record 3 into an empty store first adds records 1 and 2. The checks show that
        // they read as null and as 0.
        store.writeString(3, "Ζυρίχη");
        assertNull("records before 3 are added empty", store.readString(1));
        assertEquals(0, store.readByte(2));
        store.writeByte(2, (byte) 7);
        store.writeBytes(3, new byte[] {1, 2});
        store.writeString(4, "kept");
        store.closeRecordStore();
        // A second helper on the same name after closing must see every value written before the
        // close.
        RecordStoreHelper again = new RecordStoreHelper("rules", 1) {
        };
        assertEquals(7, again.readByte(2));
        assertArrayEquals(new byte[] {1, 2}, again.readBytes(3));
        assertEquals("kept", again.readString(4));
        again.closeRecordStore();
    }

    @Test
    public void settingsTypesAndInstallIdSurviveARestart() throws Exception {
        // Defaults on an empty store: all six settings are 0, there is no language code, and the
        // language index is -1.
        SettingsStore.init();
        for (byte i = 0; i < 6; i++) {
            assertEquals(0, SettingsStore.getSetting(i));
        }
        assertNull("no language chosen yet", SettingsStore.getLanguageCode());
        assertEquals(-1, SettingsStore.getLanguageIndex());
        SettingsStore.setSetting((byte) 0, (byte) 3);
        // Index 6 is read back below as the code "ru", through the LANGUAGES order.
        SettingsStore.setLanguageIndex(6);
        SettingsStore.saveSettings();
        ForecastTypeStore.init();
        for (byte t = 0; t < 7; t++) {
            assertEquals(0, ForecastTypeStore.getType(t));
        }
        ForecastTypeStore.setType((byte) 4, (byte) 1);
        ForecastTypeStore.saveRecords();
        String id = InstallId.getInstallId();
        // The install id is 16 digits, and the same id must come back after the restart.
        assertTrue(id, id.matches("\\d{16}"));

        restart();
        SettingsStore.init();
        ForecastTypeStore.init();
        assertEquals(3, SettingsStore.getSetting((byte) 0));
        assertEquals("ru", SettingsStore.getLanguageCode());
        assertEquals(1, ForecastTypeStore.getType((byte) 4));
        assertEquals(0, ForecastTypeStore.getType((byte) 3));
        assertEquals(id, InstallId.getInstallId());
        // Every index maps to the LANGUAGES entry at that position, and back to the same index.
        for (int i = 0; i < LANGUAGES.length; i++) {
            SettingsStore.setLanguageIndex(i);
            assertEquals(LANGUAGES[i], SettingsStore.getLanguageCode());
            assertEquals(i, SettingsStore.getLanguageIndex());
        }

        // A settings record of another length is replaced by the defaults.
        RecordStore raw = RecordStore.openRecordStore("settings", true);
        // Four bytes replace record 1 of the settings store, so the next init finds a record whose
        // length it rejects.
        raw.setRecord(1, new byte[] {5, 5, 5, 5}, 0, 4);
        restart();
        SettingsStore.init();
        assertEquals(0, SettingsStore.getSetting((byte) 0));
        assertNull(SettingsStore.getLanguageCode());
    }

    @Test
    public void termsStartUnacceptedAndAcceptanceIsKept() {
        LicenseRecords licence = LicenseRecords.getInstance();
        assertFalse(licence.isTermsAccepted());
        assertFalse(licence.isAdsAccepted());
        licence.acceptTerms();
        assertTrue(licence.isTermsAccepted());
        // The instance is closed before restart, so getInstance below opens the store again
        // instead of returning the old object.
        LicenseRecords.closeInstance();
        restart();
        assertTrue(LicenseRecords.getInstance().isTermsAccepted());
        assertFalse("ads are accepted on their own", LicenseRecords.getInstance().isAdsAccepted());
        LicenseRecords.closeInstance();
    }

    @Test
    public void recentPlacesComeNewestFirstAndFavouritesHoldEachPlaceOnce() throws Exception {
        // Places with the same coordinates count as one place, whatever their names.
        Place helsinki = new Place(60.17, 24.94, "Helsinki");
        Place oslo = new Place(59.91, 10.75, "Oslo");
        RecentStore recent = new RecentStore();
        recent.saveRecent(new TimedRecord(helsinki, 1000));
        recent.saveRecent(new TimedRecord(oslo, 2000));
        assertEquals("Oslo", recent.getFirstRecent().getName());
        // This passes timestamp 500 for Helsinki's coordinates. The checks show that the kept
        // record is still listed first, has a timestamp above 2000, and keeps the name "Helsinki".
        recent.saveRecent(new TimedRecord(new Place(60.17, 24.94, "renamed"), 500));
        recent.close();
        recent = new RecentStore();
        Vector all = recent.getAllRecent();
        assertEquals("a place seen again is not added twice", 2, all.size());
        TimedRecord first = (TimedRecord) all.elementAt(0);
        assertEquals("seen again: newest, under its first name", "Helsinki", first.getName());
        assertTrue(first.getTimestamp() > 2000);
        recent.close();

        FavouritesStore favourites = new FavouritesStore();
        favourites.add(helsinki);
        // Same coordinates as helsinki, so the size stays 2 after oslo is added.
        favourites.add(new Place(60.17, 24.94, "again"));
        favourites.add(oslo);
        assertEquals(2, favourites.size());
        // Removal matches on coordinates, so a Place with any name removes Helsinki.
        favourites.remove(new Place(60.17, 24.94, "any name"));
        favourites.close();
        favourites = new FavouritesStore();
        assertFalse(favourites.contains(helsinki));
        assertTrue(favourites.contains(oslo));
        assertEquals("Oslo", ((Place) favourites.getItems().elementAt(0)).getName());
        favourites.close();

        // This store is not reopened, so only its in-memory list is checked.
        LandmarkStorage landmarks = new LandmarkStorage();
        landmarks.add(helsinki);
        landmarks.add(oslo);
        landmarks.remove(helsinki);
        assertEquals(1, landmarks.size());
        assertEquals("Oslo", ((Place) landmarks.getItems().elementAt(0)).getName());
    }

    /** A map page of one byte, kept in the page pool under its state. */
    private static MapPage page(int state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1);
        // The state byte is written last, so the pages' contents differ as well as their ids.
        out.writeByte(state);
        ImageData image = ImageData.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The state is the page's id: getGroupId returns it and getById looks it up.
        return new MapPage(state, new ImageData[] {image});
    }

    @Test
    public void thePagePoolFillsEverySlotAndDropsOnlyThePagesAsked() throws IOException {
        // Four slots. The states 3, 4, 4, 5 fill them all, with id 4 held twice.
        ObjectPool pool = new ObjectPool(4);
        for (int state : new int[] {3, 4, 4, 5}) {
            pool.add(page(state));
        }
        assertNotNull("the last slot is filled", pool.getById(5));
        // Trace: [3, 4, 4, 5] becomes [3, 5] after this call, because both pages with id 4 go.
        // Then removeFirst gives 3, then 5, and the pool is empty.
        pool.removeById(4);
        assertNull(pool.getById(4));
        assertEquals(3, pool.removeFirst().getGroupId());
        assertEquals(5, pool.removeFirst().getGroupId());
        assertTrue("no page is left twice", pool.isEmpty());

        // Five pages into four slots: adding 10 evicts 6, the oldest, while 10 stays.
        for (int state = 6; state <= 10; state++) {
            pool.add(page(state));
        }
        assertNull("the oldest page made room", pool.getById(6));
        assertNotNull(pool.getById(10));
    }
}
