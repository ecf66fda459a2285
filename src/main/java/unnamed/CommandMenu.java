/*
 * Builds the command menus and page data for list, picture and account screens from a page key, a
 * page position and a vector of ListItem entries. The five-argument constructor picks a layout by
 * key and either fills the instance menu (a CommandList) or writes parallel label and id arrays
 * into the PageState. setTitle, setTitleImage and setLabels then copy that menu into static lists
 * read by the static getters, so the last call from any instance wins until clearStatics resets
 * them. loadPageData separately fills a PageState's titles, keys, tokens and codes, either from
 * the menu store or from fixed entries, and registers child pages through HBMain.instance.menus.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CommandMenu {
    private PageState page;
    private CommandList menu = null;
    /**
     * Set by the constructor when a data item of type 2 or 3 appears in a key "1", "4" or "2"
     * menu, or always for key "4"; nothing clears it, so it stays true for the life of the
     * instance.
     */
    private boolean commentEnabled = false;

    /**
     * Static state shared by every instance: "" until setTitle runs, and null after setTitleImage
     * or clearStatics.
     */
    private static String currentTitle = "";
    /**
     * topMenu and bottomMenu hold copies of some instance's menu, made by setTitle/setTitleImage
     * and setLabels respectively.
     */
    private static CommandList topMenu = null;

    private static String[] leftLabels = null;
    private static String[] rightLabels = null;
    private static CommandList bottomMenu = null;
    private static Image titleImage = null;

    /**
     * Leaves menu and page null; setTitle, setTitleImage and setLabels call menu.size(), so they
     * need an instance built with the five-argument constructor.
     */
    public CommandMenu() {
    }

    /**
     * Page keys "1" and "4" fill the menu with paging, footer and data commands; "2" builds the
     * picture browser menu; "3" and "5" write into page.extras and page.commandIds instead of the
     * menu; "6" builds a confirm menu with paging. Any other key leaves the menu empty.
     */
    public CommandMenu(String pageKey, int pageNo, int pageMax,
                       PageState page, Vector list) {

        if (menu != null) {
            menu = null;
        }

        // Each constructor call starts from an empty CommandList, and items keep the order in
        // which they are added.
        menu = new CommandList();
        this.page = page;
        boolean hasPage = false;

        if (pageKey.equals("1") || pageKey.equals("4")) {
            int count = list.size();
            // footer and footerCode are parallel vectors: footerCode stores each command id as a
            // string, which is parsed back to an int when the footer is added to the menu.
            Vector footer = new Vector();
            Vector footerCode = new Vector();

            // Add previous & next links
            if (page.index <= page.total - 1
                    && page.total > 1 && pageKey.equals("1")
                    && !page.key.equals("100")) {
                // Footer commands appear only for key "1" with more than one entry and a page key
                // other than "100". A middle index gets previous (100002) and next (100003), index
                // 0 only next, and the last index only previous; for example total 3 with index 2
                // yields just 100002.
                if (page.index > 0
                        && page.index < page.total - 1) {
                    // It is not first page and it is not last page.
                    footer.addElement("上一条");
                    footerCode.addElement(String.valueOf(100002));
                    footer.addElement("下一条");
                    footerCode.addElement(String.valueOf(100003));
                } else if (page.index == 0) {
                    footer.addElement("下一条");
                    footerCode.addElement(String.valueOf(100003));
                } else {
                    footer.addElement("上一条");
                    footerCode.addElement(String.valueOf(100002));
                }
            }
            int footerCount = footer.size();

            int maxi = footerCount;

            // pageNo is the current page number and pageMax the page count. When pageNo equals pageMax this
            // is the last page, so only backward navigation is offered.
            if (pageNo < pageMax) {
                // hasPage records that a forward paging command was added; below it only adjusts
                // the starting value of k.
                hasPage = true;

                // It is not last page
                if (pageNo > 1) {
                    maxi += 6;
                    // It is not first page.
                    menu.addItem(100005, "", "下一页", 1);
                    menu.addItem(100004, "", "上一页", -1);

                    menu.addItem(100032, "", "返回首页", -1);
                    menu.addItem(100033, "", "最后一页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);

                } else {
                    // It is the first page.
                    maxi += 4;
                    menu.addItem(100005, "", "下一页", 1);
                    menu.addItem(100033, "", "最后一页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);
                }
            }

            // It is the last page
            else {
                // On the last page, back (-201) comes first and is the only entry with type 1;
                // when more pages follow, next page (100005) takes type 1 and back is appended at
                // the end with type -1.
                menu.addItem(-201, "", "返回", 1);
                // It is not the first page
                if (pageNo > 1) {
                    maxi += 4;
                    menu.addItem(100004, "", "上一页", -1);

                    menu.addItem(100032, "", "返回首页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);

                } else {
                    maxi += 1;
                }
            }

            // Add footers
            int j = 0;
            // k only offsets the loop index: j - k always runs from 0 to footerCount - 1, so the
            // footers are appended in order after the paging commands whatever k is. Example: page
            // 1 of 3 with one footer gives maxi = 1 + 4 = 5 and k = 5 - 1 - 1 = 3, so j runs over
            // 3 alone and reads footer 0.
            int k = maxi - footerCount;
            if (hasPage) {
                k--;
            }
            for (j = k; j < footerCount + k; j++) {
                String code = footerCode.elementAt(j - k).toString();
                menu.addItem(Integer.parseInt(code), "", footer.elementAt(j - k).toString(), -1);
            }

            // Add data items;
            if (count > 0) {
                for (j = 0; j < count; j++) {
                    int type = 0;
                    type = ((ListItem) list.elementAt(j)).type;
                    int id = 0;
                    // Item types map to command ids as 1→100006, 2→100008, 3→100007, 5→100013,
                    // 8→100010 and 9→100034; any other type keeps id 0 while its label is still
                    // added. Types 2 and 3 also enable comments.
                    if (type == 1) {
                        id = 100006;
                    } else if (type == 2) {
                        id = 100008;
                        commentEnabled = true;
                    } else if (type == 3) {
                        id = 100007;
                        commentEnabled = true;
                    } else if (type == 5) {
                        id = 100013;
                    } else if (type == 8) {
                        id = 100010;
                    } else if (type == 9) {
                        id = 100034;
                    }
                    menu.addItem(id, "", ((ListItem) list.elementAt(j)).label, -1);
                }
            }
            // Key "4" adds refresh and comment commands after the data items and enables comments
            // regardless of the item types.
            if (pageKey.equals("4")) {
                menu.addItem(100009, "", "刷新", -1);
                menu.addItem(100008, "", "发表评论", -1);
                commentEnabled = true;
            }

            // Mirrors the last-page case above, so back appears exactly once in this branch.
            if (pageNo < pageMax) {
                menu.addItem(-201, "", "返回", -1);
            }

        } else if (pageKey.equals("2")) {
            // Picture branch: navigation depends on page.index and page.total (the picture
            // position), not on pageNo and pageMax.
            int count = list.size();
            // k becomes the type of the back command: it stays -1 when next (type 1) is added, and
            // becomes 1 otherwise.
            int k = -1;
            // A next command needs total > 2 and an index before the last, so with total 2 even
            // index 0 falls to the else path and gets no next. Example: total 5, index 0 gives
            // next and favorite; index 4 gives previous and favorite.
            if (page.total - 1 > page.index
                    && page.total > 2) {
                if (page.index > 0) {
                    // It is not first page
                    menu.addItem(100003, "", "下一张", 1);
                    menu.addItem(100002, "", "上一张", -1);
                    menu.addItem(100035, "", "收藏图片", -1);
                } else {
                    menu.addItem(100003, "", "下一张", 1);
                    menu.addItem(100035, "", "收藏图片", -1);
                }
            } else {
                k = 1;
                if (page.index > 0) {
                    // It is last page but not first page
                    menu.addItem(100002, "", "上一张", -1);
                }
                menu.addItem(100035, "", "收藏图片", -1);
            }

            // Only types 2 and 3 get ids here; items of other types are added with id 0.
            for (int i = 0; i < count; i++) {
                int type = 0;
                type = ((ListItem) list.elementAt(i)).type;
                int id = 0;
                if (type == 2) {
                    id = 100008;
                    commentEnabled = true;
                } else if (type == 3) {
                    commentEnabled = true;
                    id = 100007;
                }
                menu.addItem(id, "", ((ListItem) list.elementAt(i)).label, -1);
            }
            menu.addItem(-201, "", "返回", k);
        } else if (pageKey.equals("3")
                || pageKey.equals("5")) {
            int count = 0;
            // list may be null in this branch and then counts as zero items.
            if (list != null) {
                count = list.size();
            }
            CommandList navList = new CommandList();
            // k starts at 1 to reserve slot 0 of the output arrays and grows by the number of
            // navigation commands added, so k - 1 equals navList's size; for example page 2 of 4
            // gives k = 6.
            int k = 1;
            int nextType = 1;
            // Key "5" gives the next-page command type -1 instead of 1.
            if (pageKey.equals("5")) {
                nextType = -1;
            }
            // This branch reads pageNo and pageMax from the stored page, not the pageNo and pageMax
            // arguments.
            if (this.page.pageNo < this.page.pageMax) {
                if (this.page.pageNo > 1) {
                    // It is not first page
                    k += 5;
                    // These paging ids (100000, 100001, 100072, 100073, 100015) differ from the
                    // ones used for keys "1", "4" and "6".
                    navList.addItem(100000, "", "下一页", nextType);
                    navList.addItem(100001, "", "上一页", -1);

                    navList.addItem(100072, "", "返回首页", -1);
                    navList.addItem(100073, "", "最后一页", -1);
                    navList.addItem(100015, "", "页面跳转", -1);
                } else {
                    k += 3;
                    navList.addItem(100000, "", "下一页", nextType);
                    navList.addItem(100073, "", "最后一页", -1);
                    navList.addItem(100015, "", "页面跳转", -1);
                }
            } else {
                if (this.page.pageNo > 1) {
                    k += 3;
                    navList.addItem(100001, "", "上一页", -1);

                    navList.addItem(100072, "", "返回首页", -1);
                    navList.addItem(100015, "", "页面跳转", -1);
                }
            }
            // Layout: slot 0 holds the primary command, slots 1..k-1 the navigation commands, and
            // the last count slots the data items. Example: page 1 of 3 with 2 items gives k = 4
            // and length 6, with [0] view, [1..3] next/last/jump and [4..5] the items.
            this.page.extras = new String[count + k];
            this.page.commandIds = new int[count + k];

            // For key "5", slot 0 is view (200) when navigation exists and select (100082)
            // otherwise. The trailing data slots are never written here, so their labels stay null
            // and their ids 0, and one hint with id 100081 is stored before returning.
            if (pageKey.equals("5")) {
                if (k > 1) {
                    this.page.extras[0] = "点击查看";
                    this.page.commandIds[0] = 200;
                } else {
                    this.page.extras[0] = "选择";
                    this.page.commandIds[0] = 100082;
                }

                for (int i = 0; i < navList.toArray().length; i++) {
                    this.page.extras[i + 1] = navList.get(i).getLabel();
                    this.page.commandIds[i + 1] = navList.get(i).getId();
                }

                this.page.hints = new String[1];
                this.page.sizes = new int[1];
                this.page.hints[0] = "返回";
                this.page.sizes[0] = 100081;
                return;
            }

            // extras.length is greater than 1 whenever navigation or data exist, so only a page
            // with neither gets the shorter label; slot 0's id is 200 in both cases.
            if (this.page.extras.length > 1) {
                this.page.extras[0] = "点击查看";
            } else {
                this.page.extras[0] = "查看";
            }
            int navCount = navList.toArray().length;
            for (int i = 0; i < navCount; i++) {
                this.page.extras[i + 1] = navList.get(i).getLabel();
                this.page.commandIds[i + 1] = navList.get(i).getId();
            }
            this.page.commandIds[0] = 200;

            // Item types 5, 6, 7 and 8 map to 100013, 100012, 100011 and 100010; any other type
            // leaves its id at 0.
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    this.page.extras[i + navCount + 1] = ((ListItem) list.elementAt(i)).label;
                    if (((ListItem) list.elementAt(i)).type == 5) {
                        this.page.commandIds[i + navCount + 1] = 100013;
                    } else if (((ListItem) list.elementAt(i)).type == 6) {
                        this.page.commandIds[i + navCount + 1] = 100012;
                    } else if (((ListItem) list.elementAt(i)).type == 7) {
                        this.page.commandIds[i + navCount + 1] = 100011;
                    } else if (((ListItem) list.elementAt(i)).type == 8) {
                        this.page.commandIds[i + navCount + 1] = 100010;
                    }
                }
            }

        } else if (pageKey.equals("6")) {
            // Key "6": back (type 1) and confirm come first, followed by the same paging ids as
            // keys "1" and "4", all with type -1; on a single page only back and confirm remain.
            menu.addItem(100083, "", "返回", 1);
            menu.addItem(100084, "", "确定", -1);

            if (pageNo < pageMax) {
                // It is not last page
                if (pageNo > 1) {
                    // It is not first page.
                    menu.addItem(100005, "", "下一页", -1);
                    menu.addItem(100004, "", "上一页", -1);
                    menu.addItem(100032, "", "返回首页", -1);
                    menu.addItem(100033, "", "最后一页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);
                } else {
                    // It is the first page.
                    menu.addItem(100005, "", "下一页", -1);
                    menu.addItem(100033, "", "最后一页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);
                }
            }

            // It is the last page
            else {
                if (pageNo > 1) {
                    // It is not the first page
                    menu.addItem(100004, "", "上一页", -1);
                    menu.addItem(100032, "", "返回首页", -1);
                    menu.addItem(100070, "", "页面跳转", -1);
                }
            }
        }
    }

    public final PageState getPage() {
        return this.page;
    }

    public final boolean isCommentEnabled() {
        return commentEnabled;
    }

    public final CommandList getMenu() {
        return menu;
    }

    /**
     * Replaces the shared top menu with a fresh copy of this instance's items (id, extra, label,
     * type) and stores the title; titleImage keeps whatever value it had before.
     */
    public final void setTitle(String title) {
        if (topMenu != null) {
            topMenu = null;
        }
        topMenu = new CommandList();
        currentTitle = title;
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            topMenu.addItem(menu.get(i).getId(),
                    menu.get(i).getExtra(), menu.get(i).getLabel(),
                    menu.get(i).getType());
        }
    }

    /**
     * Makes the same copy as setTitle, but sets the shared title to null and stores the image
     * instead.
     */
    public final void setTitleImage(Image image) {
        if (topMenu != null) {
            topMenu = null;
        }
        topMenu = new CommandList();
        currentTitle = null;
        titleImage = image;
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            topMenu.addItem(menu.get(i).getId(),
                    menu.get(i).getExtra(), menu.get(i).getLabel(),
                    menu.get(i).getType());
        }
    }

    /**
     * Replaces the shared bottom menu with a copy of this menu and stores both label arrays as
     * given.
     */
    public final void setLabels(String left[], String right[]) {
        if (bottomMenu != null) {
            bottomMenu = null;
        }
        bottomMenu = new CommandList();
        leftLabels = left;
        rightLabels = right;
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            bottomMenu.addItem(menu.get(i).getId(),
                    menu.get(i).getExtra(), menu.get(i).getLabel(),
                    menu.get(i).getType());
        }
    }

    /**
     * Resets all shared state; afterwards getTitle returns null rather than the initial "".
     */
    public static void clearStatics() {
        titleImage = null;
        bottomMenu = null;
        leftLabels = null;
        rightLabels = null;
        topMenu = null;
        currentTitle = null;
    }


    public static CommandList getBottomMenu() {
        return bottomMenu;
    }

    public static CommandList getTopMenu() {
        return topMenu;
    }

    public static String getTitle() {
        return currentTitle;
    }

    public static Image getTitleImage() {
        return titleImage;
    }

    public static String[] getLeftLabels() {
        return leftLabels;
    }

    public static String[] getRightLabels() {
        return rightLabels;
    }

    /**
     * Replaces the stored page and fills it. Returns true when stored items exist or the key is
     * one of "-101", "-102", "-103" or "-104"; returns false for any other key without stored
     * items, and false on any exception, for example when the store returns fewer than five rows.
     */
    public final boolean loadPageData(PageState page) {
        this.page = page;

        boolean result = true;
        // Rows used: row 0 for pageKeys and tokens, row 2 for titles and row 4 for options, with
        // column i giving the i-th entry. When the array exists but row 0 is empty, the fixed-key
        // branch below runs.
        String[][] keyValues = HBMain.instance.menuStore.getItemsFor(this.page.key);

        try {
            if (keyValues != null && keyValues[0].length > 0) {

                int datacount = keyValues[0].length;

                // 天气预报
                if ("1".equals(this.page.key)) {
                    // Key "1" gets one fixed first entry plus one entry per stored column; entry 0
                    // has no pageKey and is not registered, and options after entry 0 and all
                    // codes stay null or 0.
                    this.page.total = datacount + 1;
                    this.page.titles = new String[datacount + 1];
                    this.page.pageKeys = new String[datacount + 1];
                    this.page.codes = new int[datacount + 1];
                    this.page.tokens = new String[datacount + 1];
                    this.page.options = new String[datacount + 1];

                    this.page.titles[0] = "天气预报";
                    this.page.tokens[0] = "HBWeather";
                    this.page.options[0] = "0";

                    // Stored columns begin at entry 1, hence the i - 1 index.
                    for (int i = 1; i < datacount + 1; i++) {
                        this.page.pageKeys[i] = keyValues[0][i - 1];
                        this.page.titles[i] = keyValues[2][i - 1];
                        this.page.tokens[i] = keyValues[0][i - 1];
                        HBMain.instance.menus.addMenu(page.key, this.page.tokens[i], 90100);
                    }
                    return result;
                }

                // start is the index of the first stored entry: 1 when a fixed entry is prepended
                // and 0 otherwise.
                int start = 0;

                // 我的书架
                if ("8".equals(this.page.key)) {
                    // Key "8" prepends an entry with key and token "100". Example: 3 stored
                    // columns give datacount 4, so entry 0 is fixed and entries 1..3 read columns
                    // 0..2.
                    start = 1;
                    datacount++;
                    this.page.total = datacount;
                    this.page.titles = new String[datacount];
                    this.page.pageKeys = new String[datacount];
                    this.page.codes = new int[datacount];
                    this.page.tokens = new String[datacount];
                    this.page.options = new String[datacount];
                    this.page.pageKeys[0] = "100";
                    this.page.titles[0] = "我的书架";
                    this.page.tokens[0] = "100";
                    this.page.options[0] = "0";
                    HBMain.instance.menus.addMenu(page.key, this.page.tokens[0], 90100);
                } else if ("21".equals(this.page.key)) {
                    start = 1;
                    datacount++;
                    // Key "21" prepends an entry with key and token "-101" in the same way and
                    // also sets loadState to -20.
                    this.page.loadState = -20;
                    this.page.total = datacount;
                    this.page.titles = new String[datacount];
                    this.page.pageKeys = new String[datacount];
                    this.page.codes = new int[datacount];
                    this.page.tokens = new String[datacount];
                    this.page.options = new String[datacount];
                    this.page.pageKeys[0] = "-101";
                    this.page.titles[0] = "购物钱包";
                    this.page.tokens[0] = "-101";
                    this.page.options[0] = "0";
                    HBMain.instance.menus.addMenu(page.key, this.page.tokens[0], 90100);
                } else {
                    this.page.total = datacount;
                    this.page.titles = new String[datacount];
                    this.page.pageKeys = new String[datacount];
                    this.page.codes = new int[datacount];
                    this.page.tokens = new String[datacount];
                    this.page.options = new String[datacount];
                }

                for (int i = start; i < datacount; i++) {
                    this.page.pageKeys[i] = keyValues[0][i - start];
                    this.page.titles[i] = keyValues[2][i - start];
                    this.page.tokens[i] = keyValues[0][i - start];
                    this.page.options[i] = keyValues[4][i - start];
                    HBMain.instance.menus.addMenu(page.key, this.page.tokens[i], 90100);
                }
            } else {
                // Without stored items, only the fixed keys below fill the page. For "-101",
                // entries 0 and 3 carry codes, while entries 1 and 2 carry tokens "-102" and
                // "-103", registered as child pages whose keys this method handles through
                // fillAccountMenu.
                if ("-101".equals(this.page.key)) {
                    this.page.total = 4;

                    this.page.extras = new String[1];
                    this.page.extras[0] = "选择";
                    this.page.hints = new String[1];
                    this.page.hints[0] = "返回";

                    this.page.titles = new String[4];
                    this.page.pageKeys = new String[4];
                    this.page.codes = new int[4];
                    this.page.tokens = new String[4];

                    this.page.titles[0] = "查询余额";
                    this.page.titles[1] = "购物充值";
                    this.page.titles[2] = "替人充值";
                    this.page.titles[3] = "购物说明";

                    this.page.codes[0] = 210301;
                    this.page.tokens[1] = "-102";
                    this.page.tokens[2] = "-103";
                    this.page.codes[3] = 210302;

                    HBMain.instance.menus.addMenu(page.key, this.page.tokens[1], 90100);
                    HBMain.instance.menus.addMenu(page.key, this.page.tokens[2], 90100);
                } else if ("-102".equals(this.page.key)) {
                    fillAccountMenu();
                } else if ("-103".equals(this.page.key)) {
                    fillAccountMenu();
                } else if ("-104".equals(this.page.key)) {
                    // "-104" has no entries; it only gets the select and back labels and id
                    // 210307.
                    this.page.total = 0;

                    this.page.extras = new String[1];
                    this.page.extras[0] = "选择";
                    this.page.hints = new String[1];
                    this.page.hints[0] = "返回";
                    this.page.id = 210307;
                } else {
                    result = false;
                }
            }
            return result;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Fills the five fixed entries shared by keys "-102" and "-103", and is called only for those
     * two keys. The codes depend on the key, entries 0 and 1 share a code, and the last entry
     * carries a token instead of a code.
     */
    private void fillAccountMenu()  {
        this.page.total = 5;

        this.page.extras = new String[1];
        this.page.extras[0] = "选择";
        this.page.hints = new String[1];
        this.page.hints[0] = "返回";

        this.page.titles = new String[5];
        this.page.pageKeys = new String[5];
        this.page.codes = new int[5];
        this.page.tokens = new String[5];

        this.page.titles[0] = "移动充值卡";
        this.page.titles[1] = "联通充值卡";
        this.page.titles[2] = "电信充值卡";
        this.page.titles[3] = "更多充值卡";
        this.page.titles[4] = "银 行 转 账";

        if ("-102".equals(this.page.key)) {
            this.page.codes[0] = 210303;
            this.page.codes[1] = 210303;
            this.page.codes[2] = 210304;
            this.page.codes[3] = 210309;
        } else if ("-103".equals(this.page.key)) {
            this.page.codes[0] = 210305;
            this.page.codes[1] = 210305;
            this.page.codes[2] = 210306;
            this.page.codes[3] = 210310;
        }

        // Entry 4's token "-104" is registered as a child of this page, and loadPageData fills
        // that key with its id-only page.
        this.page.tokens[4] = "-104";
        HBMain.instance.menus.addMenu(page.key, this.page.tokens[4], 90100);
    }
}
