/*
 * Keeps the client's settings in one SystemConfig held in a static field, backed by record 1 of a
 * record store named by its configTag. Every getter and setter first loads the record while the
 * loaded flag is false, so the first access of any kind reads the store. Each setter changes the
 * in-memory field, then rewrites the whole record through save and returns whether the write
 * succeeded. The swap methods exchange a primary and a secondary URL through two such setter
 * calls.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Settings {
    /**
     * Shared by every method and replaced only by load, which runs at most once because it sets
     * loaded.
     */
    private static SystemConfig store;
    private static boolean loaded = false;
    // -1: code and PIN both empty, 0: both set, -2: only one of them set
    public static int getStatus() {
        if (!loaded) load();
        // The status depends on store.code and store.pin, which are read through getCode()
        // and getPin(), not through getPhone().
        if ("".equals(store.code) && "".equals(store.pin))
            return -1;
        if (!"".equals(store.code) && !"".equals(store.pin))
            return 0;
        return -2;
    }
    public static String getVersion(){
        if (!loaded) load();
        return store.version;
    }
    public static String getPhone() {
        if (!loaded) load();
        return store.phone;
    }
    public static String getCode() {
        if (!loaded) load();
        return store.code;
    }
    public static String getAlias() {
        if (!loaded) load();
        return store.alias;
    }
    /**
     * The save result is dropped, so a failed write is not reported to the caller.
     */
    public static void setAlias(String newAlias) {
        if (!loaded) load();
        store.alias = newAlias;
        save();
    }
    public static String buildFullQuery() {
        String str;
        // The result is "&f=" plus the alias, then "&i=" with nothing after it, then "&n=" plus
        // the phone; for example "&f=ab&i=&n=123".
        str = "&f=";
        str = str + getAlias();
        str = str + "&i=";
        str = str + "&n=";
        str = str + getPhone();
        return str;
    }
    /**
     * This has the same start as buildFullQuery without the phone part; for example alias "ab"
     * gives "&f=ab&i=".
     */
    public static String buildShortQuery() {
        String str;
        str = "&f=";
        str = str + getAlias();
        str = str + "&i=";
        return str;
    }
    public static String getPin() {
        if (!loaded) load();
        return store.pin;
    }
    public static boolean isNotify() {
        if (!loaded) load();
        // Only "y" or "Y" count as on; any other value counts as off, including the "n" that
        // setNotify writes.
        if (store.notify.equals("y") || store.notify.equals("Y"))
            return true;
        return false;
    }
    public static String getVServerUrl1() {
    if (!loaded) load();
    return store.vServerUrl1;
}
    private static String getVServerUrl2() {
        if (!loaded) load();
        return store.vServerUrl2;
    }
    public static String getDataUrl1() {
        if (!loaded) load();
        return store.dataUrl1;
    }
    private static String getDataUrl2() {
        if (!loaded) load();
        return store.dataUrl2;
    }
    public static String getCdnUrl1() {
    if (!loaded) load();
    return store.cdnUrl1;
}
    private static String getCdnUrl2() {
        if (!loaded) load();
        return store.cdnUrl2;
    }
    public static String getIpUrl1() {
        if (!loaded) load();
        return store.ipUrl1;
    }
    private static String getIpUrl2() {
        if (!loaded) load();
        return store.ipUrl2;
    }
    public static String getProxyUrl() {
        if (!loaded) load();
        return store.proxyUrl;
    }
    public static String getMcPath() {
        if (!loaded) load();
        return store.mcPath;
    }
    public static String getGatewayPath() {
        if (!loaded) load();
        return store.gatewayPath;
    }
    public static String getJavaUrl1() {
        if (!loaded) load();
        return store.javaUrl1;
    }
    private static String getJavaUrl2() {
        if (!loaded) load();
        return store.javaUrl2;
    }
    public static String getKey() {
        if (!loaded) load();
        return store.key;
    }
    public static boolean setPhone(String newPhone) {
        if (!loaded) load();
        store.phone = newPhone;
        return save();
    }
    public static boolean setCode(String newCode) {
        if (!loaded) load();
        store.code = newCode;
        return save();
    }
    public static boolean setPin(String newPin) {
        if (!loaded) load();
        store.pin = newPin;
        return save();
    }
    /**
     * Stores lowercase "y" or "n", which isNotify reads back as true or false.
     */
    public static boolean setNotify(boolean newEnabled) {
        if (!loaded) load();
        if (newEnabled)
            store.notify = "y";
        else
            store.notify = "n";
        return save();
    }
    public static boolean setVServerUrl1(String newVServerUrl1) {
    if (!loaded) load();
    store.vServerUrl1 = newVServerUrl1;
    return save();
}
    public static boolean setVServerUrl2(String newVServerUrl2) {
        if (!loaded) load();
        store.vServerUrl2 = newVServerUrl2;
        return save();
    }
    public static boolean setDataUrl1(String newDataUrl1) {
        if (!loaded) load();
        store.dataUrl1 = newDataUrl1;
        return save();
    }
    public static boolean setDataUrl2(String newDataUrl2) {
        if (!loaded) load();
        store.dataUrl2 = newDataUrl2;
        return save();
    }
    public static boolean setCdnUrl1(String newCdnUrl1) {
    if (!loaded) load();
    store.cdnUrl1 = newCdnUrl1;
    return save();
}
    public static boolean setCdnUrl2(String newCdnUrl2) {
        if (!loaded) load();
        store.cdnUrl2 = newCdnUrl2;
        return save();
    }
    private static boolean setIpUrl1(String newIpUrl1) {
        if (!loaded) load();
        store.ipUrl1 = newIpUrl1;
        return save();
    }
    private static boolean setIpUrl2(String newIpUrl2) {
        if (!loaded) load();
        store.ipUrl2 = newIpUrl2;
        return save();
    }
    private static boolean setJavaUrl1(String newJavaUrl1) {
        if (!loaded) load();
        store.javaUrl1 = newJavaUrl1;
        return save();
    }
    private static boolean setJavaUrl2(String newJavaUrl2) {
        if (!loaded) load();
        store.javaUrl2 = newJavaUrl2;
        return save();
    }
    public static boolean setKey(String newKey) {
        if (!loaded) load();
        store.key = newKey;
        return save();
    }
    /**
     * With url1 "A" and url2 "B", url1 becomes "B" and then url2 becomes "A". Each setter saves,
     * so the record is written twice, and after the first write both slots hold "B". The other
     * swap methods follow the same order.
     */
    public static void swapVServerUrls() {
        String temp = getVServerUrl1();
        setVServerUrl1(getVServerUrl2());
        setVServerUrl2(temp);
    }
    public static void swapDataUrls() {
        String temp = getDataUrl1();
        setDataUrl1(getDataUrl2());
        setDataUrl2(temp);
    }
    public static void swapCdnUrls() {
        String temp = getCdnUrl1();
        setCdnUrl1(getCdnUrl2());
        setCdnUrl2(temp);
    }
    public static void swapIpUrls() {
        String temp = getIpUrl1();
        setIpUrl1(getIpUrl2());
        setIpUrl2(temp);
    }
    public static void swapJavaUrls() {
        String temp = getJavaUrl1();
        setJavaUrl1(getJavaUrl2());
        setJavaUrl2(temp);
    }


    
    // Reads the stored record; if it cannot be parsed, overwrites it with the defaults
    private static void load() {
        // A fresh SystemConfig supplies the defaults that stay in effect when the store is empty,
        // unreadable or fails to open.
        store = new SystemConfig();
        // Set before any reading, so even a failed load is not retried and later calls work on the
        // defaults.
        loaded = true;
        RecordStore rs = null;
        try {
            // Passing true creates the store if it does not exist; a new empty store leaves the
            // defaults unsaved until the first setter runs.
            rs = RecordStore.openRecordStore(store.configTag, true);
            if (rs.getNumRecords() > 0) {
                // The settings are read from record 1 only.
                byte[] buf = rs.getRecord(1);
                if (!store.fromBytes(buf)) {
                    buf = store.toBytes();
                    rs.setRecord(1, buf, 0, buf.length);
                }
            }
        } catch (Exception e) {
            // Errors are only printed; callers of the getters never see them.
            e.printStackTrace();
        } finally {
            // The store is closed on every path, and a failure to close is printed rather than
            // thrown.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
  
    /**
     * Returns false when opening or writing the store throws; the in-memory value is changed
     * either way.
     */
    private static boolean save() {
        RecordStore rs = null;
        try {
            // Serializes the whole config, so any setter rewrites every field, not just the one it
            // changed.
            byte[] buf = store.toBytes();
            rs = RecordStore.openRecordStore(store.configTag, true);
            // A store with no records gets its first one through addRecord, which in a new store
            // takes id 1, the id that load reads.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, buf, 0, buf.length);
            else
                rs.addRecord(buf, 0, buf.length);
            // The result is true once the write has returned; a later failure to close does not
            // change it.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
