package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore extends RecordStoreHelper {
	/**
	 * A look-up list of the selectable language codes.
	 */
	private static final String[] languageCodes = { "en", "fr", "de", "es",
			"it", "fi", "ru", "el" };

	/**
	 * Settings saved into persistent storage as a byte array. Index 5 holds
	 * the content language: 0 = none, otherwise one more than the index into
	 * the language code table.
	 */
	private static byte[] settings;

	/**
	 * Opens the settings record store and reads the settings into an
	 * in-memory byte array if not loaded yet.
	 */
	private SettingsStore() throws RecordStoreException {
		super("settings", 1);
		if (settings == null)
			try {
				settings = readBytes(1);
			} catch (InvalidRecordIDException e) {
				// uninitialized storage, will be initialized during init()
			}
	}

	/**
	 * Regenerates the default settings if not found.
	 */
	public static void init() {
		try {
			new SettingsStore().closeRecordStore();
			// Any stored record that is not exactly 6 bytes is replaced by six zeros. The zeros
			// are written only by saveSettings.
			if (settings == null || settings.length != 6) {
				settings = new byte[6];
				for (int k = 0; k < 6; k++)
					settings[k] = 0;
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Writes settings array to persistent storage
	 */
	public static void saveSettings() {
		SettingsStore store = null;
		try {
			store = new SettingsStore();
			store.writeBytes(1, settings);
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			if (store != null)
				store.closeRecordStore();
			store = null;
		}
	}

	/**
	 * Set an in-memory setting.
	 */
	public static void setSetting(byte index, byte value) {
		settings[index] = value;
	}

	public static byte getSetting(byte index) {
		return settings[index];
	}

	/**
	 * @return the current language setting as a string code
	 */
	public static String getLanguageCode() {
		// Zero means no language. Any other value v maps to code v - 1, for example 2 gives "fr".
		if (settings[5] == 0)
			return null;
		else
			return languageCodes[settings[5] - 1];
	}

	/**
	 * @return a code into language code table
	 */
	public static byte getLanguageIndex() {
		// Returns -1 when no language is set.
		return (byte) (settings[5] - 1);
	}

	/**
	 * @param languageIndex
	 *            the index into the language code table.
	 */
	public static void setLanguageIndex(int languageIndex) {
		settings[5] = (byte) (languageIndex + 1);
	}
}
