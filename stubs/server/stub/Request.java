/*
 * Part of the stand-in server (see StubServer): one request's parameters, decoded.
 */
package stub;

import java.util.HashMap;
import java.util.Map;

final class Request {
    private final Map<String, String> params = new HashMap<>();
    /** Form values as sent, before unescaping. */
    private final Map<String, String> raw = new HashMap<>();

    /** Query values arrive raw; form values are escaped as the app's FormScreen.urlEncode does. */
    Request(String query, String body) {
        read(query, false);
        read(body, true);
    }

    private void read(String text, boolean escaped) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                raw.put(pair.substring(0, eq), value);
                params.put(pair.substring(0, eq), escaped ? unescape(value) : value);
            }
        }
    }

    /** The service: t when the query names one, else s. */
    int service() {
        return Integer.parseInt(has("t") ? get("t") : get("s"));
    }

    boolean has(String name) {
        return params.containsKey(name) && !params.get(name).isEmpty();
    }

    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A form value split on commas after unescaping (keeps empty pieces). */
    String[] list(String name) {
        return get(name).split(",", -1);
    }

    /** A form value whose parts were escaped one by one and joined with raw commas (LOOKUP z). */
    String[] parts(String name) {
        String[] parts = raw.getOrDefault(name, "").split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = unescape(parts[i]);
        }
        return parts;
    }

    /** The p payload: four hex digits per character (Marquee.toHex), split on commas. */
    String[] payload() {
        return hex(get("p")).split(",", -1);
    }

    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 4 <= text.length(); i += 4) {
            out.append((char) Integer.parseInt(text.substring(i, i + 4), 16));
        }
        return out.toString();
    }

    /** Undoes %xx (a Latin-1 code) and %uXXXX (a UTF-16 unit). */
    static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '%' && i + 1 < text.length() && text.charAt(i + 1) == 'u') {
                out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (ch == '%') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }
}
