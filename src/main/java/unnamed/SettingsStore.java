/*
 * Keeps one shared settings object in memory and mirrors it in record 1 of a device record store.
 * Every getter and setter first loads lazily through loadFromStore, which creates the object and
 * marks it loaded. It then either reads 44 UTF strings from record 1 or, for an empty store,
 * writes the object's current bytes as the first record. Each setter changes one or more fields
 * and calls saveToStore, which rewrites the whole record, so even a one-field change serializes
 * everything.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SettingsStore {
   /**
    * The single in-memory copy. It is created only inside loadFromStore, so it is null until some
    * accessor has run.
    */
   private static UserSettings data;
   /**
    * Set to true at the start of loadFromStore, before any store access, and never cleared here. A
    * load that fails is therefore not retried, and accessors then return the fresh object's
    * defaults.
    */
   private static boolean loaded = false;

   /**
    * Like every getter here, it triggers the one-time load and then returns the cached field
    * without reading the store again.
    */
   public static String getUploadMode() {
      if (!loaded) {
         loadFromStore();
      }

      return data.uploadMode;
   }

   public static String getDownloadMode() {
      if (!loaded) {
         loadFromStore();
      }

      return data.downloadMode;
   }

   public static String getSignalLevel() {
      if (!loaded) {
         loadFromStore();
      }

      return data.signalLevel;
   }

   /**
    * Provinces 0 to 3 pair with cities 0 to 3. Each setWeatherSlot method writes one pair
    * together.
    */
   public static String getProvince0() {
      if (!loaded) {
         loadFromStore();
      }

      return data.province0;
   }

   public static String getProvince1() {
      if (!loaded) {
         loadFromStore();
      }

      return data.province1;
   }

   public static String getProvince2() {
      if (!loaded) {
         loadFromStore();
      }

      return data.province2;
   }

   public static String getProvince3() {
      if (!loaded) {
         loadFromStore();
      }

      return data.province3;
   }

   public static String getCity0() {
      if (!loaded) {
         loadFromStore();
      }

      return data.city0;
   }

   public static String getCity1() {
      if (!loaded) {
         loadFromStore();
      }

      return data.city1;
   }

   public static String getCity2() {
      if (!loaded) {
         loadFromStore();
      }

      return data.city2;
   }

   public static String getCity3() {
      if (!loaded) {
         loadFromStore();
      }

      return data.city3;
   }

   public static String getRegion() {
      if (!loaded) {
         loadFromStore();
      }

      return data.region;
   }

   public static String getExtraInfo() {
      if (!loaded) {
         loadFromStore();
      }

      return data.extraInfo;
   }

   public static String getMainNumber() {
      if (!loaded) {
         loadFromStore();
      }

      return data.mainNumber;
   }

   /**
    * Like every setter here, it changes the field in memory first and then saves the whole record.
    * The return value is saveToStore's result, and a false result does not undo the in-memory
    * change.
    */
   public static boolean setExtraInfo(String extraInfo) {
      if (!loaded) {
         loadFromStore();
      }

      data.extraInfo = extraInfo;
      return saveToStore();
   }

   public static boolean setUploadMode(String uploadMode) {
      if (!loaded) {
         loadFromStore();
      }

      data.uploadMode = uploadMode;
      return saveToStore();
   }

   public static boolean setDownloadMode(String downloadMode) {
      if (!loaded) {
         loadFromStore();
      }

      data.downloadMode = downloadMode;
      return saveToStore();
   }

   /**
    * getSignalLevel returns the mapped value, so setting "-1" reads back as "0".
    */
   public static boolean setSignalLevel(String value) {
      if (!loaded) {
         loadFromStore();
      }

      // Maps "-1" to "0", both "0" and "1" to "1", and stores any other value unchanged, into the
      // signalLevel field. A null value throws NullPointerException here.
      if (value.equals("-1")) {
         data.signalLevel = "0";
      } else if (value.equals("0") || value.equals("1")) {
         data.signalLevel = "1";
      } else {
         data.signalLevel = value;
      }

      return saveToStore();
   }

   /**
    * Both halves of the pair go into memory before the single save, so the stored record never
    * holds only one of them from this call.
    */
   public static boolean setWeatherSlot0(String province, String city) {
      if (!loaded) {
         loadFromStore();
      }

      data.province0 = province;
      data.city0 = city;
      return saveToStore();
   }

   public static boolean setWeatherSlot1(String province, String city) {
      if (!loaded) {
         loadFromStore();
      }

      data.province1 = province;
      data.city1 = city;
      return saveToStore();
   }

   public static boolean setMainNumber(String mainNumber) {
      if (!loaded) {
         loadFromStore();
      }

      data.mainNumber = mainNumber;
      return saveToStore();
   }

   public static boolean setWeatherSlot2(String province, String city) {
      if (!loaded) {
         loadFromStore();
      }

      data.province2 = province;
      data.city2 = city;
      return saveToStore();
   }

   public static boolean setWeatherSlot3(String province, String city) {
      if (!loaded) {
         loadFromStore();
      }

      data.province3 = province;
      data.city3 = city;
      return saveToStore();
   }

   /**
    * Sets region plus extra10 to extra18, the ten fields that come right after the cities in the
    * record layout, with one save.
    */
   public static boolean setProfile(String region, String extra10, String extra11, String extra12, String extra13, String extra14, String extra15, String extra16, String extra17, String extra18) {
      if (!loaded) {
         loadFromStore();
      }

      data.region = region;
      data.extra10 = extra10;
      data.extra11 = extra11;
      data.extra12 = extra12;
      data.extra13 = extra13;
      data.extra14 = extra14;
      data.extra15 = extra15;
      data.extra16 = extra16;
      data.extra17 = extra17;
      data.extra18 = extra18;
      return saveToStore();
   }

   /**
    * Writes data.region only.
    */
   public static boolean setRegion(String region) {
      if (!loaded) {
         loadFromStore();
      }

      data.region = region;
      return saveToStore();
   }

   /**
    * Reads record 1, which is the id that the first addRecord in a fresh store receives.
    */
   private static void loadFromStore() {
      if (data == null) {
         // Default values come from UserSettings itself and stand until the record is read.
         data = new UserSettings();
      }

      loaded = true;

      RecordStore store = null;
      try {
         // Passing true creates the store when it does not exist yet, so a first run lands in the
         // empty-store branch.
         store = RecordStore.openRecordStore(data.storeName, true);
         if (store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            // Fields are read into the shared object in place. If the record is shorter than this
            // layout, an IOException stops reading partway: the fields already read keep their new
            // values and the rest keep their defaults.
            UserSettings settings = data;

            try {
               ByteArrayInputStream input;
               // The read order is the record layout, and the bytes from toBytes must list the
               // same 44 fields in the same order, or every later field is read into the wrong
               // slot.
               DataInputStream reader = new DataInputStream(input = new ByteArrayInputStream(record));
               settings.uploadMode = reader.readUTF();
               settings.downloadMode = reader.readUTF();
               settings.signalLevel = reader.readUTF();
               settings.extra1 = reader.readUTF();
               settings.extra2 = reader.readUTF();
               settings.extra3 = reader.readUTF();
               settings.extra4 = reader.readUTF();
               settings.extra5 = reader.readUTF();
               settings.extra6 = reader.readUTF();
               settings.extra7 = reader.readUTF();
               settings.extra8 = reader.readUTF();
               settings.extra9 = reader.readUTF();
               settings.province0 = reader.readUTF();
               settings.province1 = reader.readUTF();
               settings.province2 = reader.readUTF();
               settings.province3 = reader.readUTF();
               settings.city0 = reader.readUTF();
               settings.city1 = reader.readUTF();
               settings.city2 = reader.readUTF();
               settings.city3 = reader.readUTF();
               settings.region = reader.readUTF();
               settings.extra10 = reader.readUTF();
               settings.extra11 = reader.readUTF();
               settings.extra12 = reader.readUTF();
               settings.extra13 = reader.readUTF();
               settings.extra14 = reader.readUTF();
               settings.extra15 = reader.readUTF();
               settings.extra16 = reader.readUTF();
               settings.extra17 = reader.readUTF();
               settings.extra18 = reader.readUTF();
               settings.mainNumber = reader.readUTF();
               settings.extra19 = reader.readUTF();
               settings.extraInfo = reader.readUTF();
               settings.extra20 = reader.readUTF();
               settings.extra21 = reader.readUTF();
               settings.extra22 = reader.readUTF();
               settings.extra23 = reader.readUTF();
               settings.extra24 = reader.readUTF();
               settings.extra25 = reader.readUTF();
               settings.extra26 = reader.readUTF();
               settings.extra27 = reader.readUTF();
               settings.extra28 = reader.readUTF();
               settings.extra29 = reader.readUTF();
               settings.extra30 = reader.readUTF();
               reader.close();
               input.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else {
            // An empty store is seeded with the current defaults, so later saves find a record and
            // take the setRecord path.
            byte[] bytes = data.toBytes();
            store.addRecord(bytes, 0, bytes.length);
         }
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         // Closing in finally releases the store even when reading fails; errors on close are only
         // printed.
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Serializes every field and overwrites record 1, or adds it when the store is empty. Returns
    * false when opening or writing the store fails, and the in-memory change is kept anyway.
    */
   private static boolean saveToStore() {
      RecordStore store = null;
      try {
         byte[] bytes = data.toBytes();
         store = RecordStore.openRecordStore(data.storeName, true);
         // Chooses between overwrite and add by record count. A store that holds records but not
         // id 1 makes setRecord throw InvalidRecordIDException, which is caught as a
         // RecordStoreException and yields false.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }
         return true;
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
         return false;
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
         return false;
      } catch (RecordStoreException e) {
         e.printStackTrace();
         return false;
      } finally {
         // Runs after the return value has been chosen, so the store is closed on success and on
         // each failure path.
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      }
   }
}
