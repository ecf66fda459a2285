package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The settings Settings keeps in record 1 of the record store configTag. Every field must stay
 * non-null, because toBytes writes each one with writeUTF.
 */
public final class SystemConfig {
    /**
     * Not written by toBytes, so it is never read back from the record and keeps this value.
     */
    public String configTag = "hbconfig";
    // client version, sent as "v"; chars 2..4 are the number UpdateCheck compares
    public String version = "V1100";
    public String phone = "";
    public String code = "";
    public String alias = "";
    public String pin = "";
    // notify flag, "y" or "n"
    public String notify = "n";
    // server endpoints, all pointing at the stand-in server on this machine until changed
    public String vServerUrl1 = "http://localhost:18086/hb";
    public String vServerUrl2 = "http://localhost:18086/hb";
    public String dataUrl1 = "http://localhost:18086/hb";
    public String dataUrl2 = "http://localhost:18086/hb";
    public String cdnUrl1 = "http://localhost:18086/hb";
    public String cdnUrl2 = "http://localhost:18086/hb";
    public String ipUrl1 = "http://localhost:18086/hb";
    public String ipUrl2 = "http://localhost:18086/hb";
    public String proxyUrl = "";
    public String mcPath = "";
    public String gatewayPath = "";
    public String javaUrl1 = "http://localhost:18086/hb";
    public String javaUrl2 = "http://localhost:18086/hb";
    public String key = "";

    /**
     * Reads the fields in the order toBytes writes them. Returns false on a short or bad record,
     * and then leaves every field as it was.
     */
    public final boolean fromBytes(byte[] data) {
        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
            // Exactly the 20 strings toBytes writes; a new field needs this size, the assignments
            // and toBytes changed together. Bytes after the twentieth string are ignored.
            String[] fields = new String[20];
            for (int index = 0; index < fields.length; index++) {
                fields[index] = reader.readUTF();
            }
            reader.close();
            // Nothing is assigned until all 20 reads succeed, so an EOFException on a short record
            // cannot leave a half-loaded config.
            version = fields[0];
            phone = fields[1];
            code = fields[2];
            alias = fields[3];
            pin = fields[4];
            notify = fields[5];
            vServerUrl1 = fields[6];
            vServerUrl2 = fields[7];
            dataUrl1 = fields[8];
            dataUrl2 = fields[9];
            cdnUrl1 = fields[10];
            cdnUrl2 = fields[11];
            ipUrl1 = fields[12];
            ipUrl2 = fields[13];
            proxyUrl = fields[14];
            mcPath = fields[15];
            gatewayPath = fields[16];
            javaUrl1 = fields[17];
            javaUrl2 = fields[18];
            key = fields[19];
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the fields in the order of the Settings accessors. Returns null when writing fails.
     */
    public final byte[] toBytes() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream output;
            DataOutputStream writer = new DataOutputStream(output = new ByteArrayOutputStream());
            // writeUTF throws on a null field or a string over 65535 encoded bytes; either ends in
            // the catch and makes toBytes return null.
            writer.writeUTF(version);
            writer.writeUTF(phone);
            writer.writeUTF(code);
            writer.writeUTF(alias);
            writer.writeUTF(pin);
            writer.writeUTF(notify);
            writer.writeUTF(vServerUrl1);
            writer.writeUTF(vServerUrl2);
            writer.writeUTF(dataUrl1);
            writer.writeUTF(dataUrl2);
            writer.writeUTF(cdnUrl1);
            writer.writeUTF(cdnUrl2);
            writer.writeUTF(ipUrl1);
            writer.writeUTF(ipUrl2);
            writer.writeUTF(proxyUrl);
            writer.writeUTF(mcPath);
            writer.writeUTF(gatewayPath);
            writer.writeUTF(javaUrl1);
            writer.writeUTF(javaUrl2);
            writer.writeUTF(key);
            // Taken before close; DataOutputStream has no buffer of its own, so every byte is
            // already in output.
            bytes = output.toByteArray();
            writer.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
