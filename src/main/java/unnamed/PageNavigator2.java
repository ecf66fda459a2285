/*
 * Drives a server-backed walk through pages of lists, forms and images. onShow sets the request
 * state (pageChain, currentCode, page numbers) from the shown PageState and calls refresh, which
 * queues this navigator on the worker. execute then sends one request and draws the reply as a
 * list panel, an input or choice form, or an image page. onCommand handles the user's commands on
 * those screens, such as paging, stepping back, submitting a form, dialling, or showing images,
 * and each then sets state and calls refresh again. The static pathStack, codeHistory and history
 * are shared by every instance and are what back and paging commands rebuild the request from.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Gets its command callbacks because every dialog it presents passes this object as the callback,
 * so onCommand sees the commands of all screens shown here.
 */
public final class PageNavigator2 extends ActionHandler implements Callback {
    /**
     * Page being served; after a list reply it is replaced by the page that CommandMenu builds, so
     * later commands act on that page.
     */
    private PageState pageState;
    /**
     * Position and page total of form and image replies (types 2 and 3), set from the reply and
     * moved by the form paging commands; list pages use pageState.pageNo and pageMax instead.
     */
    private static int pageIndex;
    private static int pageCount;
    /**
     * Page number sent with the request: pageIndex when restoring is set, otherwise
     * pageState.pageNo.
     */
    private int requestPage;
    /**
     * Comma-joined chain of page keys sent to the server, such as "R,T,K"; a chain with no comma
     * means the walk is at its first level.
     */
    private static String pageChain = null;
    /**
     * Values sent with the next request, filled by a form submit; clearInputs leaves one empty
     * entry in each list so a request never goes out with both lists empty.
     */
    private Vector displayValues = new Vector();
    private Vector inputValues = new Vector();
    /**
     * Code taken from the last reply's message and sent back with the next request; "0" marks the
     * start of a walk and selects the back-only command set on forms.
     */
    private static String currentCode = "0";
    /**
     * When true, execute asks for pageIndex (form paging) rather than the list page number.
     */
    private boolean restoring;
    /**
     * First navigator constructed; later constructions leave it unchanged.
     */
    public static PageNavigator2 instance = null;
    /**
     * Saved screens, each a two-element Vector of the form and its command list; showHistory
     * redisplays them without a new request.
     */
    private static Vector history = new Vector();
    /**
     * Holds the last image reply as caption, id array and url array, in that order at indexes 0, 1
     * and 2.
     */
    private static Vector pendingImages = new Vector();
    /**
     * Codes recorded after each reply; back and paging commands pick an earlier code from here and
     * trim the list.
     */
    private static Vector codeHistory = new Vector();
    /**
     * Makes the next execute download the pending images instead of sending a request.
     */
    private boolean showImages = false;
    /**
     * Downloaded images of the image page; loadImage sets it to null when a download fails.
     */
    private Image[] images = null;
    /**
     * One flag per form field, true where the field may be left empty; read by position in the
     * submit command.
     */
    private boolean[] optionalFlags = null;
    /**
     * Command menu of the image page, reused when the images or the caption are shown again.
     */
    private CommandList commands = null;
    /**
     * Static, so only the first image page after a navigator is constructed is saved to history.
     */
    private static boolean firstPage = true;
    /**
     * Page keys of the walk; element 0 is its root and the last element the most recent level.
     */
    private static Vector pathStack = new Vector();
    /**
     * Raw text lines of the form's header items, kept with their "###" part so a submit can pull a
     * dial number from them.
     */
    private Vector tagList = new Vector();
    /**
     * Number taken from tagList on submit; when set and all digits it is dialled instead of
     * sending the form.
     */
    private static String dialNumber = null;

    /**
     * Resets firstPage for every new navigator even though instance keeps only the first one.
     */
    public PageNavigator2() {
        if (instance == null) {
            instance = this;
        }
        this.showImages = false;
        firstPage = true;
    }

    /**
     * Chooses the chain for the first request of a page, clears the page's cached lists when a new
     * walk starts, then resets the form position and the inputs and calls refresh.
     */
    public final void onShow(PageState pageState) {
        this.pageState = pageState;
        // execute marks the page it builds from a list reply with loadState -1, so showing that
        // page again only sets the state and sends no request.
        if (this.pageState.loadState < 0) {
            this.pageState.loadState = 21;
        } else if (HBMain.instance.menus.hasMenuTarget(this.pageState.key)) {
        } else {
            // A page with several entries continues from its selected key; restoring makes execute
            // ask for pageIndex, and saved screens of the earlier walk are dropped.
            if (this.pageState.itemCount > 1 && this.pageState.pageKeys != null) {
                this.updatePath();
                this.restoring = true;
                history.removeAllElements();
            } else {
                if (this.pageState.parentKey != null && !this.pageState.parentKey.equals("")) {
                    PageState parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
                    // Pushes the parent's selected key, so the stack grows by one level per page
                    // opened below a parent.
                    pathStack.addElement(parent.pageKeys[parent.index]);
                    // Mid-walk the chain is root plus latest level, such as stack ["A","B","C"]
                    // giving "A,C", and the latest code is kept when more than one was recorded;
                    // at a walk's start the chain is just the parent's key and the stack is
                    // restarted with it.
                    if (!currentCode.equals("0")) {
                        dedupe(pathStack);
                        pageChain = pathStack.elementAt(0).toString() + "," + pathStack.elementAt(pathStack.size() - 1).toString();
                        dedupe(codeHistory);
                        int codeListSize = codeHistory.size();
                        if (codeListSize > 1) {
                            currentCode = codeHistory.elementAt(codeListSize - 1).toString();
                        }
                    } else {
                        pageChain = parent.pageKeys[parent.index];
                        pathStack.removeAllElements();
                        pathStack.addElement(pageChain);
                        currentCode = "0";
                    }
                } else {
                    // A page without a parent sends its own selected key as the chain.
                    pageChain = this.pageState.pageKeys[this.pageState.index];
                }

                // Clearing the cached lists makes execute rebuild them from the response
                // rather than mix old and new items.
                this.pageState.total = 0;
                this.pageState.pageNo = 1;
                this.pageState.pageMax = 1;
                this.pageState.itemCount = 0;
                this.pageState.titles = null;
                this.pageState.subtitles = null;
                this.pageState.tokens = null;
                this.pageState.pageKeys = null;
                this.pageState.codes = null;
                this.pageState.images = null;
                this.pageState.urls = null;
                this.restoring = false;
            }

            // Form paging always starts at page 1 of 1 for a page opened this way.
            pageIndex = 1;
            pageCount = 1;
            this.clearInputs();
            this.refresh();
        }
    }

    /**
     * Runs one round trip: either downloads the pending images or sends the request built from
     * requestPage, pageChain, currentCode and the two value lists, then draws the reply by its
     * type. Any exception shows a general error message instead of a screen.
     */
    public final void execute() {
        try {
            PageResult result = new PageResult();
            DecodeTables tables = new DecodeTables();
            OutputHolder addInfo = new OutputHolder();
            this.requestPage = 1;
            // Chooses the page to ask for; onShow and the paging commands set restoring before
            // calling refresh.
            if (this.restoring) {
                this.requestPage = pageIndex;
            } else {
                this.requestPage = this.pageState.pageNo;
            }

            // The image branch sends no request; it uses the ids and urls stored by the last type
            // 3 reply.
            if (this.showImages) {
                if (pendingImages != null && pendingImages.size() > 1) {
                    String[] ids = (String[])pendingImages.elementAt(1);
                    String[] urls = (String[])pendingImages.elementAt(2);
                    this.images = new Image[ids.length];
                    // With arrays of different lengths nothing is downloaded and the page shows an
                    // array of empty slots.
                    if (ids.length == urls.length) {
                        for(int i = 0; i < ids.length; ++i) {
                            String id = ids[i];
                            String url = urls[i];
                            this.images[i] = this.loadImage(id, url);
                            // A failed download cleared images and shows its error; the rest are
                            // not fetched.
                            if (this.images == null) {
                                this.showImages = false;
                                return;
                            }
                        }
                    }
                    this.showImagePage();
                }
            } else {
                // A status of 0 means the reply was parsed into result; any other status goes to
                // the error branch, which trims the walk state.
                int status = ServerRequest.fetchGameExtData(this.requestPage, pageChain, currentCode, displayValues, this.inputValues, result, tables, addInfo);
                if (status == 0) {
                    HBMain.instance.canvas.handler = result;
                    // Every successful reply replaces the code, so the next request carries the
                    // code of this reply.
                    currentCode = result.message;
                    int responseType = result.code;
                    int children = result.items.size();
                    int itemType;
                    // 1: item list page, 2: form page, 3: image page
                    if (responseType == 1) {
                        // The first item of type 1 decides the reply is a list; the loop then
                        // builds the list from all children and returns, so a reply with no type 1
                        // item draws nothing.
                        for(int i = 0; i < children; ++i) {
                            Item item = (Item)result.items.elementAt(i);
                            itemType = item.type;
                            if (itemType == 1) {
                                // itemCount comes from the reply's flags; a value of 1 makes each
                                // entry register a menu token below, and values above 1 make
                                // onShow and the back command continue with restoring set.
                                this.pageState.itemCount = result.flags;
                                this.pageState.pageNo = result.currentPage;
                                this.pageState.pageMax = result.totalPages;
                                this.pageState.total = children;
                                this.pageState.titles = new String[children];
                                this.pageState.subtitles = new String[children];
                                this.pageState.tokens = new String[children];
                                this.pageState.codes = new int[children];
                                this.pageState.pageKeys = new String[children];
                                this.pageState.urls = new String[children];
                                this.pageState.images = new Image[children];

                                int ss;
                                for(ss = 0; ss < children; ++ss) {
                                    Item entry = (Item)result.items.elementAt(ss);
                                    // An entry with one value is a plain title; otherwise values 0
                                    // to 3 are image id, image url, title and link, and the rest
                                    // form the subtitle.
                                    int valueCount = entry.count;
                                    this.pageState.pageKeys[ss] = entry.title;
                                    if (valueCount == 1) {
                                        this.pageState.titles[ss] = entry.values[0];
                                        this.pageState.codes[ss] = 90200;
                                    } else {
                                        String id = entry.values[0];
                                        String url = entry.values[1];
                                        this.pageState.images[ss] = this.loadImage(id, url);
                                        this.pageState.titles[ss] = entry.values[2];
                                        this.pageState.urls[ss] = entry.values[3];
                                        StringBuffer subtitle = new StringBuffer();
                                        subtitle.append("");
                                        // With exactly four values the subtitle stays null; with
                                        // six, values 4 and 5 give "v4;v5;".
                                        if (valueCount > 4) {
                                            subtitle.append(entry.values[4]);
                                            subtitle.append(";");

                                            // Starts at 1 because value 4 was appended above; for
                                            // valueCount 6 it runs k = 1 only and adds value 5.
                                            for(int k = 1; k < valueCount - 4; ++k) {
                                                subtitle.append(entry.values[k + 4]);
                                                subtitle.append(";");
                                            }

                                            this.pageState.subtitles[ss] = subtitle.toString();
                                        }
                                    }

                                    this.pageState.codes[ss] = 90200;
                                    // The token joins parent key, page key and entry key with "&";
                                    // the close command later removes these same tokens from the
                                    // menus.
                                    if (this.pageState.itemCount == 1) {
                                        this.pageState.tokens[ss] = this.pageState.parentKey + "&" + this.pageState.key + "&" + entry.title;
                                        HBMain.instance.menus.addMenu(this.pageState.key, this.pageState.tokens[ss], 90200);
                                    }
                                }

                                Vector menuEntries = new Vector();
                                // CommandMenu turns the filled state into the page that is shown;
                                // clearStatics runs after construction and before getPage is
                                // called.
                                CommandMenu menu = new CommandMenu("5", pageIndex, pageCount, this.pageState, menuEntries);
                                CommandMenu.clearStatics();
                                this.pageState = menu.getPage();
                                this.pageState.loadState = -1;
                                MenuScreen.resetCursor(this.pageState);
                                // Only the first list page records its code, so moving between
                                // list pages does not grow codeHistory.
                                if (this.pageState.pageNo == 1) {
                                    codeHistory.addElement(currentCode);
                                }

                                HBMain.instance.canvas.showPanel(this.pageState);
                                HBMain.instance.canvas.repaint();
                                return;
                            }
                        }
                    } else {
                        // A form reply: type 2 items give header text and start a choice group,
                        // type 3 items give input fields, and type 7 or 8 items give options for
                        // the latest group.
                        if (responseType == 2) {
                            pageIndex = result.currentPage;
                            pageCount = result.totalPages;
                            // Stays true only when no type 3, 7 or 8 item appears, which together
                            // with the last item's type picks a plain text dialog below.
                            boolean textOnly = true;
                            String bodyText = "";
                            MenuItem form = new MenuItem();
                            // After the loop this holds the type of the last item, which the
                            // display choice reads.
                            itemType = 0;
                            Vector choiceKeys = new Vector();
                            Vector choiceLabels = new Vector();
                            Vector optionTitles = null;
                            Vector optionTokens = null;
                            Vector optionKinds = null;
                            Vector optionLists = new Vector();
                            Vector optionTypes = new Vector();
                            this.optionalFlags = null;
                            // Indexed by form item position, as onCommand reads it: the input fields
                            // of the type 3 items come first in the form, one flag each.
                            int fields = 0;
                            for(int k = 0; k < children; ++k) {
                                if (((Item)result.items.elementAt(k)).type == 3) {
                                    fields += ((Item)result.items.elementAt(k)).count;
                                }
                            }
                            this.optionalFlags = new boolean[fields];

                            int i;
                            for(i = 0; i < children; ++i) {
                                Item item = (Item)result.items.elementAt(i);
                                itemType = item.type;
                                int valueCount = item.count;
                                int k;
                                if (itemType == 2) {
                                    for(k = 0; k < valueCount; ++k) {
                                        String line = item.values[k];
                                        // text after the "###" marker is what gets displayed
                                        int marker = line.indexOf("###");
                                        if (marker != -1) {
                                            line = line.substring(marker + 3);
                                        }

                                        // Each header line ends up on its own line of the form
                                        // label, such as "a###Call 1" adding "Call 1\n".
                                        bodyText = bodyText + line + "\n";
                                        this.tagList.addElement(item.values[k]);
                                    }

                                    // Each type 2 item adds three vectors to optionLists (titles, tokens,
                                    // kinds), filled by the type 7/8 items that follow it.
                                    choiceKeys.addElement(item.keys[0]);
                                    choiceLabels.addElement(item.values[0]);
                                    optionTitles = new Vector();
                                    optionTokens = new Vector();
                                    optionKinds = new Vector();
                                    optionLists.addElement(optionTitles);
                                    optionLists.addElement(optionTokens);
                                    optionLists.addElement(optionKinds);
                                } else if (itemType != 3) {
                                    if (itemType == 7 || itemType == 8) {
                                        textOnly = false;

                                        for(k = 0; k < valueCount; ++k) {
                                            if (optionTitles != null && optionTokens != null && optionKinds != null) {
                                                optionTitles.addElement(item.title);
                                                optionTokens.addElement(item.values[k]);
                                                optionKinds.addElement(String.valueOf(item.kinds[k]));
                                            }
                                        }

                                        // One type string per option item, not per value; the
                                        // choice loop below reads these by running count.
                                        optionTypes.addElement(String.valueOf(itemType));
                                    }
                                } else {
                                    textOnly = false;

                                    for(k = 0; k < valueCount; ++k) {
                                        int inputForm = item.kinds[k];
                                        String label = item.values[k];
                                        String key = item.keys[k];
                                        String hint = item.hints[k];
                                        int asterisked = item.required[k];
                                        int maxLength = item.widths[k];
                                        // A required value of 0 makes the field optional;
                                        // form.items.size() is the position the field is about to
                                        // take, since only input fields are added during this
                                        // loop.
                                        if (asterisked == 0) {
                                            this.optionalFlags[form.items.size()] = true;
                                        } else {
                                            this.optionalFlags[form.items.size()] = false;
                                        }

                                        int lengthLimit = maxLength;
                                        // A width of 0 means no width was given, and the field
                                        // then allows 120 characters.
                                        if (maxLength == 0) {
                                            lengthLimit = 120;
                                        }

                                        form.addItem(inputForm, key, label, hint, lengthLimit);
                                    }
                                }
                            }

                            CommandList commandList = new CommandList();
                            // Code "0" gives only command 100; a code beginning with "4" gives
                            // only 100086; any other code gives 100085 and 100086.
                            if (currentCode.equals("0")) {
                                commandList.addItem(100, "", "返回", 1);
                            } else if (currentCode.startsWith("4")) {
                                commandList.addItem(100086, "", "确定", -1);
                            } else {
                                commandList.addItem(100085, "", "返回", 1);
                                commandList.addItem(100086, "", "确定", -1);
                            }

                            int optionIndex = 0;
                            int optionListCount = optionLists.size();
                            int choiceCount = choiceKeys.size();
                            String choiceKey;
                            // Choice groups are built only when the first group has at least one
                            // option title.
                            if (optionListCount != 0 && ((Vector)optionLists.elementAt(0)).size() != 0) {
                                for(i = 0; i < choiceCount; ++i) {
                                    choiceKey = (String)choiceKeys.elementAt(i);
                                    String choiceLabel = (String)choiceLabels.elementAt(i);
                                    // The vectors for header i start at i * 3 in optionLists.
                                    int listIndex = i * 3;
                                    int titlesIndex = listIndex;
                                    // The guard skips any header whose three vectors are missing
                                    // from optionLists.
                                    if (listIndex < optionListCount) {
                                        Vector titleList = (Vector)optionLists.elementAt(titlesIndex);
                                        int size = titleList.size();
                                        String[] titles = new String[size];

                                        int n;
                                        for(n = 0; n < size; ++n) {
                                            titles[n] = (String)titleList.elementAt(n);
                                        }

                                        Vector tokenList = (Vector)optionLists.elementAt(titlesIndex + 1);
                                        n = tokenList.size();
                                        String[] tokens = new String[n];

                                        int m;
                                        for(m = 0; m < n; ++m) {
                                            tokens[m] = (String)tokenList.elementAt(m);
                                        }

                                        Vector kindList = (Vector)optionLists.elementAt(titlesIndex + 2);
                                        m = kindList.size();
                                        boolean[] checked = new boolean[m];

                                        for(int k = 0; k < m; ++k) {
                                            String kindText = (String)kindList.elementAt(k);
                                            int kind = Integer.parseInt(kindText);
                                            // An option kind of 1 starts checked; any other value
                                            // starts unchecked, and a kind that is not a number
                                            // throws into the catch below.
                                            if (kind == 1) {
                                                checked[k] = true;
                                            } else {
                                                checked[k] = false;
                                            }
                                        }

                                        boolean singleChoice = true;
                                        int firstOption = optionIndex;

                                        // optionIndex moves through optionTypes across all headers, so the
                                        // option kinds are matched to headers by running count.
                                        // Any option of type 8 makes the choice type 2, otherwise
                                        // it is 1.
                                        for(int si = optionIndex; si < firstOption + size; ++si) {
                                            ++optionIndex;
                                            String optionType = (String)optionTypes.elementAt(si);
                                            if (Integer.parseInt(optionType) == 8) {
                                                singleChoice = false;
                                            }
                                        }

                                        int choiceType;
                                        if (singleChoice) {
                                            choiceType = 1;
                                        } else {
                                            choiceType = 2;
                                        }

                                        form.addChoice(choiceType, choiceKey, choiceLabel, titles, tokens, checked);
                                    }
                                }
                            }

                            // Only a reply whose last item is a header and which has no fields or
                            // options becomes a text dialog; every other form is shown and saved
                            // to history for the back commands.
                            if (itemType != 2 || !textOnly) {
                                form.label = bodyText;
                                HBMain.instance.canvas.presentDialog(form, commandList, this);
                                Vector pageEntry;
                                (pageEntry = new Vector()).addElement(form);
                                pageEntry.addElement(commandList);
                                history.addElement(pageEntry);
                            } else {
                                HBMain.instance.canvas.showDialog(bodyText, commandList, this);
                            }

                            // Each form reply records its code, whatever kind of dialog was shown.
                            codeHistory.addElement(currentCode);
                        } else if (responseType == 3) {
                            pageIndex = result.currentPage;
                            pageCount = result.totalPages;
                            pendingImages.removeAllElements();
                            this.images = null;
                            MenuItem form = new MenuItem();
                            String caption = "";
                            String[] ids = new String[children];
                            String[] urls = new String[children];

                            for(int i = 0; i < children; ++i) {
                                Item imageItem = (Item)result.items.elementAt(i);
                                // The caption is always the first value of the first item,
                                // whatever the item's type.
                                caption = ((Item)result.items.elementAt(0)).values[0];
                                int type = imageItem.type;
                                // Items of other types get empty ids and urls, for which
                                // loadImage gives no image.
                                if (type == 4 || type == 5) {
                                    ids[i] = imageItem.values[1];
                                    urls[i] = imageItem.values[2];
                                } else {
                                    ids[i] = "";
                                    urls[i] = "";
                                }
                            }

                            // The order caption, ids, urls is what execute and command 210200 read
                            // back by index.
                            pendingImages.addElement(caption);
                            pendingImages.addElement(ids);
                            pendingImages.addElement(urls);
                            // The animation starts with no images, so the page shows just its
                            // caption until the images are fetched.
                            form.addAnimation((Image[])null, caption);
                            CommandMenu imageMenu = new CommandMenu("6", pageIndex, pageCount, null, null);
                            CommandMenu.clearStatics();
                            this.commands = imageMenu.getMenu();
                            HBMain.instance.canvas.presentDialog(form, this.commands, this);
                            Vector pageEntry;
                            (pageEntry = new Vector()).addElement(form);
                            pageEntry.addElement(this.commands);
                            if (firstPage) {
                                firstPage = false;
                                history.addElement(pageEntry);
                            }

                            codeHistory.addElement(currentCode);
                        }
                    }
                } else {
                    // On a failed request the walk falls back to its root: the path keeps only
                    // element 0 and the codes keep only the first, or restart at "0" when none
                    // were recorded.
                    if (pathStack.size() > 1) {
                        pageChain = pathStack.elementAt(0).toString();
                        pathStack.removeAllElements();
                        pathStack.addElement(pageChain);
                    }

                    if (codeHistory.size() > 0) {
                        currentCode = codeHistory.elementAt(0).toString();
                        codeHistory.removeAllElements();
                        codeHistory.addElement(currentCode);
                    } else {
                        currentCode = "0";
                        codeHistory.removeAllElements();
                    }

                    // The error dialog shows the status together with the text the request put in
                    // addInfo.
                    CallLogPanel.showError(status, addInfo.text);
                }

            }
        } catch (Exception e) {
            HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
            e.printStackTrace();
        }

    }

    /**
     * Gives null without any download when the id or the url is empty; otherwise downloads and
     * decodes the bytes into an image.
     */
    private Image loadImage(String id, String url) {
        Image image = null;
        if (!id.equals("") && !url.equals("")) {
            int status = ResponseParser.download(id, url);
            // On failure it also clears the navigator's images array, which is how the loop in
            // execute knows to stop.
            if (status != 0) {
                this.images = null;
                CallLogPanel.showError(status, "下载图片失败，请稍候再试！");
                return null;
            }

            byte[] bytes;
            image = Image.createImage(bytes = ResponseParser.getDownloadedBytes(), 0, bytes.length);
        }

        return image;
    }

    // Removes repeated entries that follow the first and second element.
    private static void dedupe(Vector vector) {
        int size = vector.size();
        String firstLink = (String)vector.elementAt(0);
        if (size > 1) {
            String link;
            String secondLink;
            for(int i = 1; i < size; ++i) {
                link = (String)vector.elementAt(i);
                if (link.equals(firstLink)) {
                    // Steps the index back after a removal so the element that moved into this
                    // slot is checked too.
                    vector.removeElementAt(i--);
                    size = vector.size();
                } else {
                    size = vector.size();
                    secondLink = (String)vector.elementAt(1);
                    if (size > 2) {
                        for(int j = 2; j < size; ++j) {
                            link = (String)vector.elementAt(j);
                            if (link.equals(secondLink)) {
                                vector.removeElementAt(j--);
                                size = vector.size();
                            } else if (size > j + 1 && link.equals((String)vector.elementAt(j + 1))) {
                                vector.removeElementAt(j + 1);
                                size = vector.size();
                                --j;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Steps the code back one level: with ["0","X","Y"] the code becomes "X" and the list ends as
     * ["0","X"]; with fewer than two codes nothing changes.
     */
    private void goBack(int nIndex) {
        dedupe(codeHistory);
        int codeLength = codeHistory.size();
        if (codeLength >= 2) {
            currentCode = (String)codeHistory.elementAt(codeLength - 2);
            codeHistory.removeElementAt(codeLength - 2 + 1);
        }

    }

    /**
     * Builds the chain for the parent level and pops the last key: ["A","B","C"] gives "A,C" and
     * leaves ["A","B"]; a single key gives just that key.
     */
    private void rebuildPath(int nIndex) {
        dedupe(pathStack);
        int pathSize = pathStack.size();
        if (pathSize >= 2) {
            pageChain = (String)pathStack.elementAt(0) + "," + (String)pathStack.elementAt(pathSize - 1);
            pathStack.removeElementAt(pathSize - 1);
        } else {
            pageChain = pathStack.elementAt(0).toString();
        }

    }

    /**
     * Every request in this class goes out through here, by queuing this navigator on HBMain's
     * worker.
     */
    private void refresh() {
        HBMain.instance.worker.execute(this);
    }

    /**
     * Dispatches each command by id; most cases set restoring, the chain and the code, then call
     * refresh or show a saved screen. Any exception returns to the parent panel and resets the
     * walk to its start.
     */
    public final void onCommand(MenuItem screen, int command) {
        try {
            int j;
            String text;
            if (this.pageState == null) {
                this.pageState = HBMain.instance.canvas.mainPanel.getCurrentItem();
            }

            PageState parent;
            int n;
            switch(command) {
                case 100:
                    // Back from a form: with a deep path the code returns to the second recorded
                    // one and later codes are dropped, such as ["0","A","B","C"] giving "A" and
                    // ["0","A"]; at depth one with two codes and no selected key the walk restarts
                    // at "0"; otherwise only the first code is kept.
                    j = pathStack.size();
                    if (j > 1 && codeHistory.size() > 1) {
                        dedupe(codeHistory);
                        currentCode = codeHistory.elementAt(1).toString();

                        int length;
                        for(length = codeHistory.size(); 2 < length; length = codeHistory.size()) {
                            codeHistory.removeElementAt(2);
                        }
                    } else if (j == 1 && codeHistory.size() == 2 && (this.pageState.pageKeys == null || this.pageState.pageKeys[this.pageState.index] == null)) {
                        currentCode = "0";
                        codeHistory.removeAllElements();
                    } else {
                        currentCode = codeHistory.elementAt(0).toString();
                        codeHistory.removeAllElements();
                        codeHistory.addElement(currentCode);
                    }

                    this.restoring = false;
                    if (this.pageState.itemCount > 1) {
                        this.restoring = true;
                    }

                    parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
                    // When the parent's own parent key is "21" the parent panel is shown directly;
                    // other pages go back through showParent.
                    if (parent.parentKey.equals("21")) {
                        if (parent.itemCount <= 1) {
                            this.restoring = false;
                        }

                        this.reloadPreviousPage();
                    } else {
                        HBMain.instance.canvas.showParent();
                    }
                    break;
                case 101:
                    this.showHistory(1, false);
                    break;
                case 102:
                    HBMain.instance.canvas.showParent();
                    break;
                case 100000:
                    // Next list page; on the last page the command returns to the parent instead.
                    this.restoring = false;
                    if (this.pageState.pageNo < this.pageState.pageMax) {
                        ++this.pageState.pageNo;
                        this.clearInputs();
                        this.resetPaging();
                    } else {
                        HBMain.instance.canvas.showParent();
                    }
                    break;
                case 100001:
                    // Previous list page; on page 1 it returns to the parent instead.
                    this.restoring = false;
                    if (this.pageState.pageNo > 1) {
                        --this.pageState.pageNo;
                        this.clearInputs();
                        this.resetPaging();
                    } else {
                        HBMain.instance.canvas.showParent();
                    }
                    break;
                case 100004:
                    // Form paging changes pageIndex alone; refreshPaging rebuilds the chain and
                    // code before requesting.
                    --pageIndex;
                    this.refreshPaging();
                    break;
                case 100005:
                    ++pageIndex;
                    this.refreshPaging();
                    break;
                case 100015:
                    this.showPageInput(100017);
                    break;
                // Reads the number typed into the list page prompt; an invalid entry shows an
                // error whose only command is 102.
                case 100017:
                    text = screen.getItem(0).getFooter();
                    if (this.validateInput(text, 102)) {
                        n = Integer.parseInt(text);
                        this.gotoPage(n);
                    }
                    break;
                case 100032:
                    pageIndex = 1;
                    this.refreshPaging();
                    break;
                case 100033:
                    pageIndex = pageCount;
                    this.refreshPaging();
                    break;
                case 100070:
                    this.showPageInput(100071);
                    break;
                case 100071:
                    text = screen.getItem(0).getFooter();
                    if (this.validateInput(text, 101)) {
                        int page;
                        // The typed form page is clamped to 1..pageCount, so 9 with pageCount 5
                        // asks for page 5.
                        if ((page = Integer.parseInt(text)) > pageCount) {
                            pageIndex = pageCount;
                        } else if (page <= 0) {
                            pageIndex = 1;
                        } else {
                            pageIndex = page;
                        }

                        this.refreshPaging();
                    }
                    break;
                case 100072:
                    this.clearInputs();
                    this.gotoPage(1);
                    break;
                case 100073:
                    this.clearInputs();
                    this.gotoPage(this.pageState.pageMax);
                    break;
                // Closes the walk: single-entry pages remove the menu tokens they registered,
                // others clear the page; then the walk resets when the parent's key is "21", or
                // steps back one level otherwise.
                case 100081:
                    this.restoring = false;
                    history.removeAllElements();
                    if (!this.pageState.parentKey.equals("")) {
                        parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
                        if (this.pageState.itemCount < 2) {
                            // Tokens are the pageStore keys written for single-item pages in
                            // execute.
                            if (this.pageState.tokens != null && this.pageState.tokens[this.pageState.index] != null) {
                                for(int k = 0; k < this.pageState.tokens.length; ++k) {
                                    HBMain.instance.menus.removeMenu(this.pageState.tokens[k]);
                                }
                            }
                        } else {
                            MenuScreen.clearPage(this.pageState);
                        }

                        if (parent.key.equals("21")) {
                            resetState();
                        } else {
                            this.rebuildPath(2);
                            this.goBack(2);
                        }

                        HBMain.instance.canvas.showPanel(parent);
                    } else {
                        resetState();
                        this.reloadPreviousPage();
                    }
                    break;
                case 100083:
                    this.goBack(2);
                    HBMain.instance.canvas.showParent();
                    break;
                case 100084:
                    // Asks again for the selected entry with restoring set, so the request carries
                    // pageIndex.
                    this.restoring = true;
                    this.updatePath();
                    this.refresh();
                    break;
                case 100085:
                    // Fields of type 3, 4 and 5 are the ones a submit reads as input, single
                    // choice and multiple choice; such a screen steps back two saved entries and
                    // drops the newest, any other screen shows the newest saved entry.
                    this.goBack(2);
                    j = screen.getItem(0).type;
                    if (j != 3 && j != 4 && j != 5) {
                        this.showHistory(1, false);
                        break;
                    }

                    this.showHistory(2, true);
                    break;
                case 100086:
                    // Submit: rebuilds the value lists from the screen in item order, stopping
                    // with an error dialog at the first field that fails a check.
                    this.restoring = true;
                    this.displayValues.removeAllElements();
                    this.inputValues.removeAllElements();
                    int count = screen.items.size();

                    for(int index = 0; index < count; ++index) {
                        int kind;
                        if ((kind = screen.getItem(index).type) == 3) {
                            this.displayValues.addElement(screen.getItem(index).getHint());
                            String value = screen.getItem(index).getFooter();
                            // optionalFlags is indexed by screen position, which matches because
                            // execute adds input fields to the form before any choice.
                            if (!this.optionalFlags[index] && value.equals("")) {
                                this.showError("您输入的内容为空，请重新输入！", 101);
                                return;
                            }

                            int inputForm = screen.getItem(index).getSlot();
                            n = screen.getItem(index).getCount();
                            // Input forms 2 and 3 accept only digits and reject a lone "0".
                            if (inputForm == 2 || inputForm == 3) {
                                if (!FormScreen.isDigits(value)) {
                                    this.showError("您的输入信息中存在非法字符，输入内容只能为数字，请重新输入！", 101);
                                    return;
                                }

                                if (value.equals("0")) {
                                    this.showError("您输入的信息不正确，请重新输入！", 101);
                                    return;
                                }
                            }

                            // getCount is the field's length limit set by execute, 120 when the
                            // reply gave none.
                            if (value.length() > n) {
                                this.showError("您的输入信息不规范，请重新输入！", 101);
                                return;
                            }

                            this.inputValues.addElement(value);
                        } else if (kind == 4) {
                            // A single choice with nothing checked sends an empty display value;
                            // inputValues gets one empty entry either way.
                            if ((n = MenuItem.firstCheckedIndex(screen.getItem(index))) == -1) {
                                this.displayValues.addElement("");
                            } else {
                                String option = screen.getItem(index).getOptions()[n];
                                this.displayValues.addElement(option);
                            }

                            this.inputValues.addElement("");
                        } else {
                            int tagCount;
                            if (kind == 5) {
                                int[] checked = MenuItem.checkedIndexes(screen.getItem(index));

                                for(int k = 0; k < checked.length; ++k) {
                                    String option = screen.getItem(index).getOptions()[checked[k]];
                                    this.displayValues.addElement(option);
                                    this.inputValues.addElement("");
                                }
                            } else if (kind == 1 && (tagCount = this.tagList.size()) > 1) {
                                // pick the dial number that follows "###", dropping one "-" or "_" separator
                                for(int tagIndex = 0; tagIndex < tagCount; ++tagIndex) {
                                    String tag = this.tagList.elementAt(tagIndex).toString();
                                    int marker;
                                    if ((marker = tag.indexOf("###")) != -1) {
                                        String number = tag.substring(marker + 3, tag.length());
                                        int separator;
                                        if ((separator = number.indexOf("-")) != -1) {
                                            String head = number.substring(0, separator);
                                            String tail = number.substring(separator + 1, number.length());
                                            dialNumber = head + tail;
                                            this.tagList.removeAllElements();
                                            break;
                                        }

                                        if ((separator = number.indexOf("_")) != -1) {
                                            String head = number.substring(0, separator);
                                            String tail = number.substring(separator + 1, number.length());
                                            dialNumber = head + tail;
                                            this.tagList.removeAllElements();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A screen that added no values still sends one empty pair, as clearInputs
                    // does.
                    if (this.displayValues.size() == 0 && this.inputValues.size() == 0) {
                        this.displayValues.addElement("");
                        this.inputValues.addElement("");
                    }

                    // dialNumber is static; it is cleared once dialled, so a later submit sends its
                    // form again.
                    if (dialNumber != null && !dialNumber.equals("") && FormScreen.isDigits(dialNumber)) {
                        if (!HBMain.instance.openUrl("tel:" + dialNumber)) {
                            HBMain.instance.showOpenFailed();
                        }
                        dialNumber = null;
                    } else {
                        this.updatePath();
                        this.refresh();
                    }
                    break;
                case 100087:
                    // Shows images already downloaded; otherwise marks them for download and
                    // requests, so execute fetches them.
                    if (this.images != null && this.images[0] != null) {
                        this.showImagePage();
                    } else {
                        this.showImages = true;
                        this.refresh();
                    }
                    break;
                case 210200:
                    // Shows the caption of the image page again, with the image page's commands.
                    if (pendingImages != null && pendingImages.size() > 0) {
                        text = (String)pendingImages.elementAt(0);
                        MenuItem animation;
                        (animation = new MenuItem()).addAnimation((Image[])null, text);
                        HBMain.instance.canvas.presentDialog(animation, this.commands, this);
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.reloadPreviousPage();
            // Any failure in a command ends the walk: the code returns to "0" and both stacks are
            // emptied.
            currentCode = "0";
            pageChain = null;
            codeHistory.removeAllElements();
            pathStack.removeAllElements();
        }
    }

    /**
     * Gives true only for a non-empty string of digits; otherwise shows an error dialog whose only
     * command is the given id, which then comes back to onCommand.
     */
    private boolean validateInput(String input, int command) {
        if (input.equals("")) {
            this.showError("您输入的内容为空，请重新输入！", command);
            return false;
        } else if (!FormScreen.isDigits(input)) {
            this.showError("您的输入信息中存在非法字符，输入内容只能为数字，请重新输入！", command);
            return false;
        } else {
            return true;
        }
    }

    private void showError(String msg, int command) {
        CommandList commands;
        (commands = new CommandList()).addItem(command, "", "返回", 1);
        HBMain.instance.canvas.showDialog(msg, commands, this);
    }

    /**
     * Clears showImages so the next execute sends a normal request again.
     */
    private void showImagePage() {
        MenuItem item;
        (item = new MenuItem()).addAnimation(this.images, (String)null);
        HBMain.instance.canvas.presentDialog(item, this.commands, this);
        this.showImages = false;
    }

    /**
     * Shows the parent panel of the current page, found by its key in the menus.
     */
    private void reloadPreviousPage() {
        PageState parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
        HBMain.instance.canvas.showPanel(parent);
    }

    /**
     * Redisplays a saved screen without a request. A chain with no comma ends the walk and returns
     * to the list; with no saved screens only the first code is kept. With five saved screens and
     * steps 2, entry 3 is shown, and removed drops entry 4.
     */
    private void showHistory(int steps, boolean removed) {
        int size = history.size();
        // pageChain must be set here, since containsSeparator reads its length.
        if (!containsSeparator(pageChain)) {
            history.removeAllElements();
            currentCode = "0";
            codeHistory.removeAllElements();
            HBMain.instance.canvas.showParent();
        } else {
            if (size == 0) {
                currentCode = codeHistory.elementAt(0).toString();
                codeHistory.removeAllElements();
                codeHistory.addElement(currentCode);
                HBMain.instance.canvas.showParent();
            } else if (size >= steps) {
                Vector entry = (Vector)history.elementAt(size - steps);
                if (entry.size() == 2) {
                    MenuItem menu = (MenuItem)entry.elementAt(0);
                    CommandList menuCommands = (CommandList)entry.elementAt(1);
                    HBMain.instance.canvas.presentDialog(menu, menuCommands, this);
                    if (removed) {
                        history.removeElementAt(history.size() - 1);
                    }
                }
            } else {
                // No earlier page was saved (the first form of the walk): back to the list.
                HBMain.instance.canvas.showParent();
            }

        }
    }

    /**
     * Builds the chain for a request about the selected entry: mid-walk it is root, latest level
     * and selected key, such as "R,T,K"; at the first level it is root or page key plus the
     * selected key.
     */
    private void updatePath() {
        dedupe(pathStack);
        // This branch reads the selected key without a null check, so the page must have its keys.
        if (containsSeparator(pageChain)) {
            int size = pathStack.size();
            if (size > 1) {
                pageChain = pathStack.elementAt(0).toString() + "," + pathStack.elementAt(size - 1).toString() + "," + this.pageState.pageKeys[this.pageState.index];
            } else {
                pageChain = pathStack.elementAt(0).toString() + "," + this.pageState.pageKeys[this.pageState.index];
            }
        } else {
            String parentKey;
            // With no chain yet the parent's selected key becomes the whole chain and nothing else
            // is added.
            if (pageChain == null || pageChain.equals("")) {
                parentKey = this.pageState.parentKey;
                PageState parent = HBMain.instance.menus.findMenu(parentKey);
                pageChain = parent.pageKeys[parent.index];
                return;
            }

            if (pathStack.size() != 0) {
                if (this.pageState.pageKeys != null && this.pageState.pageKeys[this.pageState.index] != null) {
                    pageChain = pathStack.elementAt(0).toString() + "," + this.pageState.pageKeys[this.pageState.index];
                } else {
                    pageChain = pathStack.elementAt(0).toString();
                }
            } else if (this.pageState.pageKeys != null && this.pageState.pageKeys[this.pageState.index] != null) {
                pageChain = this.pageState.key + "," + this.pageState.pageKeys[this.pageState.index];
            } else {
                pageChain = this.pageState.key;
            }

        }
    }

    /**
     * Tests for a comma one character at a time; a null chain throws.
     */
    private static boolean containsSeparator(String chain) {
        for(int i = 0; i < chain.length(); ++i) {
            String str = chain.substring(i, i + 1);
            if (str.equals(",")) {
                return true;
            }
        }

        return false;
    }

    private void clearInputs() {
        this.displayValues.removeAllElements();
        this.inputValues.removeAllElements();
        this.displayValues.addElement("");
        this.inputValues.addElement("");
    }

    /**
     * Puts the static walk state back to a fresh start: code "0", no chain, and empty path and
     * code lists.
     */
    private static void resetState() {
        currentCode = "0";
        pageChain = null;
        pathStack.removeAllElements();
        codeHistory.removeAllElements();
    }

    /**
     * Restarts form paging at page 1 of 1 before asking for the changed list page.
     */
    private void resetPaging() {
        pageIndex = 1;
        pageCount = 1;
        this.restoreState();
        this.refresh();
    }

    /**
     * Clamps the page to 1..pageMax, so 0 gives 1 and 9 with pageMax 5 gives 5. When the page is
     * already shown, the panel is updated and the parent shown first; the request below is still
     * made.
     */
    private void gotoPage(int page) {
        if (this.pageState.pageNo == page) {
            HBMain.instance.canvas.updatePanel(this.pageState);
            HBMain.instance.canvas.showParent();
        }

        this.restoring = false;
        this.restoreState();
        if (page > this.pageState.pageMax) {
            this.pageState.pageNo = this.pageState.pageMax;
        } else if (page <= 0) {
            this.pageState.pageNo = 1;
        } else {
            this.pageState.pageNo = page;
        }

        this.refresh();
    }

    /**
     * Sets the code and chain to the first level of the walk: with more than one code the first
     * code is used and the chain is root plus latest level, or root with code "0" when the path
     * has one key; otherwise the walk restarts from the parent's selected key.
     */
    private void restoreState() {
        dedupe(codeHistory);
        dedupe(pathStack);
        PageState parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
        int codeListSize = codeHistory.size();
        if (codeListSize > 1) {
            currentCode = codeHistory.elementAt(0).toString();
            int pathSize = pathStack.size();
            if (pathSize > 1) {
                pageChain = pathStack.elementAt(0).toString() + "," + pathStack.elementAt(pathStack.size() - 1).toString();
            } else {
                currentCode = "0";
                pageChain = pathStack.elementAt(0).toString();
            }
        } else {
            currentCode = "0";
            pageChain = parent.pageKeys[parent.index];
        }

    }

    /**
     * Rebuilds the request for a form page change: with codes ["0","A","B"], path ["R","S","T"]
     * and selected key K it sends code "A" and chain "R,T,K"; with two codes it sends the first
     * code and "R,K".
     */
    private void refreshPaging() {
        this.restoring = true;
        this.clearInputs();
        dedupe(codeHistory);
        dedupe(pathStack);
        PageState parent = HBMain.instance.menus.findMenu(this.pageState.parentKey);
        int codeListSize = codeHistory.size();
        if (codeListSize > 2) {
            currentCode = codeHistory.elementAt(1).toString();
            int pathCount = pathStack.size();
            if (pathCount > 2) {
                pageChain = (String)pathStack.elementAt(0) + "," + (String)pathStack.elementAt(pathStack.size() - 1) + "," + this.pageState.pageKeys[this.pageState.index];
            } else {
                pageChain = (String)pathStack.elementAt(0) + "," + this.pageState.pageKeys[this.pageState.index];
            }
        } else if (codeListSize > 1) {
            currentCode = (String)codeHistory.elementAt(0);
            pageChain = (String)pathStack.elementAt(0) + "," + this.pageState.pageKeys[this.pageState.index];
        } else {
            currentCode = "0";
            pageChain = parent.pageKeys[parent.index];
        }

        this.refresh();
    }

    /**
     * Prompts for a page number; the hint shows 1 to pageMax for list pages (command 100017) and 1
     * to pageCount for form pages, and the field takes at most 4 characters.
     */
    private void showPageInput(int cmd) {
        if (this.displayValues.size() == 0) {
            this.displayValues.addElement("");
            this.inputValues.addElement("");
        }

        MenuItem form;
        (form = new MenuItem()).title = "请输入页码：";
        form.addItem(2, "", "输入页码" + (cmd == 100017 ? "(1 ~ " + this.pageState.pageMax + ")" : "(1 ~ " + pageCount + ")"), "", 4);
        CommandList commandList;
        (commandList = new CommandList()).addItem(cmd, "", "确定", -1);
        commandList.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(form, commandList, this);
    }
}
