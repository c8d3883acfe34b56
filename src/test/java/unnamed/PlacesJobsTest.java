package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.belrarix.foreca.shared.comms.response.AdvertResponse;

/**
 * Jobs of choosing a place, by one user who starts at Helsinki. The tests run in name order, each
 * going on from where the one before left the phone (recent and favourite places build up).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlacesJobsTest {

    /**
     * One boot for the whole class. The tests build on each other's state, in name order.
     */
    @BeforeClass
    public static void helsinki() throws Exception {
        Phone.bootAtHelsinki();
    }

    @Before
    public void fromMainScreen() {
        Phone.home();
    }

    static String place() {
        return AppContext.getSession().getCurrentLocation().getName();
    }

    static Vector favourites() {
        return AppContext.getSession().getStorage().getItems();
    }

    /** "Change location" (key 1) opens the location menu; its right soft key goes back. */
    @Test
    public void step01_locationMenu() {
        MainScreen before = Phone.waitFor(MainScreen.class);
        Phone.option('1');
        Phone.waitFor(MainMenu.class);
        Phone.press(Phone.RIGHT_SOFT);
        // Going back builds a new main screen instead of showing the old one.
        assertTrue(Phone.waitFor(MainScreen.class) != before);
        assertEquals("Helsinki", place());
    }

    /** The country list asks the server for Sweden's places; the first one is shown. */
    @Test
    public void step02_countryList() {
        int mark = Phone.mark();
        Phone.option('1');
        Phone.menu(43);
        PlaceListScreen countries = Phone.waitFor(PlaceListScreen.class);
        // Ten countries; the second row is Sweden.
        assertEquals(10, countries.getItemCount());
        Phone.down(1);
        Phone.fire();
        LocationPickerScreen picker = Phone.waitFor(LocationPickerScreen.class);
        // The whole output is the failure message, so the server's log shows if this fails.
        assertTrue(Phone.output(mark), Phone.output(mark).contains("cmd 2 places"));
        assertTrue(Phone.output(mark).contains("cityName=SE"));
        // Four places plus one row at index 0 that holds no place, so the first place is row 1.
        assertEquals(4 + 1, picker.getRowCount());
        // Read before pick moves the selection; it is checked only after the place is.
        int first = picker.list.getSelectedIndex();
        Phone.pick(1, false);
        assertEquals("Stockholm", place());
        assertEquals("the first place is selected at first", 1, first);
    }

    /** The recent places list Stockholm and Helsinki; choosing Helsinki shows its forecast. */
    @Test
    public void step03_recentPlaces() {
        Phone.option('1');
        Phone.menu(41);
        RecentListScreen recent = Phone.waitFor(RecentListScreen.class);
        Vector items = (Vector) Phone.field(recent, "recentItems");
        // Only places whose forecasts were shown: Helsinki and Stockholm.
        assertEquals(2, items.size());
        int mark = Phone.mark();
        // Found by name, because the order of the recent list is not fixed here.
        while (!((Place) items.elementAt(recent.getSelectedIndex())).getName().equals("Helsinki")) {
            Phone.down(1);
        }
        Phone.fire();
        Phone.waitFor(MainScreen.class);
        assertEquals("Helsinki", place());
        assertTrue(Phone.output(mark), Phone.output(mark).contains("location=Helsinki"));
    }

    /** A name typed with the keypad (multitap "tam") is searched on the server. */
    @Test
    public void step04_searchByKeypad() {
        int mark = Phone.mark();
        Phone.option('1');
        // Multitap "8 2 6" is "tam".
        Phone.searchByKeypad("8 2 6");
        assertTrue(Phone.output(mark), Phone.output(mark).contains("cmd 1 search"));
        assertTrue(Phone.output(mark).contains("cityName=tam"));
        Phone.pick(1, false);
        assertEquals("Tampere", place());
    }

    /** A name typed on the on-screen keyboard ("ber", by taps) is searched on the server. */
    @Test
    public void step05_searchByKeyboard() {
        Phone.option('1');
        Phone.menu(45);
        SearchScreen search = Phone.waitFor(SearchScreen.class);
        Phone.tap((TouchRegion) search.currentItem());
        assertTrue("keyboard shown", search.popup != null && search.popup.isSelected());
        // Indexed [column][row].
        IconButton[][] keys = KeyboardScreen.keysOf(search.popup);
        // the keys '1'..'#' are 3 columns by 4 rows: "abc" is key 2 (column 1, row 0)
        for (int[] k : new int[][] {{1, 0}, {1, 0}, {2, 0}, {2, 0}, {0, 2}, {0, 2}, {0, 2}}) {
            Phone.tap(keys[k[0]][k[1]]);
        }
        Phone.tap(keys[2][4]); // the "done" key
        assertTrue("keyboard closed", !search.popup.isSelected());
        // The mark is taken after typing, so the output checked below begins with the search
        // request.
        int mark = Phone.mark();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(LocationPickerScreen.class);
        assertTrue(Phone.output(mark), Phone.output(mark).contains("cityName=ber"));
        Phone.pick(1, false);
        assertEquals("Berlin", place());
    }

    /** A small advert (kind 32) with a 10 x 10 image, as the server sends for the head of a list. */
    static AdvertResponse smallAdvert() throws Exception {
        Advert ad = new Advert();
        ad.impressionId = "imp-small";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        InputStream in = PlacesJobsTest.class.getResourceAsStream("/resources/pip.png");
        // Read one byte at a time until -1; a missing resource throws NullPointerException here.
        for (int b = in.read(); b >= 0; b = in.read()) {
            png.write(b);
        }
        ad.imageData = png.toByteArray();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        // The advert's own fields come first, then four ints, in the order AdvertResponse.read
        // expects.
        ad.write(out);
        out.writeInt(32);
        out.writeInt(10);
        out.writeInt(10);
        out.writeInt(1);
        AdvertResponse a = new AdvertResponse();
        a.read(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
        return a;
    }

    /**
     * In Finland's places, key 8 jumps from Helsinki to the first "T" place, and also from the
     * advert row above the places (down from the last place); "Yes" keeps it as a favourite.
     */
    @Test
    public void step06_pickAndKeepFavourite() throws Exception {
        Phone.option('1');
        Phone.menu(43);
        Phone.waitFor(PlaceListScreen.class);
        // Queued before the picker opens, so the picker shows it in the row above the places.
        AdvertQueue.addAdvert(smallAdvert());
        Phone.fire();
        LocationPickerScreen picker = Phone.waitFor(LocationPickerScreen.class);
        // Moves up to row 1, Helsinki, wherever the selection starts.
        while (picker.list.getSelectedIndex() > 1) {
            Phone.press(Phone.key(Canvas.UP));
        }
        Phone.press('8');
        int jumped = picker.list.getSelectedIndex();
        // Goes down past the last place, onto the advert row. With 5 rows and Tampere at row 2,
        // that takes three presses: 2, 3, 4, then 0.
        Phone.down(picker.getRowCount() - jumped);
        int header = picker.list.getSelectedIndex();
        Phone.press('8');
        int jumpedFromHeader = picker.list.getSelectedIndex();
        Phone.pick(2, true);
        assertEquals("Tampere", place());
        assertEquals(1, favourites().size());
        assertEquals("Tampere", ((Place) favourites().elementAt(0)).getName());
        assertEquals("key 8 jumps to Tampere", 2, jumped);
        assertEquals("down from the last place", 0, header);
        assertEquals("key 8 on the advert row jumps to Tampere", 2, jumpedFromHeader);
    }

    /** "My position" takes the phone's GPS position and shows its forecast. */
    @Test
    public void step07_gpsPosition() {
        System.setProperty("standin.position", "65.0121,25.4651");
        int mark = Phone.mark();
        Phone.option('1');
        Phone.menu(49);
        Phone.waitFor(MainScreen.class);
        Place here = AppContext.getSession().getCurrentLocation();
        assertEquals(65.0121, here.getLatitude(), 1e-6);
        assertEquals(25.4651, here.getLongitude(), 1e-6);
        assertEquals(1, SettingsStore.getSetting((byte) 4));
        assertTrue(Phone.output(mark), Phone.output(mark).contains("cmd 3 forecast"));
        assertTrue(Phone.output(mark).contains("(65.0121,25.4651)"));
    }

    /** "My places" opens the kept favourite with the left soft menu's "Open" (key 1). */
    @Test
    public void step08_openFavourite() {
        Phone.option('1');
        Phone.menu(47);
        ItemListScreen places = Phone.waitFor(ItemListScreen.class);
        assertEquals(1, places.getItemCount());
        int mark = Phone.mark();
        // Left soft menu, then key 1, which is "Open".
        Phone.press(Phone.LEFT_SOFT, '1');
        Phone.waitFor(MainScreen.class);
        assertEquals("Tampere", place());
        assertTrue(Phone.output(mark), Phone.output(mark).contains("location=Tampere"));
    }

    /** "Delete" (key 2) asks first; "Yes" removes the favourite. */
    @Test
    public void step09_deleteFavourite() {
        Phone.option('1');
        Phone.menu(47);
        final ItemListScreen places = Phone.waitFor(ItemListScreen.class);
        Phone.press(Phone.LEFT_SOFT, '2');
        // The favourite is still kept while the question shows.
        assertTrue("asks first", ItemListScreen.getPopup(places).isSelected());
        assertEquals(1, favourites().size());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, places.getItemCount());
        assertEquals(0, favourites().size());
        // Back from the empty list to the location menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenu.class);
    }

    /** Coordinates and a name typed into the form give that place's forecast. */
    @Test
    public void step10_coordinates() {
        Phone.option('1');
        Phone.menu(51);
        LocationEntryForm form = Phone.waitFor(LocationEntryForm.class);
        int mark = Phone.mark();
        // '*' types the decimal point: "60*47" gives 60.47.
        Phone.press('6', '0', '*', '4', '7');
        Phone.down(1);
        Phone.press('2', '6', '*', '9', '5');
        Phone.down(1);
        for (char c : "55666855".toCharArray()) {  // k o t k ...
            Phone.press(c);
        }
        Phone.press('2'); // ... a: "kotka"
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("asks to keep the place", LocationEntryForm.getMenuBar(form).isSelected());
        // No, so the place is not kept as a favourite.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainScreen.class);
        Place here = AppContext.getSession().getCurrentLocation();
        assertEquals("kotka", here.getName());
        assertEquals(60.47, here.getLatitude(), 1e-9);
        assertEquals(26.95, here.getLongitude(), 1e-9);
        assertTrue(Phone.output(mark), Phone.output(mark).contains("location=kotka(60.47,26.95)"));
    }
}
