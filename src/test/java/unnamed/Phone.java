package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.belrarix.foreca.client.ForecaMidlet;

/**
 * The phone the job tests use: MicroEmulator 2.0.4 without a window (its Headless set-up, with
 * record stores in memory) running the real ForecaMidlet from the test class path, the stand-in
 * forecast server in this JVM, and a user's keys. Standard output is kept, so a test can read what
 * the server, the SMS and PIM stand-ins printed. One emulator per JVM: surefire forks one JVM per
 * test class, so each class starts with empty record stores.
 */
public final class Phone {
    /**
     * Raw key codes handed straight to keyPressed, not game actions. press also takes chars such
     * as '8', whose char value is the MIDP key code of that keypad key.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Twenty seconds, shared by settle, until and within.
     */
    static final long TIMEOUT = 20000;

    /** Everything printed to standard output since the output was first captured. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** URLs the MIDlet handed to the platform (browser, tel:). */
    public static final List<String> platformRequests = new ArrayList<String>();
    /**
     * Created once per JVM by emulator() and reused by every launch, so the record stores in
     * memory last for the whole test class.
     */
    private static Common emulator;

    private Phone() {
    }

    /** Starts the stand-in server with the given advert setting (null: none); returns its URL. */
    public static String server(String advert) throws Exception {
        // Captured before the server starts, so its first lines already land in the captured
        // output.
        captureOutput();
        if (advert == null) {
            System.clearProperty("standin.advert");
        } else {
            System.setProperty("standin.advert", advert);
        }
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        standin.ForecaServer.main(new String[] {String.valueOf(port)});
        return "http://localhost:" + port;
    }

    /** Starts (or starts again) the MIDlet with a JAD pointing at the given server. */
    public static void launch(String server) throws Exception {
        File jad = File.createTempFile("cloudline", ".jad");
        jad.deleteOnExit();
        // The JAD carries the server URL as Foreca-Server. Each launch writes a new file, so a
        // relaunch can point at another server.
        String text = "MIDlet-1: Cloudline Forecast, /resources/foreca_logo.png, " + ForecaMidlet.class.getName()
                + "\nMIDlet-Name: Cloudline Forecast\nMIDlet-Vendor: Belrarix\nMIDlet-Version: 1.0.0"
                + "\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1"
                + "\nForeca-Server: " + server + "\nForeca-App-Id: cloudline\n";
        OutputStream o = new FileOutputStream(jad);
        o.write(text.getBytes("UTF-8"));
        o.close();
        // emulator() runs first so the context and device exist. The system class loader makes the
        // MIDlet's classes the ones this test code sees, so statics such as
        // GameCanvas.getInstance() are shared with the tests.
        emulator().initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--propertiesjad",
                jad.getPath(), ForecaMidlet.class.getName())), null, J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** MicroEmulator's default device with record stores in memory, set up as its Headless main does. */
    static Common emulator() {
        if (emulator == null) {
            // Set before the device set-up below loads any AWT class, since AWT reads this
            // property when it starts.
            System.setProperty("java.awt.headless", "true");
            emulator = new Common(new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                // The device display is built with this context, so the other fields must not
                // depend on it in turn.
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                // Resources come from the test class path, through the MIDlet's own class.
                public java.io.InputStream getResourceAsStream(String name) {
                    return ForecaMidlet.class.getResourceAsStream(name);
                }

                // The URL is only recorded. Under MIDP, returning false tells the MIDlet it need
                // not exit for the request to be served, so the app keeps running.
                public boolean platformRequest(String url) {
                    platformRequests.add(url);
                    return false;
                }
            });
            // Record stores live in memory only, so each JVM starts with none.
            emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        return emulator;
    }

    /**
     * A second Tee would wrap the first and copy every byte into printed twice; synchronized keeps
     * two callers from both wrapping.
     */
    private static synchronized void captureOutput() {
        if (System.out instanceof Tee) {
            return;
        }
        System.setOut(new Tee(System.out));
    }

    /**
     * Every byte goes both to the stream it wraps and to printed. printed is locked per write so
     * that output() and mark() never see half of a write.
     */
    static final class Tee extends PrintStream {
        Tee(final PrintStream to) {
            super(new OutputStream() {
                public void write(int b) {
                    to.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }

                public void write(byte[] b, int off, int len) {
                    to.write(b, off, len);
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                }
            }, true);
        }
    }

    /** The output printed so far; pass a mark to see only what came after it. */
    public static String output(int mark) {
        synchronized (printed) {
            byte[] b = printed.toByteArray();
            // The mark counts bytes, not characters. It must lie between 0 and the current size:
            // with 150 bytes captured, mark 120 yields the last 30 bytes.
            return new String(b, mark, b.length - mark, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static int mark() {
        synchronized (printed) {
            return printed.size();
        }
    }

    // ---- the user's keys ----

    public static int key(int gameAction) {
        return GameCanvas.getInstance().getKeyCode(gameAction);
    }

    /** Presses the keys one after the other, each once the app has settled after the one before. */
    public static void press(int... keys) {
        // Settling before the key lets earlier work finish; settling after it lets the key's own
        // handling finish before the next key.
        for (int k : keys) {
            settle();
            GameCanvas.getInstance().keyPressed(k);
            settle();
        }
    }

    public static void fire() {
        press(key(Canvas.FIRE));
    }

    public static void down(int times) {
        for (int i = 0; i < times; i++) {
            press(key(Canvas.DOWN));
        }
    }

    /** Threads seen running: a new thread that has not yet begun to run counts as busy. */
    private static final Set<Thread> known = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

    /** Threads left waiting by an app that has closed. */
    private static final Set<Thread> abandoned = new HashSet<Thread>();

    /** Waits until no thread runs app code (key handlers, loaders) other than the caller. */
    public static void settle() {
        // Quiet means three polls in a row, 10 ms apart, that find no busy thread; any busy poll
        // starts the count again. The timeout is raised only while a thread is still busy, and the
        // error carries that thread's stack.
        long end = System.currentTimeMillis() + TIMEOUT;
        int quiet = 0;
        while (quiet < 3) {
            Thread busy = busyThread();
            quiet = busy == null ? quiet + 1 : 0;
            if (busy != null && System.currentTimeMillis() > end) {
                AssertionError e = new AssertionError("the app is still busy after " + TIMEOUT + " ms in " + busy);
                e.setStackTrace(busy.getStackTrace());
                throw e;
            }
            pause(10);
        }
    }

    /** A thread (not the caller) that is running app code or about to run, or null. */
    private static Thread busyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            // Stacks are matched as text by package prefix.
            String stack = Arrays.toString(e.getValue());
            // Only a thread seen with a stack counts as known. A thread with an empty stack has
            // not begun to run yet, so it stays unknown and, if non-daemon and alive, counts as
            // busy.
            if (e.getValue().length > 0) {
                known.add(t);
            }
            // Once a thread is added it is never removed, so it is ignored for the rest of the
            // JVM.
            if (ForecaMidlet.instance == null && stack.contains("serviceRepaints")) {
                abandoned.add(t); // a closed app's last repaint, which MicroEmulator never serves
            }
            if (t == Thread.currentThread() || abandoned.contains(t)) {
                continue;
            }
            // The tests' own package is "unnamed." too, which is why the caller is skipped above.
            if (stack.contains("unnamed.") || stack.contains("com.belrarix.")
                    || !known.contains(t) && !t.isDaemon() && t.isAlive()) {
                return t;
            }
        }
        return null;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the user's usual ways through the app ----

    /** A new stand-in server (advert setting or null), the app on it, English chosen, terms accepted. */
    public static MainMenu boot(String advert) throws Exception {
        // The server comes first: it starts capturing the output and yields the URL that the JAD
        // needs.
        launch(server(advert));
        chooseLanguage(0);
        acceptTerms();
        return waitFor(MainMenu.class);
    }

    /** A first run that ends on Helsinki's main screen, found by a search typed on the keypad. */
    public static void bootAtHelsinki() throws Exception {
        boot(null);
        // Multitap "44 33 555" is "hel". Place 1 is the first result, and it is not kept as a
        // favourite.
        searchByKeypad("44 33 555");
        pick(1, false);
    }

    /** On the language list: moves to the language's row and fires. */
    public static void chooseLanguage(int row) {
        waitFor(LanguageListScreen.class);
        down(row);
        fire();
    }

    /** On the terms: scrolls to the end of the text, then the left soft key (OK). */
    public static void acceptTerms() {
        InstallScreen terms = waitFor(InstallScreen.class);
        // At most 200 steps down. OK is pressed even if the end was never reached, and later waits
        // then fail.
        for (int i = 0; i < 200 && !terms.hasSelection(); i++) {
            down(1);
        }
        press(LEFT_SOFT);
    }

    /** Back to the main screen from wherever a test left the app: the right soft key, as needed. */
    public static void home() {
        // At most five Back presses; if the main screen is still not shown, waitFor fails after
        // TIMEOUT.
        for (int i = 0; i < 5 && !(screen() instanceof MainScreen); i++) {
            press(RIGHT_SOFT);
        }
        waitFor(MainScreen.class);
    }

    /** On the location menu: moves to the row labelled with the message, and fires. */
    public static void menu(int message) {
        MainMenu menu = waitFor(MainMenu.class);
        // The row is found by its displayed text, so the message number must match the label
        // exactly.
        List<String> labels = Arrays.asList((String[]) field(menu, "labels"));
        int row = labels.indexOf(Messages.getMessage(message));
        if (row < 0) {
            fail("no row \"" + Messages.getMessage(message) + "\" in the location menu " + labels);
        }
        while (menu.getSelectedIndex() != row) {
            down(1);
        }
        fire();
    }

    /** On the main screen: opens the left soft menu and picks its option with a digit key. */
    public static void option(char digit) {
        waitFor(MainScreen.class);
        // The digit is sent as a char, which is its own key code.
        press(LEFT_SOFT, digit);
    }

    /** Searches by name typing with the keypad (multitap), e.g. "44 33 555" for "hel". */
    public static LocationPickerScreen searchByKeypad(String taps) {
        menu(45);
        waitFor(SearchScreen.class);
        for (char c : taps.toCharArray()) {
            if (c == ' ') {
                press(key(Canvas.RIGHT)); // ends the pending letter, as a phone's right arrow does
            } else {
                press(c);
            }
        }
        press(LEFT_SOFT);
        return waitFor(LocationPickerScreen.class);
    }

    /** On the picker: the n-th place (from 1), then Yes (keep as favourite) or No; the main screen. */
    public static MainScreen pick(int n, boolean favourite) {
        final LocationPickerScreen picker = waitFor(LocationPickerScreen.class);
        // Rows are compared by index, and the n-th place is row n; in the tests, row 0 holds an
        // advert. Stops after 50 presses even if row n is never reached.
        for (int i = 0; i < 50 && picker.list.getSelectedIndex() != n; i++) {
            press(key(picker.list.getSelectedIndex() < n ? Canvas.DOWN : Canvas.UP));
        }
        fire();
        // Yes or No may be pressed only once the favourite question is showing.
        until("the favourite question", () -> picker.saveDialog.isSelected());
        press(favourite ? LEFT_SOFT : RIGHT_SOFT);
        return waitFor(MainScreen.class);
    }

    /** On the main screen: opens the view picker (right soft key), steps to the view, fires. */
    public static MainScreen view(int n) {
        MainScreen main = waitFor(MainScreen.class);
        press(RIGHT_SOFT);
        SpritePicker picker = MainScreen.getMenu(main);
        // At most 12 presses toward view n.
        for (int i = 0; i < 12 && picker.getSelected() != n; i++) {
            press(key(picker.getSelected() < n ? Canvas.RIGHT : Canvas.LEFT));
        }
        fire();
        return waitFor(MainScreen.class);
    }

    /** Draws the screen as the phone would, on this thread, so that drawing errors fail the test. */
    public static void paint() {
        settle();
        // An image the size of the canvas. Painting on this thread lets a drawing exception reach
        // the test.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(
                GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
        GameCanvas.getInstance().paint(image.getGraphics());
    }

    /** Taps the centre of a region of the screen (press, then release). */
    public static void tap(TouchRegion r) {
        settle();
        // The centre uses integer division: a region at x 10, width 31 is pressed at x 25.
        GameCanvas.getInstance().pointerPressed(r.getX() + r.getWidth() / 2, r.getY() + r.getHeight() / 2);
        settle();
        GameCanvas.getInstance().pointerReleased(r.getX() + r.getWidth() / 2, r.getY() + r.getHeight() / 2);
        settle();
    }

    /**
     * A record of one of the app's record stores, as the phone keeps it. The store is left open:
     * MicroEmulator keeps one open flag per store, so closing it here would close it for the app.
     */
    public static byte[] record(String store, int id) throws Exception {
        // With createIfNecessary false, MIDP throws when the store does not exist yet.
        return javax.microedition.rms.RecordStore.openRecordStore(store, false).getRecord(id);
    }

    /** A private field of an app object (or a static one of a class): what the user reads on the screen. */
    public static Object field(Object o, String name) {
        // A Class argument means a static field. Superclasses are searched upward, and the first
        // class that declares the name wins.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + o);
    }

    /**
     * Lets the time of a timer's next task come at once, as if the hours had gone by: the task
     * then runs on the timer's own thread. (Needs java.util opened to the tests, see pom.xml.)
     */
    public static void fastForward(java.util.Timer timer) throws Exception {
        // Reaches into java.util.Timer's private queue. rescheduleMin moves only the earliest
        // task's time to now. The timer's thread waits on the queue's monitor, so the change is
        // made under that lock and notify wakes it.
        Object queue = field(timer, "queue");
        java.lang.reflect.Method reschedule = queue.getClass().getDeclaredMethod("rescheduleMin", long.class);
        reschedule.setAccessible(true);
        synchronized (queue) {
            reschedule.invoke(queue, System.currentTimeMillis());
            queue.notify();
        }
    }

    /** Runs a call the phone makes into the app (e.g. pause, resume) and fails if it does not return. */
    public static void within(String what, final Runnable call) {
        // A daemon thread, so a call that never returns does not keep the JVM alive after the test
        // fails.
        final Thread t = new Thread(call, what);
        t.setDaemon(true);
        t.start();
        try {
            t.join(TIMEOUT);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (t.isAlive()) {
            AssertionError e = new AssertionError(what + " does not return (stuck " + TIMEOUT + " ms)");
            e.setStackTrace(t.getStackTrace());
            throw e;
        }
    }

    /** Presses a key without waiting for the app to handle it (e.g. while it is loading). */
    public static void pressNow(int key) {
        // keyPressed runs on the caller's thread, with no settle before or after.
        GameCanvas.getInstance().keyPressed(key);
    }

    // ---- waiting for what the user sees ----

    public static GameScreen screen() {
        return GameCanvas.getInstance().getScreen();
    }

    /** Waits until the canvas shows a screen of the given class, and returns it. */
    public static <T> T waitFor(final Class<T> type) {
        // The screen can appear before its loading ends, so settle follows before it is returned.
        until(type.getSimpleName() + " on screen", () -> type.isInstance(screen()));
        settle();
        return type.cast(screen());
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        try {
            // Polled every 20 ms. fail throws an AssertionError, which is not an Exception, so it
            // passes the catch below unwrapped; only an exception from the condition is wrapped.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("waited " + TIMEOUT + " ms for " + what + "; the screen is " + screen());
                }
                pause(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits until the output after the mark holds the text (a server log line, an SMS...). */
    public static String untilPrinted(final int mark, final String text) {
        until("output \"" + text + "\"", () -> output(mark).contains(text));
        // Read again after the match, so it may hold more than the text waited for.
        return output(mark);
    }
}
