/*
 * The three layout arrays are copied before any test and written back in place after all of them,
 * because the language test loads every language's tables into them; before each test the English
 * multi-tap tables are loaded and a new MultitapInput made, and any pending character is ended
 * after it. press feeds keys with game action 0 and returns the text the input builds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key input rules: multi-tap cycling and modes, the
 * numeric lock, backspace, the keypad digits, the soft keys, and the keypad layouts of every
 * language.
 */
public class InputRulesTest extends RulesTest {

    /**
     * Index k is the digit the key maps to for 0 to 9, with 10 for star and 11 for pound, matching
     * keyToDigit.
     */
    private static final int[] KEYS = {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
            Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
            Canvas.KEY_STAR, Canvas.KEY_POUND};
    private static final String MULTITAP = "/resources/en/multitap.properties";
    private static final Object[][] LAYOUTS = {{MultitapInput.class, "keyTable"}, {KeyboardScreen.class, "keyLabels"},
            {KeyboardScreen.class, "layoutLabels"}};
    private static final Object[][] kept = new Object[LAYOUTS.length][];
    private MultitapInput input;

    @BeforeClass
    public static void keepLayouts() {
        for (int i = 0; i < LAYOUTS.length; i++) {
            kept[i] = ((Object[]) get((Class<?>) LAYOUTS[i][0], (String) LAYOUTS[i][1])).clone();
        }
    }

    @AfterClass
    public static void putLayoutsBack() {
        for (int i = 0; i < LAYOUTS.length; i++) {
            // Copying into the existing arrays rather than swapping the fields restores the
            // contents that other references to those arrays also see.
            System.arraycopy(kept[i], 0, get((Class<?>) LAYOUTS[i][0], (String) LAYOUTS[i][1]), 0, kept[i].length);
        }
    }

    @Before
    public void englishTables() {
        MultitapInput.loadTables(MULTITAP);
        input = new MultitapInput();
    }

    @After
    public void stopTimer() {
        input.resetPending();
    }

    /** The characters key k cycles through in a mode, as the multitap file lists them. */
    private static String keyChars(int mode, int k) throws IOException {
        // The file lists 12 keys per mode, numbered from 1: mode 1, key 4 is entry 1 * 12 + 4 + 1
        // = 17.
        return table(MULTITAP).getString(mode * 12 + k + 1);
    }

    private String press(String text, int... keys) {
        for (int key : keys) {
            text = input.handleKey(key, 0, text);
        }
        return text;
    }

    @Test
    public void repeatedPressesCycleTheKeysCharactersAndModesCycle() throws Exception {
        // A new input starts in mode 3, and action 101 switches mode without touching the text, so
        // the first key press after it uses mode 0's characters.
        assertEquals("a new input", 3, input.getMode());
        assertEquals("t", input.handleKey(0, 101, "t"));
        assertEquals("mode 3 cycles on to 0", "t" + keyChars(0, 2).charAt(0), press("t", KEYS[2]));
        input.resetPending();
        input.setMode(0);
        String abc = keyChars(0, 2);
        assertTrue(abc.length() > 2);
        String text = "x";
        // The loop presses one more time than the key has characters, so the last press wraps back
        // to the first.
        for (int i = 0; i <= abc.length(); i++) {
            text = press(text, KEYS[2]);
            assertEquals("press " + (i + 1), "x" + abc.charAt(i % abc.length()), text);
        }
        text = press(text, KEYS[3]);
        assertEquals("another key starts a new character", "x" + abc.charAt(0) + keyChars(0, 3).charAt(0), text);
        input.resetPending();
        text = press(text, KEYS[3]);
        assertEquals(keyChars(0, 3).charAt(0), text.charAt(3));
        // Waiting 1300 ms lets the pending key expire, so the same key appends a fifth character
        // instead of replacing the fourth.
        Thread.sleep(1300);
        assertEquals("the pending key ends after a second", 5, press(text, KEYS[3]).length());

        input.setMode(1);
        assertEquals("" + keyChars(1, 4).charAt(0), press("", KEYS[4]));
        // From mode 1, action 101 steps to 2, then 0, then 1; mode 3 does not come up again in
        // these steps.
        for (int mode : new int[] {2, 0, 1}) {
            assertEquals("101 switches the mode, not the text", "t", input.handleKey(0, 101, "t"));
            assertEquals(mode, input.getMode());
        }
    }

    @Test
    public void numericLockTypesDigitsAndBackspaceDeletes() throws Exception {
        // Locked to mode 2, action 101 leaves the mode, and keys 5 5 1 * 0 # give 551.0-; codes 8
        // and 127 and the LEFT action each remove the last character.
        input.setLockedMode(2);
        assertEquals("", input.handleKey(0, 101, ""));
        assertEquals("the lock keeps mode 2", 2, input.getMode());
        String text = press("", KEYS[5], KEYS[5], KEYS[1], KEYS[10], KEYS[0], KEYS[11]);
        assertEquals("one character per press: digits, * for the point, # for the sign", "551.0-", text);
        assertEquals("551.0", input.handleKey(8, 0, text));
        assertEquals("551.0", input.handleKey(127, 0, text));
        assertEquals("551.0", input.handleKey(-3, Canvas.LEFT, text));
        assertEquals("", input.handleKey(8, 0, ""));
        assertEquals("arrows leave the text", text, input.handleKey(-1, Canvas.UP, text));

        // Keyboards that send characters (quirk 8): the numeric lock lets through 0-9 . - only.
        boolean[] flags = ((boolean[]) get(FlagSet.class, "flags")).clone();
        // With flag 8 on, typed characters pass straight through for minus, 1, point and 5, a
        // letter is dropped and code 8 still deletes.
        try {
            FlagSet.parseFlags("8,");
            assertEquals("-1.5", input.handleKey('5', 0, input.handleKey('.', 0, input.handleKey('1', 0, "-"))));
            assertEquals("-1", input.handleKey('a', 0, "-1"));
            assertEquals("-", input.handleKey(8, 0, "-1"));
        } finally {
            swap(FlagSet.class, "flags", flags);
        }
    }

    @Test
    public void fieldsShowTheLastCharacterOfTextWiderThanThem() {
        // The name is not Bit, so the font uses the small platform face; each field gets half the
        // text's width and must show a non-empty tail of the text.
        RfbFont font = new RfbFont("OnlyFont", false);
        String text = "Helsinki Tampere Turku Oulu";
        ScrollingTextField search = new ScrollingTextField(font, "", 10, 10);
        search.setBounds(0, 0, font.stringWidth(text) / 2, 0);
        search.text = text;
        search.refreshDisplay();
        assertTrue(search.displayText, search.displayText.length() > 0 && text.endsWith(search.displayText));
        TextField name = new TextField(font, "Name", text, 6, 6);
        name.setBounds(0, 0, font.stringWidth(text) / 2, 0);
        String shown = (String) Phone.field(name, "visibleText");
        assertTrue(shown, shown.length() > 0 && text.endsWith(shown));
    }

    @Test
    public void keypadKeysMapToDigitsAndSoftKeysToTheirActions() {
        for (int k = 0; k < KEYS.length; k++) {
            assertEquals(k, MultitapInput.keyToDigit(KEYS[k]));
        }
        // Codes outside the keypad, a negative one or a letter, give -1.
        assertEquals(-1, MultitapInput.keyToDigit(-1));
        assertEquals(-1, MultitapInput.keyToDigit('a'));

        Canvas canvas = GameCanvas.getInstance();
        assertEquals(2001, KeyMapper.mapKey(-6, canvas));
        assertEquals(2002, KeyMapper.mapKey(-7, canvas));
        assertEquals(Canvas.LEFT, KeyMapper.mapKey(canvas.getKeyCode(Canvas.LEFT), canvas));
        assertEquals(Canvas.FIRE, KeyMapper.getGameAction(canvas.getKeyCode(Canvas.FIRE)));
        // This canvas answers FIRE for every key except -99, where it throws; mapKey turns the
        // throw into 0 and returns 0 for NUM5 before asking the canvas.
        Canvas firing = new Canvas() {
            protected void paint(Graphics g) {
            }

            public int getGameAction(int keyCode) {
                if (keyCode == -99) {
                    throw new IllegalArgumentException();
                }
                return FIRE;
            }
        };
        assertEquals("a key the canvas refuses has no action", 0, KeyMapper.mapKey(-99, firing));
        assertEquals("digits stay digits", 0, KeyMapper.mapKey(Canvas.KEY_NUM5, firing));
    }

    @Test
    public void everyLanguageHasCompleteKeypadLayouts() throws IOException {
        // Every language needs 48 non-empty multi-tap entries, four modes of 12 keys, and osk
        // entries 25 to 36 filling the 12 key captions.
        for (String lang : LANGUAGES) {
            String dir = "/resources/" + lang + "/";
            StringTable multitap = table(dir + "multitap.properties");
            for (int n = 1; n <= 48; n++) {
                String chars = entry(multitap, n);
                assertTrue(dir + "multitap.properties " + n, chars != null && chars.length() > 0);
            }
            MultitapInput.loadTables(dir + "multitap.properties");
            KeyboardScreen.loadLayout(dir + "osk.properties");
            String[] captions = (String[]) get(KeyboardScreen.class, "keyLabels");
            for (int i = 0; i < 12; i++) {
                assertNotNull(dir + "osk.properties " + (25 + i), captions[i]);
            }
        }
    }
}
