/*
 * Keeps two one-byte acceptance flags in a record store opened through RecordStoreHelper with this
 * name and the number 6. Both flags are loaded once, when the lazily created single instance is
 * built, and each is written back when it is set. closeInstance releases the store so that a later
 * getInstance reopens it and reads the flags again.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

public class LicenseRecords extends RecordStoreHelper {

    private static final String RMS_ID = "rmlicense";

    private static final int FLAG_RMS_VERSION = 6;

    private static final int ID_ACCEPTED_TERMS = 4;
    private static final int ID_ACCEPTED_ADS = 5;

    /**
     * A flag counts as accepted only when it holds 1. The default 0, which is kept when a record
     * is missing, reads as not accepted.
     */
    private byte termsAccepted;
    private byte adsAccepted;

    private static LicenseRecords instance;

    private LicenseRecords()
            throws RecordStoreException {

        super(RMS_ID, FLAG_RMS_VERSION);

        try {
            termsAccepted = readByte(ID_ACCEPTED_TERMS);
        } catch (InvalidRecordIDException irie) {
            // record absent: keep the default value
        }

        try {
            adsAccepted = readByte(ID_ACCEPTED_ADS);
        } catch (InvalidRecordIDException irie) {
            // record absent: keep the default value
        }
    }

    /**
     * A RecordStoreException thrown while building the instance is rethrown as a RuntimeException
     * that carries only its message.
     */
    public static LicenseRecords getInstance() {
        if (instance == null) {
            try {
                instance = new LicenseRecords();
            } catch (RecordStoreException rse) {
                throw new RuntimeException(rse.getMessage());
            }
        }

        return instance;
    }

    public static void closeInstance() {
        if (instance != null) {
            instance.closeRecordStore();
        }

        instance = null;
    }

    /**
     * The record is written before the cached byte changes, so if writeByte throws,
     * isTermsAccepted keeps its earlier answer.
     */
    public void acceptTerms() {
        writeByte(ID_ACCEPTED_TERMS, (byte) 1);
        termsAccepted = 1;
    }

    public void acceptAds() {
        writeByte(ID_ACCEPTED_ADS, (byte) 1);
        adsAccepted = 1;
    }

    public boolean isTermsAccepted() {
        return termsAccepted == 1;
    }

    public boolean isAdsAccepted() {
        return adsAccepted == 1;
    }
}
