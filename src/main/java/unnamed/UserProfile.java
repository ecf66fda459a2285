package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class UserProfile {
   public String name;
   public String phone;
   public String email;
   public String address;
   public String signature;

   /**
    * The writes are in the fixed field order a reader must follow. A null field makes writeUTF
    * throw; that is caught, and the method then returns null.
    */
   public final byte[] toBytes() {
      byte[] bytes = null;

      try {
         ByteArrayOutputStream output;
         DataOutputStream writer = new DataOutputStream(output = new ByteArrayOutputStream());
         writer.writeUTF(this.name);
         writer.writeUTF(this.phone);
         writer.writeUTF(this.email);
         writer.writeUTF(this.address);
         writer.writeUTF(this.signature);
         bytes = output.toByteArray();
         writer.close();
         output.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bytes;
   }
}
