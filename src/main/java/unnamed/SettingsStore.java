package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds one UserSettings instance that is read lazily from a record store on first access and
 * written back whole on every setter call.
 */
public final class SettingsStore {
   private static UserSettings data;
   private static boolean loaded = false;

   public static String getAccount() {
      // Every getter and setter runs this check first, so the first call of any of them opens the
      // record store; later calls use the cached fields.
      if (!loaded) {
         loadFromStore();
      }

      return data.account;
   }

   public static String getPassword() {
      if (!loaded) {
         loadFromStore();
      }

      return data.password;
   }

   public static String getNickname() {
      if (!loaded) {
         loadFromStore();
      }

      return data.nickname;
   }

   public static String getFlag() {
      if (!loaded) {
         loadFromStore();
      }

      return data.flag;
   }

   public static String getCode() {
      if (!loaded) {
         loadFromStore();
      }

      return data.code;
   }

   public static String getToken() {
      if (!loaded) {
         loadFromStore();
      }

      return data.token;
   }

   public static String getSign() {
      if (!loaded) {
         loadFromStore();
      }

      return data.sign;
   }

   public static String getLevel() {
      if (!loaded) {
         loadFromStore();
      }

      return data.level;
   }

   public static String getTheme() {
      if (!loaded) {
         loadFromStore();
      }

      return data.theme;
   }

   public static String getRingtone() {
      if (!loaded) {
         loadFromStore();
      }

      return data.ringtone;
   }

   public static String getStatus() {
      if (!loaded) {
         loadFromStore();
      }

      return data.status;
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

   public static String getExtraInfo2() {
      if (!loaded) {
         loadFromStore();
      }

      return data.extraInfo2;
   }

   public static boolean setExtraInfo(String extraInfo) {
      if (!loaded) {
         loadFromStore();
      }

      data.extraInfo = extraInfo;
      return saveToStore();
   }

   public static boolean setAccount(String account) {
      if (!loaded) {
         loadFromStore();
      }

      data.account = account;
      return saveToStore();
   }

   /**
    * The parameter is named password, and this setter writes data.password, not data.nickname.
    */
   public static boolean setNickname(String password) {
      if (!loaded) {
         loadFromStore();
      }

      data.password = password;
      return saveToStore();
   }

   public static boolean setFlag(String value) {
      if (!loaded) {
         loadFromStore();
      }

      // Maps "-1" to "0", both "0" and "1" to "1", and stores any other value unchanged, into the
      // nickname field. A null value throws NullPointerException here.
      if (value.equals("-1")) {
         data.nickname = "0";
      } else if (value.equals("0") || value.equals("1")) {
         data.nickname = "1";
      } else {
         data.nickname = value;
      }

      return saveToStore();
   }

   public static boolean setPrimaryPair(String flag, String level) {
      if (!loaded) {
         loadFromStore();
      }

      data.flag = flag;
      data.level = level;
      return saveToStore();
   }

   public static boolean setSecondaryPair(String code, String theme) {
      if (!loaded) {
         loadFromStore();
      }

      data.code = code;
      data.theme = theme;
      return saveToStore();
   }

   public static boolean setExtraInfo2(String extraInfo2) {
      if (!loaded) {
         loadFromStore();
      }

      data.extraInfo2 = extraInfo2;
      return saveToStore();
   }

   public static boolean setTokenPair(String token, String ringtone) {
      if (!loaded) {
         loadFromStore();
      }

      data.token = token;
      data.ringtone = ringtone;
      return saveToStore();
   }

   public static boolean setSignPair(String sign, String status) {
      if (!loaded) {
         loadFromStore();
      }

      data.sign = sign;
      data.status = status;
      return saveToStore();
   }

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
    * Writes data.region only; the token field is left unchanged.
    */
   public static boolean setToken(String region) {
      if (!loaded) {
         loadFromStore();
      }

      data.region = region;
      return saveToStore();
   }

   private static void loadFromStore() {
      // Keeps an existing instance so that fields set earlier are not discarded on reload.
      if (data == null) {
         data = new UserSettings();
      }

      // Set before the store is opened, so a failed open is not retried; later calls then see
      // whatever the UserSettings fields held before.
      loaded = true;

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(data.storeName, true);
         // Only record 1 is ever read. An empty store gets the current defaults written so that
         // saveToStore can later use setRecord(1).
         if (store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            UserSettings settings = data;

            try {
               ByteArrayInputStream input;
               DataInputStream reader = new DataInputStream(input = new ByteArrayInputStream(record));
               // The read order must match UserSettings.toBytes field for field; adding, removing
               // or reordering a field in one place breaks decoding of every stored record.
               settings.account = reader.readUTF();
               settings.password = reader.readUTF();
               settings.nickname = reader.readUTF();
               settings.extra1 = reader.readUTF();
               settings.extra2 = reader.readUTF();
               settings.extra3 = reader.readUTF();
               settings.extra4 = reader.readUTF();
               settings.extra5 = reader.readUTF();
               settings.extra6 = reader.readUTF();
               settings.extra7 = reader.readUTF();
               settings.extra8 = reader.readUTF();
               settings.extra9 = reader.readUTF();
               settings.flag = reader.readUTF();
               settings.code = reader.readUTF();
               settings.token = reader.readUTF();
               settings.sign = reader.readUTF();
               settings.level = reader.readUTF();
               settings.theme = reader.readUTF();
               settings.ringtone = reader.readUTF();
               settings.status = reader.readUTF();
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
               settings.extraInfo2 = reader.readUTF();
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
