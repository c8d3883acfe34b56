/*
 * Supplies a per-install identifier, read from record 1 of a record store or, on first run,
 * generated and written there. getInstallId builds an instance only while no ID is cached, and the
 * constructor fills the shared static field.
 */
package unnamed;

import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

public class InstallId extends RecordStoreHelper {
   private static String installId;

   private InstallId() throws RecordStoreException {
      super("installid", 1);

      try {
         if (installId == null) {
            installId = this.readString(1);
         }

         if (installId == null) {
            // Example: millis 12345 with random digits 9, 0 and 7 gives 12345907; three Randoms
            // seeded from offset times each add one digit 0-9.
            installId = String.valueOf(System.currentTimeMillis());
            installId = installId + (new Random(System.currentTimeMillis())).nextInt(10);
            installId = installId + (new Random(System.currentTimeMillis() - 2345L)).nextInt(10);
            installId = installId + (new Random(System.currentTimeMillis() - 5678L)).nextInt(10);
            this.writeString(1, installId);
         }

         this.closeRecordStore();
      } catch (InvalidRecordIDException e) {
      }

   }

   public static String getInstallId() {
      if (installId == null) {
         try {
            new InstallId();
         } catch (RecordStoreException e) {
            // Record store failures surface as an unchecked exception carrying only the message.
            throw new RuntimeException(e.getMessage());
         }
      }

      return installId;
   }
}
