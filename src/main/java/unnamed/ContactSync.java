/*
 * Uploads the contacts of a chosen device contact list to a server in batches, or downloads the
 * server's records page by page into that list, and edits the two stored modes that govern
 * merging. onShow picks the action; for actions 64 (upload) and 65 (download) execute is reached
 * twice: the first time it checks PIM support and presents a list chooser, and the chooser's
 * command, handled in onCommand, records the list and hands this object to the worker again so the
 * transfer runs. During a transfer the vectors hold the local items and the name and number pairs
 * being sent or received, and they are emptied when the transfer method returns. Action 66 opens
 * the settings dialog, whose save command stores the chosen modes.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public final class ContactSync implements ScreenHandler, Callback {

    /**
     * 64 runs an upload and 65 a download (see startSync), 66 opens the settings dialog and 67
     * shows the help text.
     */
    private int action;
    /**
     * Both record the option order buildScreen showed: 0 when the stored mode "0" was listed
     * first, 1 when the order was swapped; onCommand needs this to turn a checked position back
     * into a stored mode.
     */
    private int uploadSetting = 0;
    private int downloadSetting = 0;
    /**
     * Pairs sent per upload request.
     */
    private int batchSize = 50;
    /**
     * An upload derives it from the number of pairs; a download takes it, and currentPage, from
     * each successful server reply.
     */
    private int pageCount = 0;
    private int currentPage = 1;
    /**
     * Sent as the first field of every uploaded record.
     */
    private String groupId = "1";
    /**
     * Latest server text, shown with any error status through CallLogPanel.showError.
     */
    private String serverMessage;
    private Vector items = new Vector(); // PIM items
    private Vector remoteNames = new Vector(); // server records
    private Vector contactNames = new Vector(); // contact names
    private Vector phoneNumbers = new Vector(); // phone numbers
    /**
     * Opened by execute on listName; saveContacts commits changed and new contacts into it.
     */
    private PIMList contactList;
    /**
     * Set when the chooser is shown and read only when the following execute call runs the
     * transfer.
     */
    private boolean isDownload;
    /**
     * Number of pairs sent or received, shown in the success message.
     */
    private int recordCount;
    private String listName;
    /**
     * False after onShow, so the next execute call only presents the chooser; true once it has, so
     * the following call transfers.
     */
    private boolean dialogShown;

    /**
     * The action comes from the selected code when the page carries a code array, otherwise from
     * the page id; 64 and 65 both start work on the worker, and which direction runs is decided
     * later in execute.
     */
    public final void onShow(PageState p) {
        // Cleared so the next execute call shows the list chooser first instead of syncing
        // straight away.
        dialogShown = false;
        if (p.codes != null) {
            action = p.codes[p.index];
        } else {
            action = p.id;
        }
        switch (action) {
        case 64:
            HBMain.instance.canvas.waitCancelled = false;
            runOnWorker();
            return;

        case 65:
            HBMain.instance.canvas.waitCancelled = false;
            runOnWorker();
            return;

        case 66:
            buildScreen();
            return;

        case 67:
            HBMain.instance.canvas.showMessage("*注：您必须有充值成功的记录才能进行[号簿管家]中的功能\n1.上传设置:\n1).以手机数据为准:上传电话簿时候，如果数据中心原来已经保存有相同的联系人名称，则会保存上传中的新的电话号码。\n2).以服务器数据为准:上传电话簿时候，如果数据中心原来已经保存有相同的联系人名称，则不会保存上传中的新的电话号码，而是以原来保存的电话号码为准。\n2.下载设置:\n1).覆盖方式:下载电话簿时候，如果手机电话簿跟下载的电话簿中有相同的联系人名称，则会把原来的号码更新为下载的电话号码。\n2).追加方式:下载电话簿时候，如果手机电话簿跟下载的电话簿中有相同的联系人名称，则会增加相同名称的联系人和电话号码，不会覆盖原来的电话号码。");
            break;
        }
    }

    private void runOnWorker() {
        HBMain.instance.worker.execute(this);
    }

    /**
     * Reports missing PIM support when the microedition.pim.version system property is absent or
     * no contact lists are returned; mode 64 opens the chooser for upload and any other mode for
     * download. showListChooser runs inside this try, so a SecurityException or
     * IllegalArgumentException from its own listPIMLists call also ends in these handlers.
     */
    private void startSync(int mode) {
        String version;
        if ((version = System.getProperty("microedition.pim.version")) == null) {
            HBMain.instance.canvas.showMessage("非常抱歉，您的手机不支持此功能!");
            return;
        }
        try {
            String[] lists;
            if ((lists = PIM.getInstance().listPIMLists(1)) == null) {
                HBMain.instance.canvas.showMessage("非常抱歉，您的手机不支持此功能!");
            } else {
                if (mode == 64) showListChooser(false); else showListChooser(true);
            }
            return;
        } catch (SecurityException e) {
            HBMain.instance.canvas.showMessage("您的手机由于安全设置无法读取电话簿");
            return;
        }
        catch (IllegalArgumentException e) {
            HBMain.instance.canvas.showMessage("您的手机不存在通讯录");
            return;
        }
    }

    /**
     * Offers each contact list as an option of one choice item, with its position ("0", "1", ...)
     * and the list name; the first option starts checked. Command 100059 is labelled for the
     * chosen direction and -201 goes back, and the dialog reports its commands to this object.
     */
    private void showListChooser(boolean download) {
        MenuItem menu = new MenuItem();
        isDownload = download;
        String[] lists;
        String[] indexes = new String[(lists = PIM.getInstance().listPIMLists(1)).length];
        String[] names = new String[lists.length];
        boolean[] checked = new boolean[lists.length];
        for (int i = 0; i < lists.length; i++) {
            names[i] = lists[i];
            indexes[i] = String.valueOf(i);
            // The first list starts chosen, as the settings form does, so the command always has one.
            checked[i] = i == 0;
        }
        menu.addChoice(1, "", "通讯录", indexes, names, checked);
        String label = "下载";
        if (!download) label = "上传";
        CommandList commands;
        (commands = new CommandList()).addItem(-201, "", "返回", 1);
        commands.addItem(100059, "", label, -1);
        HBMain.instance.canvas.presentDialog(menu, commands, this);
    }

    /**
     * The first call after onShow for action 64 or 65 only presents the chooser; a later call
     * reads every item of listName into items and runs the direction set by isDownload, then
     * reports 0 with the record count, -2 as an empty list, and any other status through
     * CallLogPanel.showError.
     */
    public final void execute() {
        if (!dialogShown) {
            if (action == 64) {
                startSync(action);
                dialogShown = true;
                return;
            }
            if (action == 65) {
                startSync(action);
                dialogShown = true;
                return;
            }
        }
        try {
            contactList = PIM.getInstance().openPIMList(1, 3, listName);
            Enumeration enumeration = contactList.items();
            while (enumeration.hasMoreElements()) {
                PIMItem item = (PIMItem) enumeration.nextElement();
                items.addElement(item);
            }
            if (!isDownload) {
                int result = uploadContacts();
                // Each path closes the list once its transfer is done.
                contactList.close();
                items.removeAllElements();
                remoteNames.removeAllElements();
                contactNames.removeAllElements();
                phoneNumbers.removeAllElements();
                if (result == 0) {
                    HBMain.instance.canvas.showMessage(new StringBuffer("上传电话簿成功 ,上传 ").append(recordCount).append("条记录。").toString());
                } else if (result == -2) {
                    HBMain.instance.canvas.showMessage("您选择的电话簿内容为空 ");
                } else {
                    CallLogPanel.showError(result, serverMessage);
                }
            } else {
                int result = downloadContacts();
                contactList.close();
                items.removeAllElements();
                remoteNames.removeAllElements();
                contactNames.removeAllElements();
                phoneNumbers.removeAllElements();
                if (result == 0) {
                    HBMain.instance.canvas.showMessage(new StringBuffer("下载电话簿成功  ,更新 ").append(recordCount).append("条记录。").toString());
                } else if (result == -2) {
                    HBMain.instance.canvas.showMessage("您选择的电话簿内容为空");
                } else {
                    CallLogPanel.showError(result, serverMessage);
                }
            }
        } catch (PIMException e) {
            HBMain.instance.canvas.showMessage("您的手机不支持电话簿上传和下载功能");
        }
        catch (SecurityException e) {
            HBMain.instance.canvas.showMessage("您的手机由于安全设置无法进行电话簿操作");
        }
        catch (IllegalArgumentException e) {
            HBMain.instance.canvas.showMessage("您的手机不存在通讯录");
        }
    }

    // Returns 0 on success, -2 for an empty list, -999 on read failure, else the server status.
    private int uploadContacts() {
        // Only a list with no items counts as empty; a list whose contacts lack names or values in
        // field 115 yields zero pairs, sends no request and returns 0.
        if (items.size() == 0) return -2;
        try {
            int size = items.size();
            // Each value of field 115 becomes its own pair with the contact's name, so a contact
            // with two numbers adds two pairs; items without a usable name add none.
            for (int i = 0; i < size; i++) {
                PIMItem item = (PIMItem) items.elementAt(i);
                String name;
                if ((name = extractName(item)) != null) {
                    int countValues = item.countValues(115);
                    for (int j = 0; j < countValues; j++) {
                        String number;
                        if ((number = item.getString(115, j)) != null) {
                            contactNames.addElement(name);
                            phoneNumbers.addElement(number);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading ends the upload here, before any request is sent.
            return -999;
        }
        recordCount = contactNames.size();
        // With 120 pairs and batchSize 50, pages is 2 and remainder 20, so pageCount is 3 and the
        // requests cover [0,50), [50,100) and [100,120). With 100 pairs the remainder is 0 and the
        // second full batch's status is returned.
        int pages = contactNames.size() / batchSize;
        int remainder = contactNames.size() - pages * batchSize;
        pageCount = pages;
        if (remainder > 0) pageCount++;
        currentPage = 1;
        int result = 0;
        // A nonzero status from any batch returns at once and later batches are not sent; a
        // one-second pause follows every full batch, including the last one before the remainder.
        for (int page = 0; page < pages; page++) {
            if ((result = uploadBatch(page * batchSize, (page + 1) * batchSize)) != 0) return result;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentPage++;
        }
        if (remainder > 0) result = uploadBatch(pages * batchSize, pages * batchSize + remainder);
        return result;
    }

    /**
     * The first fetch asks for currentPage as it stands and, on success, takes pageCount and
     * currentPage from the reply; later pages follow until currentPage passes pageCount, with a
     * one-second pause after each, so a reply of page 1 of 3 that echoes each page leads to
     * fetches for pages 2 and 3. A failing later page returns its status without saving; a first
     * status of 501 returns at once, while any other first status still saves what was collected
     * and returns that status, or -7 if saving fails.
     */
    private int downloadContacts() {
        int firstResult = fetchNextPage();
        currentPage++;
        if (firstResult == 0) {
            while (currentPage <= pageCount) {
                // Each fetch appends that page's records to contactNames and phoneNumbers.
                if ((firstResult = fetchNextPage()) != 0) return firstResult;
                currentPage++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (firstResult == 501) return firstResult;
        recordCount = contactNames.size();
        if (saveContacts()) return firstResult; else return -7;
    }

    /**
     * Joins pairs start to end-1 as groupId,number,name triples separated by commas, so two pairs
     * give "1,N1,A1,1,N2,A2"; the payload is URL-encoded and sent under the key a=.
     */
    private int uploadBatch(int start, int end) {
        StringBuffer buffer = new StringBuffer();
        for (int index = start; index < end; index++) {
            if (index != start) buffer.append(",");
            buffer.append(groupId).append(",").append((String) phoneNumbers.elementAt(index)).append(",").append((String) contactNames.elementAt(index));
        }
        DecodeTables tables = new DecodeTables();
        OutputHolder output = new OutputHolder();
        // The upload and download modes are parsed as integers here, so a stored value that is not
        // numeric throws NumberFormatException.
        int uploadMode = Integer.parseInt(SettingsStore.getUploadMode());
        int downloadMode = Integer.parseInt(SettingsStore.getDownloadMode());
        String payload = buffer.toString();
        String code = Settings.getCode();
        // The query carries the Settings.getCode and Settings.getPin values passed through
        // Marquee.toHex as p, c=1, the two stored modes as s1 and s2, Settings.buildFullQuery, the
        // version and the service type.
        String credentials = new StringBuffer(String.valueOf(code)).append(",").append(Settings.getPin()).toString();
        String credentialsQuery = new StringBuffer("&p=").append(Marquee.toHex(credentials)).toString();
        String settingsQuery = new StringBuffer(String.valueOf(credentialsQuery)).append("&c=1&s1=").append(uploadMode).append("&s2=").append(downloadMode).toString();
        String fullQuery = new StringBuffer(String.valueOf(settingsQuery)).append(Settings.buildFullQuery()).append("&v=").append(Settings.getVersion()).toString();
        String url = new StringBuffer(String.valueOf(fullQuery)).append("&t=").append(StatusCodes.SERVICE_RECORD).toString();
        Vector vector = new Vector();
        String[] keys = new String[1];
        String[] vals = new String[1];
        keys[0] = "a=";
        vals[0] = FormScreen.urlEncode(payload);
        int status = ResponseParser.request(StatusCodes.SERVICE_RECORD, url, keys, vals, tables, vector, output);
        serverMessage = output.text;
        return status;
    }

    /**
     * Asks ServerRequest.fetchRecords for page currentPage with the three record vectors; only on
     * status 0 are the reply's page total and page number parsed into pageCount and currentPage.
     */
    private int fetchNextPage() {
        OutputHolder pageCountHolder = new OutputHolder();
        OutputHolder currentPageHolder = new OutputHolder();
        DecodeTables tables = new DecodeTables();
        OutputHolder messageHolder = new OutputHolder();
        int status;
        if ((status = ServerRequest.fetchRecords(-1, currentPage, pageCountHolder, currentPageHolder, remoteNames, contactNames, phoneNumbers, tables, messageHolder)) == 0) {
            pageCount = Integer.parseInt(pageCountHolder.text);
            currentPage = Integer.parseInt(currentPageHolder.text);
        }
        // The server's text is kept on every reply, so that a refusal can be shown.
        serverMessage = messageHolder.text;
        return status;
    }

    // Returns the contact's formatted name, filling it in from the name parts when it is missing.
    private String extractName(PIMItem item) {
        // When field 105 holds no non-blank text, the name is built from the field 106 array as
        // element 1, a space, then element 0, so ["Y", "X"] gives "X Y", and it is written into
        // field 105 (added, or replacing a blank value). The item is not committed here;
        // saveContacts commits it on a match. An item with neither field, or with only empty
        // parts, gives null.
        boolean found = false;
        String formattedName;
        if (item.countValues(105) != 0 && (formattedName = item.getString(105, 0)) != null && formattedName.trim().length() > 0) found = true;
        if (!found && item.countValues(106) != 0) {
            String[] nameParts;
            if ((nameParts = item.getStringArray(106, 0)) != null) {
                StringBuffer buffer = new StringBuffer();
                if (nameParts[1] != null) buffer.append(nameParts[1]);
                if (nameParts[0] != null) {
                    if (buffer.length() > 0) buffer.append(" ");
                    buffer.append(nameParts[0]);
                }
                String joinedName;
                if ((joinedName = buffer.toString().trim()).length() > 0) {
                    if (item.countValues(105) == 0) {
                        item.addString(105, 0, joinedName);
                    } else {
                        item.setString(105, 0, 0, joinedName);
                    }
                }
            }
        }
        String name = null;
        String savedName;
        if (item.countValues(105) != 0 && (savedName = item.getString(105, 0)) != null && savedName.trim().length() != 0) name = savedName;
        return name;
    }

    /**
     * Download mode "0" selects the overwrite mode: a local contact whose name matches gets its
     * first number replaced (or gets the number, if it has none), and any other record becomes a
     * new contact; other settings append every downloaded record as a new contact.
     */
    private boolean saveContacts() {
        if ("0".equals(SettingsStore.getDownloadMode())) {
            int found = 0;
            int nameCount = contactNames.size();
            int contactCount = items.size();
            int index = 0;
            while (index < nameCount) {
                String name = (String) contactNames.elementAt(index);
                try {
                    // Each downloaded name is compared with the local items read before the
                    // download; the first item whose extracted name equals it gets the downloaded
                    // number as its first value of field 115, or as a new value with attribute 16
                    // when it has none, and is committed, and the search stops.
                    for (int j = 0; j < contactCount; j++) {
                        PIMItem item = (PIMItem) items.elementAt(j);
                        String localName;
                        if ((localName = extractName(item)) != null && localName.equals(name)) {
                            if (item.countValues(115) == 0) {
                                item.addString(115, 16, (String) phoneNumbers.elementAt(index));
                            } else {
                                item.setString(115, 0, 0, (String) phoneNumbers.elementAt(index));
                            }
                            item.commit();
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0) {
                        ContactList contacts = (ContactList) contactList;
                        PIMList list = contacts;
                        PIMItem item = contacts.createContact();
                        // A new contact stores the name in element 1 of the field 106 array with
                        // element 0 blank, which extractName turns back into just the name:
                        // "Name", a space and "" trim to "Name". An array size below 2 throws
                        // here, which ends saving with false.
                        if (list.isSupportedField(106)) {
                            String[] fields;
                            (fields = new String[list.stringArraySize(106)])[1] = (String) contactNames.elementAt(index);
                            fields[0] = "";
                            item.addStringArray(106, 0, fields);
                        }
                        if (list.isSupportedField(105)) item.addString(105, 0, (String) contactNames.elementAt(index));
                        if (list.isSupportedField(115)) item.addString(115, 16, (String) phoneNumbers.elementAt(index));
                        item.commit();
                    }
                    // Reset so the next downloaded name is searched afresh.
                    found = 0;
                    index++;
                } catch (Exception e) {
                    // Any exception stops saving and returns false, which downloadContacts reports
                    // as -7; contacts committed before it stay in the list.
                    return false;
                }
            }
            return true;
        }
        // Append mode makes every record a new contact, even when a local contact has the same
        // name; the count comes from remoteNames while the values come from contactNames and
        // phoneNumbers, so all three must have the same length.
        int count = remoteNames.size();
        int index = 0;
        while (index < count) {
            try {
                ContactList contacts = (ContactList) contactList;
                PIMList list = contacts;
                PIMItem item = contacts.createContact();
                if (list.isSupportedField(106)) {
                    String[] fields;
                    (fields = new String[list.stringArraySize(106)])[1] = (String) contactNames.elementAt(index);
                    fields[0] = "";
                    item.addStringArray(106, 0, fields);
                }
                if (list.isSupportedField(105)) item.addString(105, 0, (String) contactNames.elementAt(index));
                if (list.isSupportedField(115)) item.addString(115, 16, (String) phoneNumbers.elementAt(index));
                item.commit();
                index++;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Each setting is offered as two options with the stored mode first and checked; any stored
     * value other than "0" counts as the second mode. uploadSetting and downloadSetting keep the
     * order shown, and command 200 saves through onCommand.
     */
    public final void buildScreen() {
        MenuItem menu;
        (menu = new MenuItem()).title = "电话薄设置";
        String[] uploadValues = new String[2];
        String[] uploadLabels = new String[2];
        boolean[] uploadChecked = new boolean[2];
        String[] downloadValues = new String[2];
        String[] downloadLabels = new String[2];
        boolean[] downloadChecked = new boolean[2];
        if ("0".equals(SettingsStore.getUploadMode())) {
            uploadValues[0] = "0";
            uploadValues[1] = "1";
            uploadLabels[0] = "以手机数据为准";
            uploadLabels[1] = "以服务器数据为准";
            uploadChecked[0] = true;
            uploadChecked[1] = false;
            uploadSetting = 0;
        } else {
            uploadValues[0] = "0";
            uploadValues[1] = "1";
            uploadLabels[0] = "以服务器数据为准";
            uploadLabels[1] = "以手机数据为准";
            uploadChecked[0] = true;
            uploadChecked[1] = false;
            uploadSetting = 1;
        }
        menu.addChoice(0, "0", "上传设置：", uploadValues, uploadLabels, uploadChecked);
        if ("0".equals(SettingsStore.getDownloadMode())) {
            downloadValues[0] = "0";
            downloadValues[1] = "1";
            downloadLabels[0] = "覆盖方式";
            downloadLabels[1] = "追加方式";
            downloadChecked[0] = true;
            downloadChecked[1] = false;
            downloadSetting = 0;
        } else {
            downloadValues[0] = "0";
            downloadValues[1] = "1";
            downloadLabels[0] = "追加方式";
            downloadLabels[1] = "覆盖方式";
            downloadChecked[0] = true;
            downloadChecked[1] = false;
            downloadSetting = 1;
        }
        menu.addChoice(1, "1", "下载设置：", downloadValues, downloadLabels, downloadChecked);
        CommandList commands;
        (commands = new CommandList()).addItem(200, "0", "保存", -1);
        commands.addItem(-201, "1", "返回", 1);
        HBMain.instance.canvas.presentDialog(menu, commands, this);
    }

    /**
     * For 200, each checked position is mapped back through the order buildScreen recorded: with
     * stored upload mode "1" the options read server-first, so checking position 1 stores "0" and
     * position 0 keeps "1". For 100059 the transfer starts only when Settings.getStatus() is 0;
     * otherwise the account check runs instead.
     */
    public final void onCommand(MenuItem menu, int code) {
        switch (code) {
        case 200:
            int first = MenuItem.firstCheckedIndex(menu.getItem(0));
            if (uploadSetting == 0) {
                if (first == 0) {
                    SettingsStore.setUploadMode("0");
                } else {
                    SettingsStore.setUploadMode("1");
                }
            } else if (first == 0) {
                SettingsStore.setUploadMode("1");
            } else {
                SettingsStore.setUploadMode("0");
            }
            int second = MenuItem.firstCheckedIndex(menu.getItem(1));
            if (downloadSetting == 0) {
                if (second == 0) {
                    SettingsStore.setDownloadMode("0");
                } else {
                    SettingsStore.setDownloadMode("1");
                }
            } else if (second == 0) {
                SettingsStore.setDownloadMode("1");
            } else {
                SettingsStore.setDownloadMode("0");
            }
            HBMain.instance.canvas.showMessage("设置成功");
            return;

        case 100059:
            if (Settings.getStatus() != 0) {
                HBMain.instance.canvas.checkAccount();
                return;
            }
            // The value at the first checked position becomes listName; runOnWorker then leads to
            // the transfer, because dialogShown is already true.
            String[] listNames = menu.getItem(0).getValues();
            listName = listNames[MenuItem.firstCheckedIndex(menu.getItem(0))];
            runOnWorker();
            break;
        }
    }
}
