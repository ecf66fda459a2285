/*
 * Turns client operations into query strings for numbered server services, sends them through
 * ResponseParser.request with a service code, and unpacks the flat Vector of string fields it
 * fills into holders, vectors or Settings. Most queries begin with the stored code and pin,
 * comma-joined and passed through Marquee.toHex as p, then name the operation in c. Settings is
 * the shared state: login, registration, bind and PIN change write code, pin or phone that later
 * calls send back, and fetchGameExtData carries a session key through it. A result of 0 means
 * success; caught failures become -999 or -200, depending on the method.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * Builds the query strings for the server services and parses their responses.
 */
public final class ServerRequest extends BaseStub {

    /**
     * Builds a payload of the stored code, pin and phone followed by the values, comma-joined,
     * hex-encodes it into p, sends command in m with c fixed at 0, and uses the request overload
     * that also fills item and results. For values {"a","b"} with stored code C, pin P and phone N
     * the payload is "C,P,N,a,b"; an empty array leaves "C,P,N," with its trailing comma. The
     * extra vector is local and dropped after the call.
     */
    public static int sendAccountCommand(int type, String[] values, String command, DecodeTables tables, ItemInfo item,
            Vector results, OutputHolder error) {
        String params = Settings.getCode() + "," + Settings.getPin() + "," + Settings.getPhone() + ",";
        for (int index = 0; index < values.length; index++) {
            params = params + values[index];
            if (index != values.length - 1) {
                params = params + ",";
            }
        }
        String query = "&p=" + Marquee.toHex(params);
        query = query + "&c=0" + "&m=" + command;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_ACCOUNT;
        Vector extra = new Vector();
        try {
            // An exception thrown while the request runs is printed and reported as -999;
            // otherwise the code from request is returned unchanged.
            return ResponseParser.request(StatusCodes.SERVICE_ACCOUNT, query, tables, item, results, extra, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Registers a phone: the payload is the phone followed by the values, comma-joined and
     * hex-encoded, sent with c=5 and m=0 to the register service. For phone N and values {"x","y"}
     * the payload is "N,x,y". No stored credentials are sent, since this call is what supplies
     * them.
     */
    public static int register(String phone, String[] values, OutputHolder error) {
        String params = phone + ",";
        for (int index = 0; index < values.length; index++) {
            params = params + values[index];
            if (index != values.length - 1) {
                params = params + ",";
            }
        }
        String query = "&p=" + Marquee.toHex(params);
        query = query + "&c=5&m=0";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_REGISTER;
        Vector response = new Vector();
        try {
            int result = ResponseParser.request(StatusCodes.SERVICE_REGISTER, query, response, error);
            // The phone is stored before the result is checked, so a failed registration still
            // replaces the stored phone.
            Settings.setPhone(phone);
            if (result == 0) {
                // On success field 0 becomes the stored code; an empty body makes elementAt(0)
                // throw, which returns -999 with the phone already stored.
                Settings.setCode(response.elementAt(0).toString());
                // The pin is taken only when a second field exists; with one field the previously
                // stored pin stays.
                if (response.size() > 1) {
                    Settings.setPin(response.elementAt(1).toString());
                }
            }
            response.removeAllElements();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Sends the stored credentials with c=2 through sendAccountRequest, which adds the account
     * service tag; with null results the response fields are discarded and only the result code
     * returns.
     */
    public final int requestAccountInfo(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2";
        return sendAccountRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * Same query as requestAccountInfo but with c=3, and the caller's results vector is passed on,
     * so sendAccountRequest lets the request fill it directly instead of a throwaway vector.
     */
    public final int requestAccountList(DecodeTables tables, Vector results, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=3";
        return sendAccountRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, results,
                error);
    }

    /**
     * Values go into z raw, comma-joined, without Marquee.toHex or FormScreen.urlEncode, unlike
     * the credentials in p. For values {"1","2"} the query part is "&c=4&z=1,2"; an empty array
     * leaves "z=" with nothing after it.
     */
    public final int updateAccountSettings(String[] values, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=4&z=";
        for (int index = 0; index < values.length; index++) {
            query = query + values[index];
            if (index != values.length - 1) {
                query = query + ",";
            }
        }
        return sendAccountRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * Reads two startup strings from the server. The notify flag is set before the
     * request and is not cleared here.
     */
    public static int fetchStartupInfo(OutputHolder first, OutputHolder second) {
        Settings.setNotify(true);
        Vector response = new Vector();
        try {
            int result;
            // The query is an empty string, so only the service code selects what is fetched.
            // Fields 0 and 1 go to the two holders on success; a body with fewer than two fields
            // throws and yields -999.
            if ((result = ResponseParser.request(StatusCodes.SERVICE_STARTUP, "", response)) == 0) {
                first.text = (String) response.elementAt(0);
                second.text = (String) response.elementAt(1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Logs in with user name and password. Phone and alias are stored before the request, so they
     * change even if login fails. Instead of buildFullQuery this uses buildShortQuery plus the
     * hex-encoded phone in n, with c=20 and z=1. The response has two shapes: one field holding a
     * code, or a nine-field record handled below.
     */
    public static int loginWithPassword(String phone, String user, String password, String loginKey,
            DecodeTables tables, ItemInfo item, OutputHolder code, OutputHolder pin, OutputHolder error,
            OutputHolder message) {
        Settings.setPhone(phone);
        Settings.setAlias(loginKey);
        // The payload is ipUrl1, gatewayPath, user and password. ipUrl1 and gatewayPath are
        // concatenated with no separator before the first comma.
        String query = "&p=" + Marquee.toHex(String.valueOf(Settings.getIpUrl1()) + Settings.getGatewayPath() + "," + user
                + "," + password) + "&c=20&z=1";
        String phoneQuery = Settings.buildShortQuery() + "&n=" + Marquee.toHex(phone);
        query = query + phoneQuery + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error)) == 0) {
                // A one-field body sets just the code; pin.text, item and message are not touched
                // and the stored pin stays as it was.
                if (response.size() == 1) {
                    code.text = (String) response.elementAt(0);
                    Settings.setCode(code.text);
                    Settings.setPhone(phone);
                } else {
                    // Nine-field layout: 0 code, 1 pin, 3 item count, 8 message. Fields 2 and 4 to
                    // 7 are parsed and dropped, so a non-numeric value in any of them still throws
                    // and ends the login with -200. A body with fewer than nine fields, other than
                    // exactly one, throws on the first missing index.
                    code.text = (String) response.elementAt(0);
                    pin.text = (String) response.elementAt(1);
                    Integer.parseInt((String) response.elementAt(2));
                    item.setCount(Integer.parseInt((String) response.elementAt(3)));
                    Integer.parseInt((String) response.elementAt(4));
                    Integer.parseInt((String) response.elementAt(5));
                    Integer.parseInt((String) response.elementAt(6));
                    Integer.parseInt((String) response.elementAt(7));
                    message.text = (String) response.elementAt(8);
                    // Settings is written only after all nine fields are read, so a malformed
                    // record can leave code.text and pin.text set while the stored code and pin
                    // keep their old values.
                    Settings.setCode(code.text);
                    Settings.setPin(pin.text);
                    Settings.setPhone(phone);
                }
            }
            response.removeAllElements();
            response = null;
            return result;
        } catch (Exception e) {
            response.removeAllElements();
            e.printStackTrace();
            return -200;
        }
    }

    /**
     * Same flow and response handling as loginWithPassword, but p carries the token exactly as
     * given, without Marquee.toHex, and c=1. Phone and alias are stored before the request, and
     * code, pin and phone are stored from a one-field or nine-field body on success.
     */
    public static int loginWithToken(String phone, String token, String loginKey, DecodeTables tables, ItemInfo item,
            OutputHolder code, OutputHolder pin, OutputHolder error, OutputHolder message) {
        Settings.setPhone(phone);
        Settings.setAlias(loginKey);
        String query = "&p=" + token + "&c=1&z=1";
        String phoneQuery = Settings.buildShortQuery() + "&n=" + Marquee.toHex(phone);
        query = query + phoneQuery + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error)) == 0) {
                if (response.size() == 1) {
                    code.text = (String) response.elementAt(0);
                    Settings.setCode(code.text);
                    Settings.setPhone(phone);
                } else {
                    code.text = (String) response.elementAt(0);
                    pin.text = (String) response.elementAt(1);
                    Integer.parseInt((String) response.elementAt(2));
                    item.setCount(Integer.parseInt((String) response.elementAt(3)));
                    Integer.parseInt((String) response.elementAt(4));
                    Integer.parseInt((String) response.elementAt(5));
                    Integer.parseInt((String) response.elementAt(6));
                    Integer.parseInt((String) response.elementAt(7));
                    message.text = (String) response.elementAt(8);
                    Settings.setCode(code.text);
                    Settings.setPin(pin.text);
                    Settings.setPhone(phone);
                }
            }
            response.removeAllElements();
            response = null;
            return result;
        } catch (Exception e) {
            response.removeAllElements();
            e.printStackTrace();
            return -200;
        }
    }

    /**
     * Binds to a known code and pin: these caller values, not the stored ones, form the hex
     * payload with c=2 for the user service. The phone is stored up front; code and pin are stored
     * only after a 0 result, so a failed bind leaves the old credentials in place. The
     * seven-argument request fills item and results.
     */
    public static int bindAccount(String phone, String code, String pin, DecodeTables tables, ItemInfo item,
            Vector results, OutputHolder error) {
        Settings.setPhone(phone);
        String credentials = code + "," + pin;
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_USER;
        Vector extra = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, item, results, extra,
                    error)) == 0) {
                Settings.setCode(code);
                Settings.setPin(pin);
                Settings.setPhone(phone);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Fetches one group of fill options with c=6 and option in o. The body holds key, title and a
     * stated entry count, then six fields per entry. With 15 fields, (15 - 3) / 6 = 2, so a stated
     * count of 2 yields two entries, and entry 1 occupies fields 9 to 14.
     */
    public static int fetchItemGroup(int option, CallParams group, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=6" + "&o=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error)) == 0
                    && response.size() >= 9) {
                // Key and title are written before the count check, so on a mismatch group holds
                // the new key and title alongside its earlier options.
                group.key = (String) response.elementAt(0);
                group.title = (String) response.elementAt(1);
                int count = Integer.parseInt((String) response.elementAt(2));
                // every entry takes six fields after the three header fields
                int available = (response.size() - 3) / 6;
                // The entries are filled only when the stated count matches the fields actually
                // present. On a mismatch, group.options is left as it was and the result is still
                // 0.
                if (count == available) {
                    group.options = new FillOption[count];
                    for (int index = 0; index < available; index++) {
                        FillOption entry = new FillOption();
                        // Entry index starts at 6*index+3: id, kind, label, selected, an ignored
                        // numeric field, value. For index 1 that is fields 9, 10, 11, 12, 13 and
                        // 14.
                        entry.id = (String) response.elementAt(index * 6 + 3);
                        entry.kind = Integer.parseInt((String) response.elementAt(index * 6 + 4));
                        entry.label = (String) response.elementAt(index * 6 + 5);
                        entry.selected = Integer.parseInt((String) response.elementAt(index * 6 + 6));
                        // Parsed and discarded; a non-numeric value here throws and makes the call
                        // return -999 with group.options partly filled.
                        Integer.parseInt((String) response.elementAt(index * 6 + 7));
                        entry.value = Integer.parseInt((String) response.elementAt(index * 6 + 8));
                        group.options[index] = entry;
                    }
                    return result;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Same request and response handling as fetchItemGroup, plus a z form field sent through the
     * array overload. The field is prefix followed by key*value pairs, comma-joined, then
     * FormScreen.urlEncode is applied to the whole string. Prefix "P" with keys {a,b} and values
     * {1,2} gives "P,a*1,b*2" before encoding.
     */
    public static int fetchItemGroupWithSelection(int option, String prefix, Vector keys, Vector values,
            CallParams group, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=6" + "&o=" + option;
        String[] fieldNames = new String[1];
        String[] fieldValues = new String[1];
        fieldNames[0] = "z=";
        fieldValues[0] = "";
        // With null vectors or mismatched sizes the z field is empty and the prefix is dropped
        // too. Two empty vectors pass this check, and elementAt(-1) below then throws outside the
        // try, so the exception reaches the caller.
        if (keys != null && values != null && keys.size() == values.size()) {
            fieldValues[0] = fieldValues[0] + prefix + ",";
            for (int index = 0; index < keys.size() - 1; index++) {
                fieldValues[0] = fieldValues[0] + (String) keys.elementAt(index) + "*"
                        + (String) values.elementAt(index) + ",";
            }
            fieldValues[0] = fieldValues[0] + (String) keys.elementAt(keys.size() - 1) + "*"
                    + (String) values.elementAt(keys.size() - 1);
        }
        fieldValues[0] = FormScreen.urlEncode(fieldValues[0]);
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, fieldNames, fieldValues, tables,
                    response, error)) == 0 && response.size() >= 9) {
                group.key = (String) response.elementAt(0);
                group.title = (String) response.elementAt(1);
                int count = Integer.parseInt((String) response.elementAt(2));
                int available = (response.size() - 3) / 6;
                if (count == available) {
                    group.options = new FillOption[count];
                    for (int index = 0; index < available; index++) {
                        FillOption entry = new FillOption();
                        entry.id = (String) response.elementAt(index * 6 + 3);
                        entry.kind = Integer.parseInt((String) response.elementAt(index * 6 + 4));
                        entry.label = (String) response.elementAt(index * 6 + 5);
                        entry.selected = Integer.parseInt((String) response.elementAt(index * 6 + 6));
                        Integer.parseInt((String) response.elementAt(index * 6 + 7));
                        entry.value = Integer.parseInt((String) response.elementAt(index * 6 + 8));
                        group.options[index] = entry;
                    }
                    return result;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Payload is the stored code, then extra when mode is 1, then key*value and detail,
     * comma-joined and hex-encoded; the pin is not part of it. Mode 1 with extra E gives
     * "C,E,k*v,d", other modes "C,k*v,d". Type, mode and option travel raw in z, a and o, and
     * sendUserRequest drops the response fields.
     */
    public final int submitOrder(int mode, int option, String extra, int type, String key, String detail,
            String value, DecodeTables tables, OutputHolder error) {
        String params = Settings.getCode();
        if (mode == 1) {
            params = params + "," + extra;
        }
        params = params + "," + key + "*" + value + "," + detail;
        String query = "&p=" + Marquee.toHex(params);
        query = query + "&c=4&z=" + type + "&a=" + mode + "&o=" + option;
        return sendUserRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * Payload is the stored code and a comma, then key*value pairs comma-joined, hex-encoded, with
     * c=5. Keys {a,b} and values {1,2} give "C,a*1,b*2". Null or mismatched vectors send just
     * "C,"; two empty vectors make elementAt(-1) throw, and since this method has no try the
     * exception reaches the caller.
     */
    public final int submitBatchOrder(int mode, int option, int type, Vector keys, Vector values, DecodeTables tables,
            OutputHolder error) {
        String params = Settings.getCode() + ",";
        if (keys != null && values != null && keys.size() == values.size()) {
            for (int index = 0; index < keys.size() - 1; index++) {
                params = params + (String) keys.elementAt(index) + "*" + (String) values.elementAt(index) + ",";
            }
            params = params + (String) keys.elementAt(keys.size() - 1) + "*"
                    + (String) values.elementAt(keys.size() - 1);
        }
        String query = "&p=" + Marquee.toHex(params);
        query = query + "&c=5&z=" + type + "&a=" + mode + "&o=" + option;
        return sendUserRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * Fetches several option groups with c=3, mode in a and option in o. The body starts with a
     * group count; each group is key, title, entry count, then seven fields per entry, a status
     * following the six that fetchItemGroup reads. position is incremented before every read, so
     * it names the last field consumed.
     */
    public static int fetchItemGroups(int mode, int option, DecodeTables tables, Vector groups, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=3&a=" + mode + "&o=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error)) == 0
                    && response.size() >= 10) {
                int groupCount = Integer.parseInt((String) response.elementAt(0));
                int position = 0;
                for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                    CallParams group = new CallParams();
                    // Trace with one group of one entry: group count at 0, key 1, title 2, entry
                    // count 3, entry fields 4 to 10, eleven fields in all. A second group would
                    // start at 11.
                    position++;
                    group.key = (String) response.elementAt(position);
                    position++;
                    group.title = (String) response.elementAt(position);
                    position++;
                    int entryCount = Integer.parseInt((String) response.elementAt(position));
                    group.options = new FillOption[entryCount];
                    for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                        FillOption entry = new FillOption();
                        position++;
                        entry.id = (String) response.elementAt(position);
                        position++;
                        entry.kind = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        entry.label = (String) response.elementAt(position);
                        position++;
                        entry.selected = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        // Field between selected and value, parsed and discarded; non-numeric text
                        // here throws and ends the call with -999.
                        Integer.parseInt((String) response.elementAt(position));
                        position++;
                        entry.value = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        entry.status = Integer.parseInt((String) response.elementAt(position));
                        group.options[entryIndex] = entry;
                    }
                    // Groups are appended to the caller's vector without clearing it, and groups
                    // parsed before a failure stay there even though -999 is returned.
                    groups.addElement(group);
                }
                return result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Posts content with c=7: credentials travel in p, the optional board raw in b, command in m
     * and option in o, while the content is URL-encoded into a separate c1 form field. The request
     * overload used fills item and results; the extra vector is dropped.
     */
    public static int postContent(DecodeTables tables, String command, int option, String content, ItemInfo item,
            Vector results, OutputHolder error, String board) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=7";
        // b is added only when a board is given; an empty string still adds "&b=" with no value.
        if (board != null) {
            query = query + "&b=" + board;
        }
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&m=" + command + "&o=" + option;
        String fieldName = "c1=";
        String fieldValue = FormScreen.urlEncode(content);
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector extra = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, query, fieldName, fieldValue, tables, item,
                    results, extra, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Stored credentials with c=16 to the user service; only the result code returns.
     */
    public final int requestUserState(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=16";
        return sendUserRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * Sends the stored code, the caller's old pin and the new pin as one hex payload with c=8. The
     * stored pin is replaced by newPin only on a 0 result, so a rejected change keeps the old one.
     * The old pin comes from the argument, not from Settings.
     */
    public final int changePin(String oldPin, String newPin, DecodeTables tables, OutputHolder error) {
        String params = Settings.getCode() + "," + oldPin;
        params = params + "," + newPin;
        String query = "&p=" + Marquee.toHex(params);
        query = query + "&c=8";
        int result;
        if ((result = sendUserRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables,
                null, error)) == 0) {
            Settings.setPin(newPin);
        }
        return result;
    }

    /**
     * No p parameter at all: only c=9, the full query and the version go to the user service.
     */
    public final int requestUserSync(DecodeTables tables, OutputHolder error) {
        return sendUserRequest("&c=9" + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * No credentials: the query mirrors the login form, buildShortQuery plus the stored phone
     * hex-encoded in n, with c=10.
     */
    public final int requestPhoneCheck(DecodeTables tables, OutputHolder error) {
        return sendUserRequest("&c=10" + Settings.buildShortQuery() + "&n=" + Marquee.toHex(Settings.getPhone())
                + "&v=" + Settings.getVersion(), tables, null, error);
    }

    /**
     * The three strings are comma-joined and URL-encoded as a whole into a z form field, while
     * credentials and option o stay in the query. For "a", "b", "c" the field text before encoding
     * is "a,b,c". The response fields are discarded.
     */
    public static int submitProfile(int option, String first, String second, String third, DecodeTables tables,
            OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=11" + "&o=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        String[] fieldNames = new String[1];
        String[] fieldValues = new String[1];
        fieldNames[0] = "z=";
        fieldValues[0] = first + "," + second + "," + third;
        fieldValues[0] = FormScreen.urlEncode(fieldValues[0]);
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, query, fieldNames, fieldValues, tables, response,
                    error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Stored credentials with c=12; the response vector is local, so only the result code reaches
     * the caller.
     */
    public static int requestUserCheck(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=12";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * The code is appended raw after z=, without encoding, with c=13.
     */
    public static int submitCode(String code, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=13&z=" + code;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Key and value go raw into z as key*value with c=14; for key k and value v that is "&z=k*v".
     */
    public static int submitCodePair(String key, String value, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=14&z=" + key + "*" + value;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, query, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Stored credentials with c=4. Passing null field names makes sendAccountFormRequest use the
     * overload without form fields.
     */
    public final int requestAccountStatus(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=4";
        return sendAccountFormRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), null, null,
                tables, null, error);
    }

    /**
     * Mode 1 maps to c=2, mode 2 to c=3, and any other mode, including 0, to c=5. value is
     * appended raw in z, while first and second are URL-encoded into c2 and c3 form fields.
     */
    public final int submitAccountForm(String value, String first, String second, int mode, DecodeTables tables,
            OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        if (mode == 1) {
            query = query + "&c=2";
        } else if (mode == 2) {
            query = query + "&c=3";
        } else {
            query = query + "&c=5";
        }
        query = query + "&z=" + value;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        String[] fieldNames = new String[2];
        String[] fieldValues = new String[2];
        // The field names are passed exactly as written: the second carries a leading "&" and the
        // first does not, the same pattern fetchGameExtData uses.
        fieldNames[0] = "c2=";
        fieldValues[0] = FormScreen.urlEncode(first);
        fieldNames[1] = "&c3=";
        fieldValues[1] = FormScreen.urlEncode(second);
        return sendAccountFormRequest(query, fieldNames, fieldValues, tables, null, error);
    }

    /**
     * Fetches a table with c=1. The query is tagged with the account-table service while the
     * request is made with the account service code, the same pairing sendAccountFormRequest uses.
     * The body is a row count followed by id, name, value triples; the three columns are appended
     * to columns as String arrays in the order ids, names, values.
     */
    public static int fetchAccountTable(Vector columns, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=1";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t="
                + StatusCodes.SERVICE_ACCOUNT_TABLE;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_ACCOUNT, query, tables, response, error)) == 0) {
                if (response.size() != 0) {
                    int count = Integer.parseInt(response.elementAt(0).toString());
                    // Removing the count shifts the triples to start at 0, so row index sits at
                    // 3*index. With count 2 the remaining fields are id0, name0, value0, id1,
                    // name1, value1.
                    response.removeElementAt(0);
                    String[] names = new String[count];
                    String[] values = new String[count];
                    String[] ids = new String[count];
                    for (int index = 0; index < count; index++) {
                        ids[index] = response.elementAt(index * 3).toString();
                        names[index] = response.elementAt(index * 3 + 1).toString();
                        values[index] = response.elementAt(index * 3 + 2).toString();
                    }
                    columns.addElement(ids);
                    columns.addElement(names);
                    columns.addElement(values);
                    return result;
                }
                // A 0 result with an empty body becomes -200, so a 0 returned from this method
                // means the three column arrays were appended.
                result = -200;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * The four client requests differ only in c, 1 to 4, and, for requestClientAction, a raw
     * action in a; sendClientRequest adds the client service tag and discards the response fields.
     */
    public final int requestClientInfo(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=1";
        return sendClientRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    public final int requestClientAction(String action, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2&a=" + action;
        return sendClientRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    public final int requestClientState(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=3";
        return sendClientRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    public final int requestClientUpdate(DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=4";
        return sendClientRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), tables, null,
                error);
    }

    /**
     * c=5 with a fixed action value; on success fields 0, 1 and 2 go to the three holders in
     * order. A body with fewer than three fields throws after filling the earlier holders and
     * returns -999.
     */
    public static int fetchClientVersion(DecodeTables tables, OutputHolder first, OutputHolder second,
            OutputHolder third, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=5&a=handbb";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_CLIENT;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_CLIENT, query, tables, response, error)) == 0) {
                first.text = (String) response.elementAt(0);
                second.text = (String) response.elementAt(1);
                third.text = (String) response.elementAt(2);
            }
            response.removeAllElements();
            response = null;
            return result;
        } catch (Exception e) {
            response.removeAllElements();
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Fetches one page of rows. argument goes into a only when non-null and non-empty; page goes
     * into a1. Unlike most calls here, the query has no buildFullQuery part, just credentials, c,
     * a, a1, version and service tag.
     */
    public static int fetchList(String command, int page, String argument, Vector rows, PageResult pageInfo,
            DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        if (argument != null && !argument.equals("")) {
            query = query + "&c=" + command + "&a=" + argument;
        } else {
            query = query + "&c=" + command;
        }
        query = query + "&a1=" + page;
        query = query + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_LIST;
        Vector response = new Vector();
        try {
            int result;
            if ((result = ResponseParser.request(StatusCodes.SERVICE_LIST, query, tables, response, error)) == 0) {
                // rows is cleared on a 0 result before parsing, so command "5" returns 0 with rows
                // empty and pageInfo untouched.
                rows.removeAllElements();
                if (!command.equals("5")) {
                    // Layout: current page, total pages, row count, column count, then cells row
                    // by row. Body {"1","3","2","3",a,b,c,d,e,f} gives page 1 of 3 and rows
                    // [a,b,c] and [d,e,f].
                    pageInfo.currentPage = Integer.parseInt(response.elementAt(0).toString());
                    pageInfo.totalPages = Integer.parseInt(response.elementAt(1).toString());
                    response.removeElementAt(0);
                    response.removeElementAt(0);
                    // After the two page fields are removed, index 0 is the row count and index 1
                    // the column count, read here in reverse order.
                    int columnCount = Integer.parseInt(response.elementAt(1).toString());
                    int rowCount = Integer.parseInt(response.elementAt(0).toString());
                    response.removeElementAt(0);
                    response.removeElementAt(0);
                    for (int row = 0; row < rowCount; row++) {
                        String[] cells = new String[columnCount];
                        // Cells 0 and 1 are filled for every row and cell 2 only when there are
                        // more than two columns; further columns stay null. A column count below 2
                        // makes the array too short and the call returns -999.
                        cells[0] = response.elementAt(row * columnCount).toString();
                        cells[1] = response.elementAt(row * columnCount + 1).toString();
                        if (columnCount > 2) {
                            cells[2] = response.elementAt(row * columnCount + 2).toString();
                        }
                        rows.addElement(cells);
                    }
                    return result;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * c=1 with type in z and option in a. The request call sits outside the try, so an exception
     * from it reaches the caller; only parsing failures become -200. Field 0 is the title and the
     * rest are names, so a 4-field body yields a title and 3 names, and an empty one throws and
     * gives -200.
     */
    public static int fetchItemNames(int type, int option, DecodeTables tables, OutputHolder error,
            OutputHolder title, StringArrayResult names) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=1&z=" + type + "&a=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_ITEM;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_ITEM, query, tables, response, error)) == 0) {
            try {
                title.text = (String) response.elementAt(0);
                names.values = new String[response.size() - 1];
                for (int index = 1; index < response.size(); index++) {
                    names.values[index - 1] = (String) response.elementAt(index);
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Requests one item with c=6, z=2 and the id raw in c2. parseItems fills a local counter and
     * list; on success only the first parsed item is copied into the caller's item. The request is
     * not inside a try, so its exceptions reach the caller.
     */
    public final int fetchItemDetail(DecodeTables tables, OutputHolder error, String id, ItemInfo item) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=6&z=2&c2=" + id;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_ITEM;
        Vector items = new Vector();
        ItemInfo counter = new ItemInfo();
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_ITEM, query, tables, response, error)) == 0) {
            // A malformed body turns a 0 from the request into -200 from parseItems.
            result = parseItems(response, counter, items);
        }
        response.removeAllElements();
        // When the result is nonzero or no items were parsed, item is left unchanged.
        if (result == 0 && items.size() != 0) {
            ItemInfo found = (ItemInfo) items.elementAt(0);
            // The id comes from the argument, not the response; a null name is replaced by an
            // empty string while icon, price, remark and description are copied as they are, null
            // included.
            item.setItemId(id);
            String name;
            if ((name = found.getItemName()) == null) {
                name = "";
            }
            item.setItemName(name);
            item.setIconUrl(found.getIconUrl());
            item.setPrice(found.getPrice());
            item.setRemark(found.getRemark());
            item.setDescription(found.getDescription());
        }
        items.removeAllElements();
        return result;
    }

    /**
     * item.toString() is URL-encoded into the c2 form field with c=7; a null item sends c2 with an
     * empty value.
     */
    public final int submitItem(DecodeTables tables, OutputHolder error, ItemInfo item) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=7";
        String[] fieldNames = new String[1];
        String[] fieldValues = new String[1];
        fieldNames[0] = "c2=";
        fieldValues[0] = "";
        if (item != null) {
            fieldValues[0] = fieldValues[0] + FormScreen.urlEncode(item.toString());
        }
        return sendItemFormRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), fieldNames,
                fieldValues, tables, error);
    }

    /**
     * ids are comma-joined raw into a c1 query parameter while content is URL-encoded into a c2
     * form field, with c=11 and type in z. Ids {"1","2"} give "&c1=1,2". A null array omits c1; an
     * empty array makes ids[-1] throw, and this method has no try.
     */
    public final int submitItemList(int type, String[] ids, String content, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=11&z=" + type;
        if (ids != null) {
            String idQuery = query + "&c1=";
            for (int index = 0; index < ids.length - 1; index++) {
                idQuery = idQuery + ids[index] + ",";
            }
            query = idQuery + ids[ids.length - 1];
        }
        String[] fieldNames = new String[1];
        String[] fieldValues = new String[1];
        fieldNames[0] = "c2=";
        fieldValues[0] = FormScreen.urlEncode(content);
        return sendItemFormRequest(query + Settings.buildFullQuery() + "&v=" + Settings.getVersion(), fieldNames,
                fieldValues, tables, error);
    }

    /**
     * Query c=2 with k fixed at -1 and option in q. The body is title, summary, then name, date,
     * amount triples; the vectors are filled in that field order, which differs from the parameter
     * order names, amounts, dates.
     */
    public static int fetchRecords(int type, int option, OutputHolder title, OutputHolder summary, Vector names,
            Vector amounts, Vector dates, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2&k=-1&q=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_RECORD;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_RECORD, query, tables, response, error)) == 0) {
            try {
                title.text = (String) response.elementAt(0);
                summary.text = (String) response.elementAt(1);
                // records follow the two header fields, three fields each
                if ((response.size() - 2) % 3 == 0) {
                    int count = (response.size() - 2) / 3;
                    for (int index = 0; index < count; index++) {
                        names.addElement(response.elementAt(index * 3 + 2));
                        dates.addElement(response.elementAt(index * 3 + 3));
                        amounts.addElement(response.elementAt(index * 3 + 4));
                    }
                } else {
                    // The result becomes -200 here while title and summary have already been
                    // written and no records added.
                    result = -200;
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * c=3 with a1=1, category raw in c1 and option in a2. The header order is name, status, title,
     * count, while fetchOrderSummary puts the title first. Record index is read from fields
     * 4*index+4 to 4*index+7.
     */
    public static int fetchOrderRecords(int option, String category, int type, OutputHolder title,
            OutputHolder name, OutputHolder status, OutputHolder count, Vector records, DecodeTables tables,
            OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=3&a1=1&c1=" + category + "&a2=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_ORDER;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_ORDER, query, tables, response, error)) == 0) {
            try {
                name.text = (String) response.elementAt(0);
                status.text = (String) response.elementAt(1);
                title.text = (String) response.elementAt(2);
                count.text = (String) response.elementAt(3);
                // A count larger than the remaining fields throws partway, returning -200 with
                // earlier records already appended to records.
                int recordCount = Integer.parseInt(count.text);
                for (int index = 0; index < recordCount; index++) {
                    StringRecord record = new StringRecord();
                    record.id = (String) response.elementAt(index * 4 + 4);
                    record.title = (String) response.elementAt(index * 4 + 5);
                    record.option = (String) response.elementAt(index * 4 + 6);
                    record.flag = (String) response.elementAt(index * 4 + 7);
                    records.addElement(record);
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * keys and values are paired into key*value items, comma-joined and URL-encoded into an a2
     * form field; the first value also goes raw into c1 with c=1 and a1=1. Keys {a,b} and values
     * {1,2} give "a*1,b*2" and c1=1. values needs at least as many elements as keys and at least
     * one, otherwise elementAt throws here with no try around it. Parsing is done by
     * requestOrderDetails.
     */
    public final int submitOrderItems(Vector keys, Vector values, int mode, Vector names, Vector ids,
            OutputHolder title, OutputHolder status, OutputHolder summary, Vector options, OutputHolder total,
            Vector records, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        StringBuffer selection = new StringBuffer();
        int size = keys.size();
        for (int index = 0; index < size; index++) {
            selection.append(keys.elementAt(index).toString());
            selection.append("*");
            selection.append(values.elementAt(index).toString());
            if (index != size - 1) {
                selection.append(",");
            }
        }
        String fieldName = "a2=";
        String fieldValue = FormScreen.urlEncode(selection.toString());
        query = query + "&c=1&a1=1&c1=" + values.elementAt(0).toString();
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        return requestOrderDetails(query + "&t=" + StatusCodes.SERVICE_ORDER, fieldName, fieldValue, names, ids,
                title, status, options, records, tables, error);
    }

    /**
     * c=4 with a1=1. The header is title, name, status, count, then id, name, value triples from
     * field 4, so entry index uses fields 3*index+4 to 3*index+6. A stated count beyond the fields
     * present throws and returns -200 with earlier entries already appended.
     */
    public static int fetchOrderSummary(int mode, OutputHolder title, OutputHolder name, OutputHolder status,
            OutputHolder count, Vector ids, Vector names, Vector values, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=4&a1=1";
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_ORDER;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_ORDER, query, tables, response, error)) == 0) {
            try {
                title.text = (String) response.elementAt(0);
                name.text = (String) response.elementAt(1);
                status.text = (String) response.elementAt(2);
                count.text = (String) response.elementAt(3);
                int entryCount = Integer.parseInt(count.text);
                for (int index = 0; index < entryCount; index++) {
                    ids.addElement(response.elementAt(index * 3 + 4));
                    names.addElement(response.elementAt(index * 3 + 5));
                    values.addElement(response.elementAt(index * 3 + 6));
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Mode and command go raw into c1 and c2, extra raw into c4, and the key*value pairs,
     * comma-joined and URL-encoded, into a c3 form field. Two empty vectors make elementAt(-1)
     * throw before the request, and the request call itself is outside any try. A body of six or
     * more fields is parsed in full; exactly two fields carry a notice and an error text; other
     * sizes leave the outputs untouched.
     */
    public static int fetchGameData(int mode, String command, Vector keys, Vector values, String extra,
            ResultInfo info, Vector options, PageResult pageInfo, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c1=" + mode + "&c2=" + command;
        StringBuffer selection = new StringBuffer();
        if (keys != null && values != null && keys.size() == values.size()) {
            int size = keys.size();
            for (int index = 0; index < size - 1; index++) {
                selection.append(keys.elementAt(index).toString());
                selection.append("*");
                selection.append(values.elementAt(index).toString());
                selection.append(",");
            }
            selection.append(keys.elementAt(size - 1).toString());
            selection.append("*");
            selection.append(values.elementAt(size - 1).toString());
        }
        String fieldName = "c3=";
        String fieldValue = FormScreen.urlEncode(selection.toString());
        query = query + "&c4=" + extra;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t=" + StatusCodes.SERVICE_GAME;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_GAME, query, fieldName, fieldValue, tables,
                response, error)) == 0) {
            // pageInfo.items is emptied or created before parsing, so a failure partway leaves it
            // holding the groups parsed so far.
            if (response.size() >= 6) {
                if (pageInfo.items != null) {
                    pageInfo.items.removeAllElements();
                } else {
                    pageInfo.items = new Vector();
                }
                try {
                    // position starts at -1 and is incremented before every read, so after the
                    // three fixed header fields it is 3, the index of the line count read next.
                    int position = -1;
                    position++;
                    // The notice is written to the shared HBMain.instance rather than to an
                    // argument, so it outlives this call through that instance.
                    HBMain.instance.notice = (String) response.elementAt(0);
                    position++;
                    info.code = Integer.parseInt((String) response.elementAt(1));
                    position++;
                    info.message = (String) response.elementAt(2);
                    position++;
                    int lineCount;
                    // info.lines is replaced only when the line count is positive; a count of 0
                    // keeps whatever array it held before.
                    if ((lineCount = Integer.parseInt((String) response.elementAt(3))) > 0) {
                        info.lines = new String[lineCount];
                        for (int index = 0; index < lineCount; index++) {
                            position++;
                            info.lines[index] = (String) response.elementAt(position);
                        }
                    }
                    // Trace with no lines and no options: ignored field at 4, flags 5, option
                    // count 6, group count 7, current page 8, total pages 9, first group from 10.
                    // A body of 6 to 9 fields passes the size check, runs out of fields and
                    // returns -200.
                    position++;
                    Integer.parseInt((String) response.elementAt(position));
                    position++;
                    pageInfo.flags = Integer.parseInt((String) response.elementAt(position));
                    position++;
                    int optionCount;
                    // Each option takes three fields: one read and ignored, then type and label.
                    // Options are appended to the caller's vector without clearing it.
                    if ((optionCount = Integer.parseInt((String) response.elementAt(position))) > 0) {
                        for (int index = 0; index < optionCount; index++) {
                            ListItem option = new ListItem();
                            position++;
                            response.elementAt(position);
                            position++;
                            option.type = Integer.parseInt((String) response.elementAt(position));
                            position++;
                            option.label = (String) response.elementAt(position);
                            options.addElement(option);
                        }
                    }
                    position++;
                    pageInfo.count = Integer.parseInt((String) response.elementAt(position));
                    position++;
                    pageInfo.currentPage = Integer.parseInt((String) response.elementAt(position));
                    position++;
                    pageInfo.totalPages = Integer.parseInt((String) response.elementAt(position));
                    // Each group is type and entry count, then five fields per entry: kind,
                    // required, width, key, value. One group of two entries therefore takes 2 + 10
                    // = 12 fields.
                    for (int groupIndex = 0; groupIndex < pageInfo.count; groupIndex++) {
                        Item group = new Item();
                        position++;
                        group.type = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        group.count = Integer.parseInt((String) response.elementAt(position));
                        group.kinds = new int[group.count];
                        group.required = new int[group.count];
                        group.widths = new int[group.count];
                        group.keys = new String[group.count];
                        group.values = new String[group.count];
                        int entryCount = group.count;
                        for (int entry = 0; entry < entryCount; entry++) {
                            position++;
                            group.kinds[entry] = Integer.parseInt((String) response.elementAt(position));
                            position++;
                            group.required[entry] = Integer.parseInt((String) response.elementAt(position));
                            position++;
                            group.widths[entry] = Integer.parseInt((String) response.elementAt(position));
                            position++;
                            group.keys[entry] = (String) response.elementAt(position);
                            position++;
                            group.values[entry] = (String) response.elementAt(position);
                        }
                        pageInfo.items.addElement(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -200;
                }
            } else if (response.size() == 2) {
                // A two-field body is read as notice plus error text, and the method still returns
                // the result the request gave.
                HBMain.instance.notice = (String) response.elementAt(0);
                error.text = response.elementAt(1).toString();
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Pairs are built from each key and value URL-encoded separately, then comma-joined as
     * key,value,key,value and passed as a z form field with c=1. The loop bound comes from
     * values.length, so keys needs at least that many elements; an empty values array makes
     * values[-1] throw with no try around it. The request call is outside the try as well.
     */
    public static int lookupPairs(String[] keys, String[] values, StringArrayResult firstColumn,
            StringArrayResult secondColumn, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=1";
        String pairs = "";
        for (int index = 0; index < values.length - 1; index++) {
            pairs = pairs + FormScreen.urlEncode(keys[index]) + "," + FormScreen.urlEncode(values[index]) + ",";
        }
        pairs = pairs + FormScreen.urlEncode(keys[values.length - 1]) + ","
                + FormScreen.urlEncode(values[values.length - 1]);
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t="
                + StatusCodes.SERVICE_LOOKUP;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_LOOKUP, query, "z=", pairs, tables, response,
                error)) == 0) {
            try {
                // An even field count is split alternately: {a,1,b,2} gives first column {a,b} and
                // second {1,2}, with index << 1 equal to 2*index. An odd count leaves both columns
                // untouched and the result stays 0.
                if (response.size() % 2 == 0) {
                    int count = response.size() / 2;
                    firstColumn.values = new String[count];
                    secondColumn.values = new String[count];
                    for (int index = 0; index < count; index++) {
                        firstColumn.values[index] = (String) response.elementAt(index << 1);
                        secondColumn.values[index] = (String) response.elementAt((index << 1) + 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * One key,value pair, each part URL-encoded, goes in the z field with c=2. Every response
     * field is copied in order into results.values; an empty body gives a zero-length array.
     */
    public static int lookupValues(String key, String value, StringArrayResult results, DecodeTables tables,
            OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2";
        String pair = FormScreen.urlEncode(key) + "," + FormScreen.urlEncode(value);
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t="
                + StatusCodes.SERVICE_LOOKUP;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_LOOKUP, query, "z=", pair, tables, response,
                error)) == 0) {
            try {
                results.values = new String[response.size()];
                for (int index = 0; index < response.size(); index++) {
                    results.values[index] = (String) response.elementAt(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Same pair encoding as lookupValues with c=3. Only a body of exactly twelve fields fills the
     * columns.
     */
    public static int lookupTable(String key, String value, StringArrayResult firstColumn,
            StringArrayResult secondColumn, StringArrayResult thirdColumn, StringArrayResult fourthColumn,
            DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=3";
        String pair = FormScreen.urlEncode(key) + "," + FormScreen.urlEncode(value);
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t="
                + StatusCodes.SERVICE_LOOKUP;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_LOOKUP, query, "z=", pair, tables, response,
                error)) == 0) {
            try {
                // three rows of four columns
                if (response.size() == 12) {
                    firstColumn.values = new String[3];
                    secondColumn.values = new String[3];
                    thirdColumn.values = new String[3];
                    fourthColumn.values = new String[3];
                    for (int row = 0; row < 3; row++) {
                        // Row r takes fields 4r to 4r+3, since row << 2 is 4*row; row 2 reads
                        // fields 8, 9, 10 and 11. Any other body size leaves the four columns
                        // untouched and still returns the request's result.
                        firstColumn.values[row] = (String) response.elementAt(row << 2);
                        secondColumn.values[row] = (String) response.elementAt((row << 2) + 1);
                        thirdColumn.values[row] = (String) response.elementAt((row << 2) + 2);
                        fourthColumn.values[row] = (String) response.elementAt((row << 2) + 3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * c=1 with category raw in c1, c2 fixed at 1 and option in o. The header is title, status,
     * count, then name and value pairs at 2*index+3 and 2*index+4; count 2 reads names at 3 and 5,
     * values at 4 and 6. A short body returns -200 with earlier pairs already appended.
     */
    public static int fetchQueryList(int option, String category, int type, DecodeTables tables, OutputHolder error,
            OutputHolder title, OutputHolder status, OutputHolder count, Vector names, Vector values) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=1&c1=" + category + "&c2=1" + "&o=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_QUERY;
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_QUERY, query, tables, response, error)) == 0) {
            try {
                title.text = (String) response.elementAt(0);
                status.text = (String) response.elementAt(1);
                count.text = (String) response.elementAt(2);
                int entryCount = Integer.parseInt(count.text);
                for (int index = 0; index < entryCount; index++) {
                    names.addElement(response.elementAt(index * 2 + 3));
                    values.addElement(response.elementAt(index * 2 + 4));
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Same query form as fetchQueryList with c=2 and the value raw in c3. A body with fewer than
     * three fields returns -200 after filling the holders it reached.
     */
    public static int submitQuery(int option, String category, int type, String value, DecodeTables tables,
            OutputHolder error, OutputHolder title, OutputHolder status, OutputHolder count) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c=2&c1=" + category + "&c2=1" + "&c3=" + value + "&o=" + option;
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion();
        query = query + "&t=" + StatusCodes.SERVICE_QUERY;
        Vector response = new Vector();
        int result;
        // Only the three header fields are read.
        if ((result = ResponseParser.request(StatusCodes.SERVICE_QUERY, query, tables, response, error)) == 0) {
            try {
                title.text = (String) response.elementAt(0);
                status.text = (String) response.elementAt(1);
                count.text = (String) response.elementAt(2);
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        return result;
    }

    /**
     * The selection pairs here are joined with "~~~~" rather than commas. Command, selection,
     * the stored session id (sent back as "o") and extra are each form-encoded into their own
     * form field.
     */
    public static int fetchGameExtData(int mode, String command, String extra, Vector keys, Vector values,
            PageResult pageInfo, DecodeTables tables, OutputHolder error) {
        String credentials = Settings.getCode() + "," + Settings.getPin();
        String query = "&p=" + Marquee.toHex(credentials);
        query = query + "&c1=" + mode;
        StringBuffer selection = new StringBuffer();
        // Keys {a,b} and values {1,2} give "a*1~~~~b*2". Null or mismatched vectors leave the
        // selection empty; two empty vectors make elementAt(-1) throw before the request, with no
        // try around it.
        if (keys != null && values != null && keys.size() == values.size()) {
            int size = keys.size();
            for (int index = 0; index < size - 1; index++) {
                selection.append(keys.elementAt(index).toString());
                selection.append("*");
                selection.append(values.elementAt(index).toString());
                selection.append("~~~~");
            }
            selection.append(keys.elementAt(size - 1).toString());
            selection.append("*");
            selection.append(values.elementAt(size - 1).toString());
        }
        query = query + Settings.buildFullQuery() + "&v=" + Settings.getVersion() + "&t="
                + StatusCodes.SERVICE_GAME_EXT;
        Vector response = new Vector();
        int result;
        // The request runs outside the try, so its exceptions reach the caller. Parsing needs at
        // least seven fields; a 0 result with fewer leaves pageInfo and the stored key unchanged.
        if ((result = ResponseParser.request(StatusCodes.SERVICE_GAME_EXT, query,
                new String[]{"c2=", "&c3=", "&o=", "&c4="},
                new String[]{FormScreen.urlEncode(command), FormScreen.urlEncode(selection.toString()),
                        FormScreen.urlEncode(Settings.getKey()), FormScreen.urlEncode(extra)},
                tables, response, error)) == 0 && response.size() >= 7) {
            // pageInfo.items is emptied or created first, so a failure midway leaves only the
            // groups parsed so far.
            if (pageInfo.items != null) {
                pageInfo.items.removeAllElements();
            } else {
                pageInfo.items = new Vector();
            }
            try {
                int position = -1;
                position++;
                pageInfo.message = (String) response.elementAt(0);
                position++;
                // Field 1 replaces the stored key before the rest is parsed, so a call that later
                // fails with -200 has already changed it.
                Settings.setKey((String) response.elementAt(1));
                position++;
                pageInfo.code = Integer.parseInt((String) response.elementAt(2));
                position++;
                pageInfo.flags = Integer.parseInt((String) response.elementAt(3));
                position++;
                pageInfo.count = Integer.parseInt((String) response.elementAt(4));
                position++;
                pageInfo.currentPage = Integer.parseInt((String) response.elementAt(5));
                position++;
                pageInfo.totalPages = Integer.parseInt((String) response.elementAt(6));
                // Each group is type, title, entry count, then six fields per entry: key, value,
                // hint, kind, required, width. One group of two entries uses fields 7 to 21: type
                // 7, title 8, count 9, entries 10 to 15 and 16 to 21.
                for (int groupIndex = 0; groupIndex < pageInfo.count; groupIndex++) {
                    Item group = new Item();
                    position++;
                    group.type = Integer.parseInt((String) response.elementAt(position));
                    position++;
                    group.title = (String) response.elementAt(position);
                    position++;
                    group.count = Integer.parseInt((String) response.elementAt(position));
                    int entryCount = group.count;
                    group.keys = new String[entryCount];
                    group.values = new String[entryCount];
                    group.hints = new String[entryCount];
                    group.kinds = new int[entryCount];
                    group.required = new int[entryCount];
                    group.widths = new int[entryCount];
                    for (int entry = 0; entry < entryCount; entry++) {
                        position++;
                        group.keys[entry] = (String) response.elementAt(position);
                        position++;
                        group.values[entry] = (String) response.elementAt(position);
                        position++;
                        group.hints[entry] = (String) response.elementAt(position);
                        position++;
                        group.kinds[entry] = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        group.required[entry] = Integer.parseInt((String) response.elementAt(position));
                        position++;
                        group.widths[entry] = Integer.parseInt((String) response.elementAt(position));
                    }
                    pageInfo.items.addElement(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Parses the order-detail body: a count, that many names, that many ids, title, status, then
     * per group a record count, an option count and the options, and finally seven-field records.
     * Everything is appended to the caller's vectors, and a failure partway returns -200 with the
     * partial contents left in place. The request call is outside the try.
     */
    private static int requestOrderDetails(String query, String fieldName, String fieldValue, Vector names,
            Vector ids, OutputHolder title, OutputHolder status, Vector options, Vector records,
            DecodeTables tables, OutputHolder error) {
        Vector response = new Vector();
        int result;
        if ((result = ResponseParser.request(StatusCodes.SERVICE_ORDER, query, fieldName, fieldValue, tables,
                response, error)) == 0) {
            try {
                int count = Integer.parseInt((String) response.elementAt(0));
                for (int index = 0; index < count; index++) {
                    names.addElement(response.elementAt(index + 1));
                    ids.addElement(response.elementAt(index + count + 1));
                }
                // Title and status follow the names and ids at 2*count+1 and 2*count+2. Moving
                // position on by 3 lands on the first group's option count, with its record count
                // just before it.
                int position = (count << 1) + 1;
                title.text = (String) response.elementAt(position);
                status.text = (String) response.elementAt(position + 1);
                position += 3;
                int recordCount = 0;
                for (int group = 0; group < count; group++) {
                    int optionCount = Integer.parseInt((String) response.elementAt(position));
                    recordCount += Integer.parseInt((String) response.elementAt(position - 1));
                    for (int option = 1; option <= optionCount; option++) {
                        options.addElement(response.elementAt(position + option));
                    }
                    // Skipping the options and two more fields lands on the next group's option
                    // count, whose record count sits right after the previous group's options.
                    // After the last group, position is one past the first record field, hence the
                    // decrement.
                    position = position + optionCount + 2;
                }
                // With count 1, two options and one record: count 0, name 1, id 2, title 3, status
                // 4, record count 5, option count 6, options 7 and 8; position becomes 10, then 9,
                // and the record fills fields 9 to 15.
                position--;
                // each record takes seven fields
                for (int index = 0; index < recordCount; index++) {
                    StringRecord record = new StringRecord();
                    // The first two fields of a record are read and dropped; url, title, text,
                    // hint and extra follow at offsets 2 to 6.
                    response.elementAt(index * 7 + position);
                    response.elementAt(index * 7 + position + 1);
                    record.url = (String) response.elementAt(index * 7 + position + 2);
                    record.title = (String) response.elementAt(index * 7 + position + 3);
                    record.text = (String) response.elementAt(index * 7 + position + 4);
                    record.hint = (String) response.elementAt(index * 7 + position + 5);
                    record.extra = (String) response.elementAt(index * 7 + position + 6);
                    records.addElement(record);
                }
            } catch (Exception e) {
                response.removeAllElements();
                e.printStackTrace();
                return -200;
            }
        }
        response.removeAllElements();
        return result;
    }

    /**
     * Adds the account service tag. A non-null results vector is handed to the request so the
     * caller sees the parsed fields; with null, a local vector takes them and they are dropped.
     */
    private static int sendAccountRequest(String query, DecodeTables tables, Vector results, OutputHolder error) {
        String request = query + "&t=" + StatusCodes.SERVICE_ACCOUNT;
        Vector response = results;
        if (results == null) {
            response = new Vector();
        }
        try {
            return ResponseParser.request(StatusCodes.SERVICE_ACCOUNT, request, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Adds the user service tag and sends with a fresh local vector, so parsed fields stay here;
     * the caller gets the result code, or -999 when the request throws.
     */
    private static int sendUserRequest(String query, DecodeTables tables, Vector results, OutputHolder error) {
        String request = query + "&t=" + StatusCodes.SERVICE_USER;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_USER, request, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * The query is tagged with the account-table service while the request goes out under the
     * account service code. Null field names select the plain overload; otherwise names and values
     * are parallel arrays sent as form fields.
     */
    private static int sendAccountFormRequest(String query, String[] fieldNames, String[] fieldValues,
            DecodeTables tables, Vector results, OutputHolder error) {
        String request = query + "&t=" + StatusCodes.SERVICE_ACCOUNT_TABLE;
        Vector response = new Vector();
        try {
            if (fieldNames == null) {
                return ResponseParser.request(StatusCodes.SERVICE_ACCOUNT, request, tables, response, error);
            }
            return ResponseParser.request(StatusCodes.SERVICE_ACCOUNT, request, fieldNames, fieldValues, tables,
                    response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Adds the client service tag; the response fields go to a local vector and only the result
     * code, or -999 on an exception, returns.
     */
    private static int sendClientRequest(String query, DecodeTables tables, Vector results, OutputHolder error) {
        String request = query + "&t=" + StatusCodes.SERVICE_CLIENT;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_CLIENT, request, tables, response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Adds the item service tag and sends the parallel form-field arrays; the response fields stay
     * in a local vector.
     */
    private static int sendItemFormRequest(String query, String[] fieldNames, String[] fieldValues,
            DecodeTables tables, OutputHolder error) {
        String request = query + "&t=" + StatusCodes.SERVICE_ITEM;
        Vector response = new Vector();
        try {
            return ResponseParser.request(StatusCodes.SERVICE_ITEM, request, fieldNames, fieldValues, tables,
                    response, error);
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }

    /**
     * Body layout: three numeric fields parsed and dropped, an item count at 3, then seven fields
     * per item: id, an ignored field, name, icon URL, price, remark, description. Item index fills
     * fields 7*index+4 to 7*index+10, so one item needs eleven fields. The count is stored in
     * counter before items are read, so after a -200 it can exceed the items appended.
     */
    private static int parseItems(Vector response, ItemInfo counter, Vector items) {
        try {
            // A non-numeric value in these three header fields throws and gives -200 even though
            // the numbers are not kept.
            Integer.parseInt((String) response.elementAt(0));
            Integer.parseInt((String) response.elementAt(1));
            Integer.parseInt((String) response.elementAt(2));
            counter.setCount(Integer.parseInt((String) response.elementAt(3)));
            int position = 3;
            for (int index = 0; index < counter.getCount(); index++) {
                ItemInfo item = new ItemInfo();
                position++;
                item.setItemId((String) response.elementAt(position));
                position++;
                response.elementAt(position);
                position++;
                item.setItemName((String) response.elementAt(position));
                position++;
                item.setIconUrl((String) response.elementAt(position));
                position++;
                item.setPrice((String) response.elementAt(position));
                position++;
                item.setRemark((String) response.elementAt(position));
                position++;
                item.setDescription((String) response.elementAt(position));
                items.addElement(item);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -200;
        }
    }
}
