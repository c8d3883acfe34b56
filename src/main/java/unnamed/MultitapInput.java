/*
 * Turns keypad presses into edits of a text buffer that is passed in and returned as a new string.
 * loadTables fills four static character tables from property strings 1–12, 13–24, 25–36 and
 * 37–48, one row per key, and must run before digit keys are handled. handleKey sends each press
 * down one path: direct characters when FlagSet flag 8 is set, deletion, or multi-tap, where
 * repeated presses of one key within a second replace the last character with the next one in that
 * key's row. handleKey, resetPending and the timer task share lastKey, repeatIndex and timer under
 * the instance lock.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Multi-tap keypad text input.
 * 
 * A pending key times out after one second.
 */
public class MultitapInput {

    public int lastKey = -1;
    public int repeatIndex;
    public Timer timer;
    private boolean modeLocked = false;
    private static final char[][][] keyTable = new char[4][][];
    private int mode = 0;

    public static void loadTables(String internalPropertiesFilename) {
        StringTable properties = null;
        char[][] lowerKeys = new char[12][];
        char[][] upperKeys = new char[12][];
        char[][] numericKeys = new char[12][];
        char[][] mixedKeys = new char[12][];
        try {
            // An IOException from StringTable.load is rethrown as a RuntimeException naming the
            // file.
            properties = StringTable.load((classCache == null ? (classCache = MultitapInput.class) : classCache ).getResourceAsStream(internalPropertiesFilename));
        } catch (IOException e) {
            throw new RuntimeException("Multitap properties file is not present " + internalPropertiesFilename);
        }
        for (int i = 1; i < 13; i++) {
            lowerKeys[i - 1] = properties.getString(i).toCharArray();
        }
        for (int i = 13; i < 25; i++) {
            upperKeys[i - 13] = properties.getString(i).toCharArray();
        }
        for (int i = 25; i < 37; i++) {
            numericKeys[i - 25] = properties.getString(i).toCharArray();
        }
        for (int i = 37; i < 49; i++) {
            mixedKeys[i - 37] = properties.getString(i).toCharArray();
        }

        keyTable[0] = lowerKeys;
        keyTable[1] = upperKeys;
        keyTable[2] = numericKeys;
        keyTable[3] = mixedKeys;
    }

    /**
     * Starts in table 3, which cycleMode leaves and never returns to.
     */
    public MultitapInput() {
        mode = 3;
        modeLocked = false;
    }

    public void setLockedMode(int mode) {
        this.mode = mode;
        this.modeLocked = true;
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.modeLocked = false;
    }

    /**
     * Steps 0, 1, 2 and back to 0; from 3 the next step also gives 0. A mode set through
     * setLockedMode is kept.
     */
    public void cycleMode() {
        if (modeLocked) {
            return;
        }
        mode = mode + 1;
        if (mode >= 3) {
            mode = 0;
        }
    }

    public int getMode() {
        return mode;
    }

    public synchronized String handleKey(int keyCode, int selectionCode, String buffer) {

        // Selection code 101 only switches tables and leaves the text untouched.
        if (selectionCode == 101) {
            cycleMode();
            return buffer;
        }
        if (FlagSet.isFlagSet(8)) {
            return appendChar(keyCode, selectionCode, buffer);
        }
        // left, backspace or delete
        boolean isDeleteKey = (selectionCode == Canvas.LEFT) ||
                (keyCode == 8) ||
                (keyCode == 127) || (keyCode == 2);
        if (isDeleteKey) {
            return deleteChar(buffer, keyCode);
        } else {
            // k is the key's row in the table: digits 0–9, star 10, pound 11, or -1 for any other
            // key.
            final int k = keyToDigit(keyCode);
            final int length = buffer.length();
            if (k == -1) {
                return handleControl(buffer, selectionCode, keyCode, length);
            }
            return appendKey(keyCode, selectionCode, (char) 0, buffer, length, k);
        }
    }

    /**
     * The key code itself is the character. Delete codes remove one character, the listed control
     * codes are ignored, and in table 2 only digits, '.' and '-' are accepted.
     */
    private String appendChar(int keyCode, int selectionCode, String buffer) {
        if ((selectionCode == Canvas.LEFT) ||
                (keyCode == 8) ||
                (keyCode == 127) ||
                (keyCode == -8)) {
            return deleteChar(buffer, keyCode);
        } else if (keyCode != 10 &&
                keyCode != 13 &&
                keyCode != 63562 &&
                keyCode != -50) {
            char c = (char) keyCode;
            if (mode == 2 && !isNumberChar(c)) {
                resetPending();
                return buffer;
            }
            return buffer + c;
        }
        return buffer;
    }

    private String handleControl(String buffer, int selectionCode, int keyCode,
            int length) {
        if (selectionCode != Canvas.LEFT &&
                (selectionCode == Canvas.RIGHT ||
                selectionCode == Canvas.UP ||
                selectionCode == Canvas.DOWN ||
                selectionCode == Canvas.FIRE)) {
            // RIGHT ends the pending multi-tap cycle, so the next press of the same key appends a
            // new character instead of replacing the last one.
            if (selectionCode == Canvas.RIGHT) {
                this.lastKey = -1;
                this.repeatIndex = 0;
            }
            return buffer;
        } else {
            return deleteChar(buffer, keyCode);
        }
    }

    /**
     * The getGameAction call screens the key code: one the canvas rejects with
     * IllegalArgumentException leaves the buffer unchanged. An empty buffer is returned as is.
     */
    private String deleteChar(String buffer, final int keyCode) {
        try {
            GameCanvas.getInstance().getGameAction(keyCode);
        } catch (IllegalArgumentException cantHappen) {
            return buffer;
        }
        if (buffer.length() > 0) {
            resetPending();
            return buffer.substring(0, buffer.length() - 1);
        } else {
            return buffer;
        }

    }

    /**
     * A non-zero c is appended directly; handleKey always passes 0, so the table decides. Example
     * with a row "abc": the first press appends 'a' at index 0, a second press of the same key
     * within a second drops that 'a' and appends 'b', and a fourth wraps back to 'a'. A different
     * key resets the index to 0 and appends.
     */
    private String appendKey(int keyCode, int gameAction, char c, String text, int length, int k) {
        String prefix = text;
        char chx;
        if (c != 0) {
            chx = c;
        } else {
            if (k == this.lastKey) {
                prefix = text.substring(0, length - 1);
                repeatIndex = repeatIndex + 1;
                if (repeatIndex == keyTable[mode][k].length) {
                    repeatIndex = 0;
                }
            } else {
                repeatIndex = 0;
            }
            if (keyTable[mode][k] == null || keyTable[mode][k].length < repeatIndex) {
                resetPending();
                return text;
            }
            chx = keyTable[mode][k][repeatIndex];
        }
        final String s = prefix + chx;
        this.lastKey = k;
        // A row with one character needs no cycle, so the pending state is cleared and the next
        // press of that key appends again.
        if (keyTable[mode][k] != null && keyTable[mode][k].length > 1) {
            startRepeatTimer();
        } else {
            resetPending();
        }
        return s;
    }

    private boolean isNumberChar(char c) {
        if ((c >= '0' && c <= '9') || (c == '.') || (c == '-')) {
            return true;
        }
        return false;
    }

    public synchronized void resetPending() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        lastKey = -1;
        repeatIndex = 0;

    }

    /**
     * Each press cancels the previous Timer and starts a fresh one, so the one-second window
     * counts from the latest press.
     */
    private void startRepeatTimer() {
        if (timer != null) {
            timer.cancel();
        }   
        final Timer t = new Timer();
        timer = t;
        TimerTask task = new TimerTask() {

            // This runs on the timer thread one second after the last press and ends the pending
            // cycle, unless a later press has started another timer.
            public void run() {
                synchronized (MultitapInput.this) {
                    if (timer == t) {
                        timer = null;
                        lastKey = -1;
                        repeatIndex = 0;
                    }
                }
            }
        };
        timer.schedule(task, 1000);
    }

    public static int keyToDigit(int keyCode) {
        if (keyCode == Canvas.KEY_NUM0) {
            return 0;
        } else if (keyCode == Canvas.KEY_NUM1) {
            return 1;
        } else if (keyCode == Canvas.KEY_NUM2) {
            return 2;
        } else if (keyCode == Canvas.KEY_NUM3) {
            return 3;
        } else if (keyCode == Canvas.KEY_NUM4) {
            return 4;
        } else if (keyCode == Canvas.KEY_NUM5) {
            return 5;
        } else if (keyCode == Canvas.KEY_NUM6) {
            return 6;
        } else if (keyCode == Canvas.KEY_NUM7) {
            return 7;
        } else if (keyCode == Canvas.KEY_NUM8) {
            return 8;
        } else if (keyCode == Canvas.KEY_NUM9) {
            return 9;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 10;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 11;
        } else {
            return -1;
        }
    }

    /**
     * Returns the table built from property strings 13–24.
     */
    public static char[][] getTable() {
        return keyTable[1];
    }

    /**
     * Set by loadTables to this class, whose getResourceAsStream locates the properties file.
     */
    public static Class classCache;
}
