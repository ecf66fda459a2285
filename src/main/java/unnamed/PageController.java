package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Pages through the server's content pages outside "21" (news, leisure, life, books, pictures...).
 * A request names a page key and the reply's code says what the key is: 3 a list, which fills the
 * page and shows it in the menu with one registered entry page per row; 1 an article and 2 a
 * picture, shown with the 正文/评论 tabs over the list they belong to. Comments go to CommentScreen.
 */
public final class PageController implements ScreenHandler, Callback {
    /**
     * The first instance built is kept. Later ones do not replace it.
     */
    public static PageController instance = null;
    // The page asked for last: a list, or an entry page registered under its list.
    private PageState page;
    // "1" asks for the page, "4" keeps the entry shown in the user's 我的书架.
    private String mode = "1";
    // The search page and its condition, sent only with requests for that page.
    private static PageState host;
    private static String[] conditionKeys;
    private static String[] conditionLabels;

    public PageController() {
        if (instance == null) {
            instance = this;
        }
    }

    public final void onShow(PageState page) {
        // An entry key may stand on several lists; it belongs to the one it is opened from.
        PageState list = HBMain.instance.canvas.mainPanel.getCurrentItem();
        // tokens and index are checked before they are compared.
        if (list.tokens != null && list.index < list.tokens.length && page.key.equals(list.tokens[list.index])) {
            page.parentKey = list.key;
        }
        gotoPage(page, 1);
    }

    /**
     * Sets the search condition of the host page; the 100047 that follows asks for its list.
     */
    public final void setSearchCondition(String[] keys, String[] labels, PageState host) {
        conditionKeys = keys;
        conditionLabels = labels;
        PageController.host = host;
    }

    /**
     * Runs on the worker: one request for the page, then the page the reply's code asks for.
     */
    public final void execute() {
        try {
            Vector keys = new Vector();
            Vector values = new Vector();
            // Identity comparison: only that exact PageState sends the condition. labels must be
            // at least as long as keys.
            if (page == host) {
                for (int i = 0; i < conditionKeys.length; i++) {
                    keys.addElement(conditionKeys[i]);
                    values.addElement(conditionLabels[i]);
                }
            } else {
                // Other pages still send one empty key and value pair.
                keys.addElement("");
                values.addElement("");
            }
            ResultInfo info = new ResultInfo();
            Vector options = new Vector();
            PageResult result = new PageResult();
            OutputHolder output = new OutputHolder();
            int status = ServerRequest.fetchGameData(page.pageNo, page.key, keys, values, mode, info, options,
                    result, new DecodeTables(), output);
            if (status != 0) {
                CallLogPanel.showError(status, output.text);
                return;
            }
            // A reply without a page (an entry kept, nothing found) only carries the server's text;
            // after keeping an entry, 返回 shows the entry again.
            if (result.items == null || info.code == 3 && result.items.size() == 0) {
                if (mode.equals("4")) {
                    HBMain.instance.canvas.showMessageWithListener(output.text, this);
                } else {
                    HBMain.instance.canvas.showMessage(output.text);
                }
                return;
            }
            if (info.code == 3) {
                // The entries of the list page shown before are dropped from the menus first.
                if (page.tokens != null) {
                    for (int i = 0; i < page.tokens.length; i++) {
                        HBMain.instance.menus.removeMenu(page.tokens[i]);
                    }
                }
                int count = result.items.size();
                page.total = count;
                page.titles = new String[count];
                page.pageKeys = new String[count];
                page.tokens = new String[count];
                page.codes = new int[count];
                for (int i = 0; i < count; i++) {
                    Item entry = (Item) result.items.elementAt(i);
                    // Both the page key and the token are the row's first key. The title is its
                    // first value.
                    page.pageKeys[i] = entry.keys[0];
                    page.tokens[i] = entry.keys[0];
                    page.titles[i] = entry.values[0];
                    HBMain.instance.menus.addMenu(page.key, page.tokens[i], 90100);
                }
                // The reply's page numbers replace the requested ones.
                page.pageNo = result.currentPage;
                page.pageMax = result.totalPages;
                new CommandMenu("3", page.pageNo, page.pageMax, page, options);
                MenuScreen.resetCursor(page);
                HBMain.instance.canvas.updatePanel(page);
                HBMain.instance.canvas.showParent();
                return;
            }
            // An entry is shown over its list, whose index is the entry.
            PageState list = HBMain.instance.menus.findMenu(page.parentKey);
            page.pageNo = result.currentPage;
            page.pageMax = result.totalPages;
            // Cleared first, because buildScreen tells a text entry from a picture by whether a
            // title is set.
            CommandMenu.clearStatics();
            if (info.code == 2) {
                Item picture = (Item) result.items.elementAt(0);
                int loaded = ResponseParser.download(picture.keys[0], picture.values[0]);
                if (loaded != 0) {
                    CallLogPanel.showError(loaded, "下载图片失败，请稍候再试！");
                    return;
                }
                byte[] bytes = ResponseParser.getDownloadedBytes();
                // Undecodable bytes throw here. The catch below shows the general message.
                Image image = Image.createImage(bytes, 0, bytes.length);
                CommandMenu menu = new CommandMenu("2", page.pageNo, page.pageMax, list, options);
                menu.setTitleImage(image);
                HBMain.instance.canvas.showImageDialog(image, menu.getMenu(), this);
            } else {
                // For example, message "A" with lines {"B","C"} gives "A\nB\nC".
                StringBuffer text = new StringBuffer(info.message);
                if (info.lines != null) {
                    for (int i = 0; i < info.lines.length; i++) {
                        text.append("\n").append(info.lines[i]);
                    }
                }
                CommandMenu menu = new CommandMenu("1", page.pageNo, page.pageMax, list, options);
                menu.setTitle(text.toString());
                HBMain.instance.canvas.showDialogWithTitle(text.toString(), menu.getMenu(), this);
            }
        } catch (Exception e) {
            // Also catches a failed page-number parse or a missing host from onCommand.
            e.printStackTrace();
            HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
        }
    }

    /**
     * List commands come from the menu page shown, which is also the list under an entry shown;
     * entry commands page through the entry asked for last.
     */
    public final void onCommand(MenuItem item, int command) {
        try {
            PageState list = HBMain.instance.canvas.mainPanel.getCurrentItem();
            switch (command) {
            case 6:
                buildScreen();
                break;
            case 200:
                openEntry(list, list.index);
                break;
            case 100000:
                // gotoPage clamps the number. Next on the last page reloads the last page.
                gotoPage(list, list.pageNo + 1);
                break;
            case 100001:
                gotoPage(list, list.pageNo - 1);
                break;
            case 100002:
                // openEntry ignores an index outside the list.
                openEntry(list, list.index - 1);
                break;
            case 100003:
                openEntry(list, list.index + 1);
                break;
            case 100004:
                // Entry commands use the page asked for last, not the shown list.
                gotoPage(page, page.pageNo - 1);
                break;
            case 100005:
                gotoPage(page, page.pageNo + 1);
                break;
            case 100006:
            case 100034:
            case 100035:
                // Resends the last page in mode "4". gotoPage sets mode back to "1" for the next
                // request.
                mode = "4";
                HBMain.instance.worker.execute(this);
                break;
            case 100007:
            case 100008:
                new CommentScreen().onCommand(item, command);
                break;
            case 100015:
                askPage(100017, list);
                break;
            case 100017:
                // A non-numeric input throws NumberFormatException, which is caught below.
                gotoPage(list, Integer.parseInt(item.getItem(0).getFooter()));
                break;
            case 100032:
                gotoPage(page, 1);
                break;
            case 100033:
                gotoPage(page, page.pageMax);
                break;
            case 100047:
                // host is null until setSearchCondition has run. The null then throws and is
                // caught below.
                gotoPage(host, 1);
                break;
            case 100070:
                askPage(100071, page);
                break;
            case 100071:
                gotoPage(page, Integer.parseInt(item.getItem(0).getFooter()));
                break;
            case 100072:
                gotoPage(list, 1);
                break;
            case 100073:
                gotoPage(list, list.pageMax);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
        }
    }

    /**
     * Shows the entry again (the 正文 tab, or 返回 after a message).
     */
    public final void buildScreen() {
        if (CommandMenu.getTitle() != null) {
            HBMain.instance.canvas.showDialogWithTitle(CommandMenu.getTitle(), CommandMenu.getTopMenu(), this);
        } else {
            HBMain.instance.canvas.showImageDialog(CommandMenu.getTitleImage(), CommandMenu.getTopMenu(), this);
        }
    }

    /**
     * Asks for page number no of the page, kept within 1 and its page count once that is known.
     */
    private void gotoPage(PageState page, int no) {
        // pageMax 0 means the page count is not known yet, so only the lower bound applies. With
        // pageMax 5, 7 becomes 5 and 0 becomes 1.
        if (page.pageMax > 0 && no > page.pageMax) {
            no = page.pageMax;
        }
        if (no < 1) {
            no = 1;
        }
        page.pageNo = no;
        // execute requests this page.
        this.page = page;
        mode = "1";
        HBMain.instance.worker.execute(this);
    }

    /**
     * Opens the list's entry at index, moving the list's selected row with it; an index outside
     * the list does nothing.
     */
    private void openEntry(PageState list, int index) {
        // total is checked before tokens. The list code sets total to the tokens' length.
        if (index < 0 || index >= list.total || list.tokens == null || list.tokens[index] == null) {
            return;
        }
        list.index = index;
        // The cursor row is kept and the list scrolls under it. Cursor 3 with index 1 gives offset
        // -2, so the offset becomes 0 and the cursor becomes 1.
        list.offset = index - list.cursor;
        if (list.offset < 0) {
            list.offset = 0;
            list.cursor = index;
        }
        PageState entry = HBMain.instance.menus.findMenu(list.tokens[index]);
        // The entry is shown over the list it was opened from.
        entry.parentKey = list.key;
        gotoPage(entry, 1);
    }

    private void askPage(int command, PageState page) {
        MenuItem menuitem = new MenuItem();
        // At most 4 digits. The hint shows the current page and the page count.
        menuitem.addItem(2, "", "输入页码(" + page.pageNo + " ~ " + page.pageMax + ")", "", 4);
        menuitem.title = "请输入页码：";
        CommandList commandlist = new CommandList();
        // The same dialog serves the list (100017) and the entry (100071), told apart by the
        // command id.
        commandlist.addItem(command, "", "确定", -1);
        commandlist.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
    }
}
