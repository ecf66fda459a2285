/*
 * Holds five text fields and packs them into one byte array with DataOutputStream.writeUTF, in the
 * order title, code, kind, count, note.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class ItemRecord {
   public String title;
   public String code;
   public String kind;
   public String count;
   public String note;

   /**
    * Each field is written as a two-byte length plus modified UTF-8. A null field or any write
    * failure is caught and printed, and the method then returns null.
    */
   public final byte[] toBytes() {
      byte[] bytes = null;

      try {
         ByteArrayOutputStream output;
         DataOutputStream writer = new DataOutputStream(output = new ByteArrayOutputStream());
         writer.writeUTF(this.title);
         writer.writeUTF(this.code);
         writer.writeUTF(this.kind);
         writer.writeUTF(this.count);
         writer.writeUTF(this.note);
         bytes = output.toByteArray();
         writer.close();
         output.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bytes;
   }
}
