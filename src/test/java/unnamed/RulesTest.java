package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;

/**
 * Base of the rule tests that need the device: MicroEmulator's default device without a window
 * (fonts, the canvas, key codes, record stores in memory), as the job tests' Phone sets it up. Also
 * reaches the app's static state, which the rule tests set and put back.
 */
public abstract class RulesTest {

    /** The language codes the user can pick, in the order of SettingsStore. */
    static final String[] LANGUAGES = (String[]) get(SettingsStore.class, "languageCodes");

    @BeforeClass
    public static void device() {
        // The same emulator Phone uses, created only once per JVM.
        Phone.emulator();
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
        // The old value is read first and returned, so the caller can put it back.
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
        return StringTable.load(in);
    }

    /** Number n of the table, null for a gap or a number past its end. */
    static String entry(StringTable t, int n) {
        // Numbers run up to getSize inclusive: for a size of 10, number 10 is read and 11 yields
        // null.
        return n <= t.getSize() ? t.getString(n) : null;
    }
}
