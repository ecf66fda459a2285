package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Sends the requests of ServerRequest to the server at Settings.getVServerUrl1() and reads the replies.
 * A reply is an int result (0 ok, -1 refused with the message shown), a UTF message and an int
 * field count followed by that many UTF fields. The request runs through AppContext, so it can end
 * with -201, -202, 500 or 501 instead (see AppContext.exchange).
 */
public final class ResponseParser {
    // the body of the last download made by download
    private static byte[] downloadedBytes;

    private ResponseParser() {
    }

    public static int request(int service, String query, Vector response) {
        return request(service, query, (String[]) null, (String[]) null, (DecodeTables) null, response,
                (OutputHolder) null);
    }

    public static int request(int service, String query, Vector response, OutputHolder error) {
        return request(service, query, (String[]) null, (String[]) null, (DecodeTables) null, response, error);
    }

    public static int request(int service, String query, DecodeTables tables, Vector response, OutputHolder error) {
        return request(service, query, (String[]) null, (String[]) null, tables, response, error);
    }

    public static int request(int service, String query, String fieldName, String fieldValue, DecodeTables tables,
            Vector response, OutputHolder error) {
        return request(service, query, new String[] { fieldName }, new String[] { fieldValue }, tables, response,
                error);
    }

    public static int request(int service, String query, DecodeTables tables, ItemInfo item, Vector results,
            Vector extra, OutputHolder error) {
        return request(service, query, (String[]) null, (String[]) null, tables, item, results, extra, error);
    }

    public static int request(int service, String query, String fieldName, String fieldValue, DecodeTables tables,
            ItemInfo item, Vector results, Vector extra, OutputHolder error) {
        return request(service, query, new String[] { fieldName }, new String[] { fieldValue }, tables, item,
                results, extra, error);
    }

    /**
     * The raw fields go to extra. On 0 the first field is the item count, and every following
     * triple (number text, password, token) becomes one UserInfo in results.
     */
    private static int request(int service, String query, String[] fieldNames, String[] fieldValues,
            DecodeTables tables, ItemInfo item, Vector results, Vector extra, OutputHolder error) {
        int result = request(service, query, fieldNames, fieldValues, tables, extra, error);
        // extra must be non-null. item and results are touched only on result 0 with at least one
        // field.
        if (result == 0 && extra.size() > 0) {
            // The first field must be a decimal number; otherwise parseInt throws out of request.
            item.setCount(Integer.parseInt((String) extra.elementAt(0)));
            // Only complete triples are read. With 7 fields, triples start at 1 and 4; with 6,
            // only the one at 1 is read and the last two fields are ignored.
            for (int index = 1; index + 2 < extra.size(); index += 3) {
                UserInfo info = new UserInfo();
                info.setPhoneNumber((String) extra.elementAt(index));
                info.setPassword((String) extra.elementAt(index + 1));
                info.setToken((String) extra.elementAt(index + 2));
                results.addElement(info);
            }
        }
        return result;
    }

    /**
     * Without field names the request is a GET of the query; with them, the names and values are
     * joined exactly as given (the names carry their own "&") and posted as a form. The message
     * goes to error whenever a reply came, and the fields are appended to response. The tables
     * are not used.
     */
    public static synchronized int request(int service, String query, String[] fieldNames, String[] fieldValues,
            DecodeTables tables, Vector response, OutputHolder error) {
        byte[] body = null;
        if (fieldNames != null) {
            StringBuffer form = new StringBuffer();
            for (int index = 0; index < fieldNames.length; index++) {
                // Example: names {"&a=", "&b="} with values {"1", "2"} post "&a=1&b=2".
                // fieldValues must be at least as long as fieldNames.
                form.append(fieldNames[index]).append(fieldValues[index]);
            }
            // Encoded with the platform's default charset.
            body = form.toString().getBytes();
        }
        AppContext context = AppContext.instance;
        int result = context.exchange(service, Settings.getVServerUrl1() + "?s=" + service + query, body);
        // On a transport failure, error and response are left untouched.
        if (result != 0) {
            return result;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(context.getReply()));
            // From here result holds the server's result, not the transport code.
            result = in.readInt();
            String message = in.readUTF();
            if (error != null) {
                error.text = message;
            }
            int count = in.readInt();
            for (int index = 0; index < count; index++) {
                response.addElement(in.readUTF());
            }
            in.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return -201;
        }
    }

    /**
     * Downloads url (an absolute address from a server page) as it is; the id is not sent.
     * Returns 0 and keeps the body for getDownloadedBytes, or an AppContext error code.
     */
    public static synchronized int download(String id, String url) {
        AppContext context = AppContext.instance;
        int result = context.exchange(0, url, null);
        if (result == 0) {
            // Only a successful download replaces the kept body; a failed one leaves the previous
            // body in place.
            downloadedBytes = context.getReply();
        }
        return result;
    }

    public static byte[] getDownloadedBytes() {
        // Null until the first successful download.
        return downloadedBytes;
    }
}
