package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The call log: one record per dialled number, written as two UTF strings, the number and the
 * stored number, which carries the two-character prefix "86" in front of it.
 */
public final class ContactList2 {
   /**
    * The reader and the writer use the same store name.
    */
   private static String storeName = "hbcalllog";

   /**
    * Fills numbers with the dialable numbers and storedNumbers with the stored numbers, newest call
    * first. Returns false when there is no store or no entry.
    */
   public static boolean loadEntries(Vector numbers, Vector storedNumbers) {
      RecordStore store = null;

      try {
         // false: when the store is missing, the open throws and the method returns false instead
         // of creating an empty store.
         store = RecordStore.openRecordStore(storeName, false);

         // Record ids start at 1, so walking down from the highest id gives the newest call first.
         // Deleted ids throw and are skipped.
         for(int recordId = store.getNextRecordID() - 1; recordId > 0; --recordId) {
            try {
               DataInputStream reader = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
               numbers.addElement(reader.readUTF());
               storedNumbers.addElement(reader.readUTF());
               reader.close();
            } catch (InvalidRecordIDException e) {
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            // store is null when the open failed. The resulting exception is caught.
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

      // A read that fails partway still returns true if any entry was added before it.
      return numbers.size() > 0;
   }

   /**
    * Appends every dialled number to the call log.
    */
   public static void addEntries(String[] numbers) {
      RecordStore store = null;

      try {
         // true creates the store on the first call.
         store = RecordStore.openRecordStore(storeName, true);

         for(int index = 0; index < numbers.length; ++index) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(output);
            writer.writeUTF(numbers[index]);
            // For example, "123" is stored as "123" and "86123".
            writer.writeUTF("86" + numbers[index]);
            byte[] data = output.toByteArray();
            store.addRecord(data, 0, data.length);
            writer.close();
         }
      } catch (Exception e) {
         // A failure stops at that number. The numbers written before it stay in the log.
         e.printStackTrace();
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }
}
