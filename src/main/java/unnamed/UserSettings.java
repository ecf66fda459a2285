package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The user preferences SettingsStore keeps in record 1 of its own record store. Every field must
 * stay non-null, because toBytes writes each one with writeUTF.
 */
public final class UserSettings {
   /**
    * Not written by toBytes, so it is never read back from the record and keeps this value.
    */
   public String storeName = "hbsettings";
   // phone book upload and download modes, parsed as numbers by ContactSync
   public String uploadMode = "0";
   public String downloadMode = "0";
   // a digit count, written by setSignalLevel and painted as the signal level
   public String signalLevel = "0";
   public String extra1 = "";
   public String extra2 = "";
   public String extra3 = "";
   public String extra4 = "";
   public String extra5 = "";
   public String extra6 = "";
   public String extra7 = "";
   public String extra8 = "";
   public String extra9 = "";
   // weather slots 0..3: province names, then city names; "" means not customised
   public String province0 = "";
   public String province1 = "";
   public String province2 = "";
   public String province3 = "";
   public String city0 = "";
   public String city1 = "";
   public String city2 = "";
   public String city3 = "";
   public String region = "";
   public String extra10 = "";
   public String extra11 = "";
   public String extra12 = "";
   public String extra13 = "";
   public String extra14 = "";
   public String extra15 = "";
   public String extra16 = "";
   public String extra17 = "";
   public String extra18 = "";
   public String mainNumber = "";
   public String extra19 = "";
   public String extraInfo = "";
   public String extra20 = "";
   public String extra21 = "";
   public String extra22 = "";
   public String extra23 = "";
   public String extra24 = "";
   public String extra25 = "";
   public String extra26 = "";
   public String extra27 = "";
   public String extra28 = "";
   public String extra29 = "";
   public String extra30 = "";

   /**
    * Writes the fields in the order SettingsStore.loadFromStore reads them back. Returns null when
    * writing fails.
    */
   public final byte[] toBytes() {
      byte[] bytes = null;

      try {
         ByteArrayOutputStream output;
         DataOutputStream writer = new DataOutputStream(output = new ByteArrayOutputStream());
         // 44 strings in a fixed order; loadFromStore must read the same count in the same order,
         // so a new field goes at the same position in both.
         writer.writeUTF(this.uploadMode);
         writer.writeUTF(this.downloadMode);
         writer.writeUTF(this.signalLevel);
         writer.writeUTF(this.extra1);
         writer.writeUTF(this.extra2);
         writer.writeUTF(this.extra3);
         writer.writeUTF(this.extra4);
         writer.writeUTF(this.extra5);
         writer.writeUTF(this.extra6);
         writer.writeUTF(this.extra7);
         writer.writeUTF(this.extra8);
         writer.writeUTF(this.extra9);
         // Slot n's province is written four fields before its city. Counting from 0, province2 is
         // field 14 and city2 is field 18.
         writer.writeUTF(this.province0);
         writer.writeUTF(this.province1);
         writer.writeUTF(this.province2);
         writer.writeUTF(this.province3);
         writer.writeUTF(this.city0);
         writer.writeUTF(this.city1);
         writer.writeUTF(this.city2);
         writer.writeUTF(this.city3);
         writer.writeUTF(this.region);
         writer.writeUTF(this.extra10);
         writer.writeUTF(this.extra11);
         writer.writeUTF(this.extra12);
         writer.writeUTF(this.extra13);
         writer.writeUTF(this.extra14);
         writer.writeUTF(this.extra15);
         writer.writeUTF(this.extra16);
         writer.writeUTF(this.extra17);
         writer.writeUTF(this.extra18);
         writer.writeUTF(this.mainNumber);
         writer.writeUTF(this.extra19);
         writer.writeUTF(this.extraInfo);
         writer.writeUTF(this.extra20);
         writer.writeUTF(this.extra21);
         writer.writeUTF(this.extra22);
         writer.writeUTF(this.extra23);
         writer.writeUTF(this.extra24);
         writer.writeUTF(this.extra25);
         writer.writeUTF(this.extra26);
         writer.writeUTF(this.extra27);
         writer.writeUTF(this.extra28);
         writer.writeUTF(this.extra29);
         writer.writeUTF(this.extra30);
         // Taken before close; DataOutputStream has no buffer of its own, so every byte is already
         // in output.
         bytes = output.toByteArray();
         writer.close();
         output.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bytes;
   }
}
