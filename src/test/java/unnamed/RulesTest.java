package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Base of the rule tests that need the device: MicroEmulator's default device without a window
 * (fonts, the canvas, key codes, record stores in memory), set up as MicroEmulator's Headless main
 * does unless a device is already up. Also reaches the app's static state, which the rule tests
 * set and put back.
 */
public abstract class RulesTest {

    /** The language codes the user can pick, in the order of SettingsStore. */
    static final String[] LANGUAGES = (String[]) get(SettingsStore.class, "languageCodes");

    @BeforeClass
    public static void device() {
        if (MIDletBridge.getMicroEmulator() != null && DeviceFactory.getDevice() != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        new Common(new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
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

            public InputStream getResourceAsStream(String name) {
                return RulesTest.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        }).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    static Object get(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(owner.getName() + "." + name, e);
        }
    }

    /** Sets a static field and returns its value before. */
    static Object swap(Class<?> owner, String name, Object value) {
        Object old = get(owner, name);
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(owner.getName() + "." + name, e);
        }
        return old;
    }

    /** The shipped resource as a StringTable, failing when it is missing. */
    static StringTable table(String path) throws IOException {
        InputStream in = RulesTest.class.getResourceAsStream(path);
        if (in == null) {
            throw new AssertionError("missing resource " + path);
        }
        return StringTable.load2(in);
    }

    /** Number n of the table, null for a gap or a number past its end. */
    static String entry(StringTable t, int n) {
        return n <= t.getSize() ? t.getString2(n) : null;
    }
}
