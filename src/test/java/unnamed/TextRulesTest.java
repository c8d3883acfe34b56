/*
 * Checks text resources and text layout. StringTable parsing is tried on an inline text. A scan of
 * the main sources collects the message and image numbers that the code passes as literals, and
 * each language's resource files are loaded and checked against them. CountryTable is loaded from
 * a file served by a custom class loader, and TextWrapper, TextUtil and three widgets are checked
 * on one font. CountryTable's static fields are saved before the class's tests and restored after
 * them, and each test that changes SettingsStore's settings array puts it back in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text rules: the properties format, the resource files every language
 * ships against the numbers the code reads, the country list format and the text wrapper.
 */
public class TextRulesTest extends RulesTest {

    /**
     * Static fields of CountryTable whose values the tests replace through CountryTable.load; kept
     * holds their earlier values in the same order.
     */
    private static final String[] COUNTRIES = {"instance", "names", "values"};
    private static final Object[] kept = new Object[COUNTRIES.length];

    @BeforeClass
    public static void keepCountries() {
        for (int i = 0; i < COUNTRIES.length; i++) {
            kept[i] = get(CountryTable.class, COUNTRIES[i]);
        }
    }

    @AfterClass
    public static void putCountriesBack() {
        for (int i = 0; i < COUNTRIES.length; i++) {
            swap(CountryTable.class, COUNTRIES[i], kept[i]);
        }
    }

    @Test
    public void propertiesTextParsesByItsRules() throws IOException {
        // The text holds a commented entry, CRLF endings, a blank line, a line with no equals
        // sign, number 5 twice, and Greek letters in UTF-8.
        String text = "# 3=a comment holds no entry\r\n"
                + "1=  Hello  \r\n"
                + "\r\n"
                + "2=Line\\nbreak\n"
                + "a line without an equals sign\n"
                + "5=first\n"
                + "5=second\n"
                + "6=Ελληνικά";
        StringTable t = StringTable.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        // The size is the highest number present. Values are trimmed and the two characters
        // backslash and n become a newline. Number 3 is absent because it appears only in a
        // comment, and the later 5 wins.
        assertEquals(6, t.getSize());
        assertEquals("Hello", t.getString(1));
        assertEquals("Line\nbreak", t.getString(2));
        assertNull(t.getString(3));
        assertEquals("second", t.getString(5));
        assertEquals("Ελληνικά", t.getString(6));
        // The range is inclusive: numbers 2 to 4 give three slots, with gaps as null.
        assertArrayEquals(new String[] {"Line\nbreak", null, null}, t.getStrings(2, 4));
        try {
            // Past the size the table throws instead of returning null, which is why
            // RulesTest.entry checks the size first.
            t.getString(7);
            fail("a number past the last one");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    /** Numbers in calls like m(12), m(30, 39) and weekday offsets m(90 + day - 1). */
    static Set<Integer> numbersReadByTheCode(String method) throws IOException {
        // Matches only a literal alone in the parentheses, so m(90 + day - 1) is left to the
        // weekday pattern.
        Pattern one = Pattern.compile(method + "\\s*\\(\\s*(\\d+)\\s*\\)");
        // The plural form, for example getMessages(30, 39), stands for every number from 30 to 39.
        Pattern range = Pattern.compile(method + "s\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
        // A base number plus any expression minus 1, for example m(90 + day - 1), stands for the
        // seven numbers 90 to 96.
        Pattern weekday = Pattern.compile(method + "\\s*\\(\\s*(\\d+)\\s*\\+[^;]*?-\\s*1\\s*\\)");
        Set<Integer> used = new TreeSet<Integer>();
        List<Path> sources = new ArrayList<Path>();
        // The path is relative, so the test must run with the project root as the working
        // directory.
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            walk.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
        }
        for (Path p : sources) {
            String code = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            for (Matcher m = one.matcher(code); m.find();) {
                used.add(Integer.valueOf(m.group(1)));
            }
            for (Matcher m = range.matcher(code); m.find();) {
                // Inclusive: 30 and 39 add ten numbers.
                for (int n = Integer.parseInt(m.group(1)); n <= Integer.parseInt(m.group(2)); n++) {
                    used.add(n);
                }
            }
            for (Matcher m = weekday.matcher(code); m.find();) {
                for (int n = 0; n < 7; n++) {
                    used.add(Integer.parseInt(m.group(1)) + n);
                }
            }
        }
        return used;
    }

    static byte[] bytes(String path) throws IOException {
        InputStream in = TextRulesTest.class.getResourceAsStream(path);
        assertNotNull("missing resource " + path, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void everyLanguageShipsEveryTextTheCodeReads() throws IOException {
        Set<Integer> messages = numbersReadByTheCode("getMessage");
        // Guards against a scan that found nothing, such as one from the wrong directory, which
        // would let every language pass.
        assertTrue("the scan found the message calls", messages.size() > 100);
        // Swaps in a new six-byte settings array, so setLanguageIndex below changes only that
        // array; the earlier array is put back in finally.
        Object settings = swap(SettingsStore.class, "settings", new byte[6]);
        try {
            for (int i = 0; i < LANGUAGES.length; i++) {
                String dir = "/resources/" + LANGUAGES[i] + "/";
                StringTable m = table(dir + "messages.properties");
                for (int n : messages) {
                    // entry gives null for both gaps and numbers past the end, so either failure
                    // names the file and the number.
                    assertNotNull(dir + "messages.properties " + n, entry(m, n));
                }
                assertEquals("°C and °F are built from message 179", '°', m.getString(179).charAt(0));
                StringTable help = table(dir + "help.properties");
                // Help entries 1 to 5 must all exist in each language.
                for (int n = 1; n <= 5; n++) {
                    assertNotNull(dir + "help.properties " + n, entry(help, n));
                }
                String terms = new String(bytes(dir + "installation.txt"), StandardCharsets.UTF_8);
                // (?s) lets the dot match newlines, so any carriage return or tab anywhere in the
                // file fails the check.
                assertFalse(dir + "installation.txt: LF only, no tabs", terms.matches("(?s).*[\r\t].*"));
                // The language index chooses whose countries file CountryTable.load reads.
                SettingsStore.setLanguageIndex(i);
                CountryTable.load();
                assertTrue(dir + "countries.txt", CountryTable.getInstance().size() > 0);
            }
        } finally {
            swap(SettingsStore.class, "settings", settings);
        }
        StringTable names = table("/resources/languages.properties");
        // One language name per code, numbered from 1.
        for (int n = 1; n <= LANGUAGES.length; n++) {
            assertNotNull("languages.properties " + n, entry(names, n));
        }
        StringTable images = table("/resources/images.properties");
        Set<Integer> used = numbersReadByTheCode("getImage");
        used.addAll(numbersReadByTheCode("getSprite"));
        // numbersReadByTheCode returns a TreeSet, so last() is the highest image or sprite number.
        // If the scan found none, last() throws.
        assertTrue(images.getSize() >= ((TreeSet<Integer>) used).last());
        for (int n = 1; n <= images.getSize(); n++) {
            // Every image path in the table must resolve as a resource.
            assertNotNull("images.properties " + n, TextRulesTest.class.getResourceAsStream(images.getString(n)));
        }
    }

    /** Anchor class defined by a loader that serves one countries file. */
    static final class Anchor {
    }

    @Test
    public void countryLinesSplitAtTheFirstCommaAndSkipEmptyParts() throws Exception {
        // Expected: FI, GB and SE are kept. The line with no id and the line with no name are
        // skipped, and only the first comma splits, so GB's name keeps its second comma.
        final byte[] file = "FI,Finland\nGB,United Kingdom, The\n,No id\nXX,\nSE,Sweden"
                .getBytes(StandardCharsets.UTF_8);
        // Its parent is the test's loader, so classes resolve as usual. Only getResourceAsStream
        // is changed, and it serves the file for the English path and nothing else.
        class Serving extends ClassLoader {
            Serving() {
                super(TextRulesTest.class.getClassLoader());
            }

            public InputStream getResourceAsStream(String name) {
                // The name has no leading slash, because Class.getResourceAsStream passes an
                // absolute name to the loader without it.
                return name.equals("resources/en/countries.txt") ? new ByteArrayInputStream(file) : null;
            }

            Class<?> anchor() throws IOException {
                // Defines a second Anchor from its compiled bytes in this loader. The name is
                // taken from the bytes, and resource lookups through that class reach Serving.
                byte[] b = bytes("TextRulesTest$Anchor.class");
                return defineClass(null, b, 0, b.length);
            }
        }
        Object settings = swap(SettingsStore.class, "settings", new byte[6]);
        Object loader = swap(CountryTable.class, "loaderClass", new Serving().anchor());
        try {
            // Index 0 must select the language whose path Serving answers; any other path gets
            // null.
            SettingsStore.setLanguageIndex(0);
            CountryTable.load();
            CountryTable t = CountryTable.getInstance();
            assertEquals(3, t.size());
            assertEquals("GB", t.getName(1));
            assertEquals("United Kingdom, The", t.getEntry(1).getName());
            assertEquals("SE", t.getName(2));
            assertEquals("Sweden", t.getEntry(2).getName());
        } finally {
            swap(CountryTable.class, "loaderClass", loader);
            swap(SettingsStore.class, "settings", settings);
        }
    }

    static List<String> lines(LabelList l) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < l.labels.size(); i++) {
            out.add((String) l.labels.elementAt(i));
        }
        return out;
    }

    @Test(timeout = 20000)
    public void wrappedLinesFitTheWidthKeepEveryWordAndBreakAtNewlines() {
        RfbFont font = new RfbFont("OnlyFont", false);
        // The width of "forecast cloudy" keeps lines short and is narrower than the last word, so
        // that word must be split.
        int width = font.stringWidth("forecast cloudy");
        String text = "Tomorrow the forecast is cloudy with some rain in the afternoon\n"
                + "Winds from the northwest\n\nSupercalifragilisticexpialidocious";
        LabelList wrapped = TextWrapper.wrapString(text, font, width);
        List<String> lines = lines(wrapped);
        StringBuilder words = new StringBuilder();
        for (String line : lines) {
            assertTrue("'" + line + "' fits", font.stringWidth(line) <= width);
            if (line.endsWith("-")) {
                // For a hyphenated line, scores at that line's index holds the width kept for it,
                // and that width must fit too.
                assertTrue("the width kept for '" + line + "' fits",
                        ((Integer) wrapped.scores.elementAt(lines.indexOf(line))).intValue() <= width);
            }
            assertFalse(line.startsWith(" ") || line.endsWith(" "));
            // A hyphenated line joins the next with no space; any other line is followed by a
            // space.
            words.append(line.endsWith("-") ? line.substring(0, line.length() - 1) : line + " ");
        }
        // Newlines count as spaces and runs of spaces collapse, so this fails if any word is lost,
        // doubled or reordered.
        assertEquals(text.replace("\n", " ").replaceAll(" +", " ").trim(), words.toString().replaceAll(" +", " ").trim());
        int breaks = 0;
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i - 1).endsWith("afternoon")) {
                assertTrue("the paragraph starts a line: " + lines, lines.get(i).startsWith("Winds"));
                breaks++;
            }
            if (lines.get(i - 1).endsWith("northwest")) {
                assertEquals("a blank line stays: " + lines, "", lines.get(i));
                breaks++;
            }
        }
        // Both breaks must occur: a line starting "Winds" right after "afternoon", and an empty
        // line right after "northwest".
        assertEquals(2, breaks);
        // The split word ends with its last part on the final line, so the line before that ends
        // in a hyphen.
        assertTrue("a word wider than a line is split", lines.get(lines.size() - 2).endsWith("-"));
        // The trailing CRLF adds no empty last line: exactly two lines come back.
        assertEquals("tabs and carriage returns are spaces", Arrays.asList("Winds from", "the northwest"),
                lines(TextWrapper.wrapString("Winds\tfrom\r\nthe northwest\r\n", font, width)));
        try {
            TextWrapper.wrapString("x", font, 0);
            fail("zero width");
        } catch (IllegalArgumentException expected) {
        }
    }

    static String joined(LabelList l) {
        StringBuilder text = new StringBuilder();
        for (String line : lines(l)) {
            text.append(line.endsWith("-") ? line.substring(0, line.length() - 1) : line + " ");
        }
        return text.toString().trim();
    }

    @Test
    public void listTextSplitsALongWordOnceAndKeepsEveryCharacter() {
        RfbFont font = new RfbFont("OnlyFont", false);
        // Two thirds of the word's width. For example, a 90-pixel word gives 60, so
        // "Thunderstorms" cannot fit whole on a line.
        int width = font.stringWidth("Thunderstorms") * 2 / 3;
        for (String text : new String[] {"Thunderstorms in the north", "Rain\nThunderstorms"}) {
            LabelList wrapped = TextUtil.wrapText(text, font, null, width, 10);
            // The second text checks that a newline rejoins as a space.
            assertEquals(lines(wrapped).toString(), text.replace('\n', ' '), joined(wrapped));
            for (String line : lines(wrapped)) {
                assertTrue("'" + line + "' fits", font.stringWidth(line) <= width);
            }
        }
    }

    @Test
    public void boxesLayOutOddWidthsNewTextAndNarrowLabels() throws Exception {
        RfbFont font = new RfbFont("OnlyFont", false);
        Image icon = Image.createImage(20, 20);
        ConfirmDialog dialog = new ConfirmDialog("No connection", "OK", icon, font, font);
        Field screenWidth = ConfirmDialog.class.getDeclaredField("screenWidth");
        screenWidth.setAccessible(true);
        // An odd width, set directly, to check that createPattern keeps it rather than rounding
        // it.
        screenWidth.setInt(dialog, 175);
        Method pattern = ConfirmDialog.class.getDeclaredMethod("createPattern");
        pattern.setAccessible(true);
        assertEquals("an odd screen width", 175, ((Image) pattern.invoke(dialog)).getWidth());

        ScrollableTextBox box = new ScrollableTextBox("Rain", font, 2, new ScrollBar());
        // 100 pixels wide and three lines high, which is too small for the text below.
        box.setBounds(0, 0, 100, 3 * font.getHeight());
        String text = "Tomorrow the forecast is cloudy with some rain in the afternoon";
        box.setText(text);
        // setText must wrap the new text again; the wrapped lines must join back to it exactly.
        assertEquals("the new text is laid out", text, joined((LabelList) Phone.field(box, "wrappedLines")));
        assertTrue(box.scrollRange > box.getHeight());

        ImageLabel label = new ImageLabel(icon, "Helsinki", font);
        // Room for the icon and ".." only, so no letter of "Helsinki" fits and the text becomes
        // "..".
        label.setBounds(0, 0, icon.getWidth() + font.stringWidth(".."), 0);
        assertEquals("..", Phone.field(label, "text"));
    }
}
