/*
 * Lists comments for the current page's key and lets the user post one. onShow records the page
 * and either opens the compose dialog or resets paging and calls reload. reload clamps currentPage
 * to 1..totalPages, resets the key and value lists and queues execute on the worker. execute sends
 * mode 3 to list or mode 2 to post through ServerRequest.fetchGameData. A successful post leaves
 * compose mode and re-enters onShow to list again, while a successful list takes the paging values
 * from the PageResult. targetKey and the page counters are static, so every instance shares them.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class CommentScreen implements ScreenHandler, Callback
{
    /**
     * Page passed to onShow; reload falls back to the main panel's current item while this is
     * still null.
     */
    private PageState page; 
    private static String targetKey; 
    private static int currentPage = 1; 
    private static int totalPages = 1; 
    /**
     * keys and values are parallel request lists: reload leaves one empty pair in them, and a post
     * replaces them with targetKey and the comment text.
     */
    private Vector keys = new Vector(); 
    private Vector values = new Vector(); 
    /**
     * Chooses between posting and listing in buildScreen, onShow and execute; reload and a
     * successful post clear it.
     */
    private boolean composing; 

    public final void buildScreen()
    {
        // Outside compose mode there is no dialog to build, so the parent screen is shown instead.
        if (!composing) { HBMain.instance.canvas.showParent();return;}
        MenuItem menuitem = new MenuItem();
        menuitem.addItem(0, "", "评论内容", "", 100);
        menuitem.title = "发表评论";
        CommandList commandlist = new CommandList();
        commandlist.addItem(100052, "", "发送", -1);
        commandlist.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
    }

    public final void onShow(PageState page)
    {
        this.page = page;
        // The key is taken before branching, so a post and a list both use the page's current key.
        targetKey = this.page.pageKeys[this.page.index];
        if (composing) { buildScreen();return;}
        // A fresh entry starts at page 1 of 1, so reload can only request page 1 until a reply
        // supplies the real total.
        currentPage = 1;
        totalPages = 1;
        reload();
    }

    public final void onCommand(MenuItem menuitem, int command)
    {
        switch (command)
        {
        default:
            break;
        case -201:
            HBMain.instance.canvas.showParent();
            break;

        // Opens the top command menu with PageController as listener, titled with text when a
        // title exists and with an image otherwise.
        case 6:
            PageController controller = PageController.instance;
            if (CommandMenu.getTitle() != null)
                HBMain.instance.canvas.showDialogWithTitle(CommandMenu.getTitle(), CommandMenu.getTopMenu(), controller);
            else
                HBMain.instance.canvas.showImageDialog(CommandMenu.getTitleImage(), CommandMenu.getTopMenu(), controller);
            break;

        // Like the other paging commands, reload() clamps the page and resets the key and value
        // lists.
        case 100004: 
            // On page 1 this gives 0, which reload raises back to 1.
            currentPage--;
            reload();
            break;

        case 100005: 
            currentPage++;
            reload();
            break;

        case 100032: 
            currentPage = 1;
            reload();
            break;

        case 100033: 
            currentPage = totalPages;
            reload();
            break;

        // Shows the labels CommandMenu still holds again; with none, it leaves compose mode and
        // runs onShow on the current item to fetch the list.
        case 100007: 
            if (CommandMenu.getLeftLabels() != null)
            {
                HBMain.instance.canvas.showListDialog(CommandMenu.getLeftLabels(), CommandMenu.getRightLabels(), CommandMenu.getBottomMenu(), this);
            }
            else
            {
                composing = false;
                onShow(HBMain.instance.canvas.mainPanel.getCurrentItem());
            }
            break;

        case 100008: 
            // Posting needs an account status of 0; any other status goes to the account check
            // instead.
            if (Settings.getStatus() != 0)
            {
                HBMain.instance.canvas.checkAccount();
            }
            else
            {
                composing = true;
                onShow(HBMain.instance.canvas.mainPanel.getCurrentItem());
            }
            break;

        case 100009: 
            currentPage = 1;
            reload();
            break;

        case 100015: 
            askPage(100017);
            break;

        case 100070: 
            askPage(100071);
            break;

        case 100017: 
        case 100071:
            String s = menuitem.getItem(0).getFooter();
            // An empty or non-numeric entry keeps the page shown; an out-of-range number is
            // clamped by reload().
            try {
                currentPage = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
            reload();
            break;

        case 100052: 
            String comment = menuitem.getItem(0).getFooter();
            // An empty comment sends nothing and leaves the dialog as it is.
            if (!comment.equals(""))
            {
                keys.removeAllElements();
                values.removeAllElements();
                keys.addElement(targetKey);
                values.addElement(menuitem.getItem(0).getFooter());
                HBMain.instance.worker.execute(this);
            }
            break;
        }
    }

    public final void execute()
    {
        try{
        // The mode goes to the server as a string: "3" lists and "2" posts.
        int mode = 3;
        if (composing)
            mode = 2;
        else {
            // A list request appends an empty pair to the one reload() left in the lists.
            keys.addElement("");
            values.addElement("");
        }
        ResultInfo info = new ResultInfo();
        Vector options = new Vector();
        PageResult pageResult = new PageResult();
        DecodeTables tables = new DecodeTables();
        OutputHolder output = new OutputHolder();
        int status = ServerRequest.fetchGameData(currentPage, targetKey, keys, values, mode+"", info, options, pageResult, tables, output);
        if (status == 0)
        {
            if (composing)
            {
                composing = false;
                // composing is cleared before onShow, so onShow resets to page 1 and lists the
                // comments again, now including the new post.
                HBMain.instance.canvas.reloadPending = true;
                onShow(page);
                return;
            } else{
                int count = pageResult.items.size();
                // With no items, the server's text is shown instead of a list.
                if (count == 0)
                {
                    HBMain.instance.canvas.showMessage(output.text);
                    return;
                }
                // The reply's page numbers replace the local ones, so later clamps in reload use
                // the real total.
                currentPage = pageResult.currentPage;
                totalPages = pageResult.totalPages;
                String titles[] = new String[count];
                String bodies[] = new String[count];
                for (int index = 0; index < count; index++)
                {
                    // Column 0 of each item is used as the title and column 1 as the body.
                    titles[index] = ((Item)pageResult.items.elementAt(index)).values[0];
                    bodies[index] = ((Item)pageResult.items.elementAt(index)).values[1];
                }

                if (count == 0)
                {
                    titles = new String[1];
                    bodies = new String[1];
                    titles[0] = "无名";
                    bodies[0] = output.text;
                }
    
                // The menu gets the paging values, the page and the reply's options, and the same
                // titles and bodies are given to it before the list is shown.
                CommandMenu commandmenu = new CommandMenu("4", currentPage, totalPages, page, options);
                commandmenu.setLabels(titles, bodies);
                HBMain.instance.canvas.showListDialog(titles, bodies, commandmenu.getMenu(), this);
            }
        } else {
            // Any nonzero status goes to the shared error display along with the server text.
            CallLogPanel.showErrorWithCallback(status, output.text, this);
        }
        } catch(Exception e){
            // Any exception thrown while requesting or building the list ends in a generic message
            // with this screen as listener.
            HBMain.instance.canvas.showMessageWithListener("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！", this);
        }
    }

    private void reload()
    {
        // Any reload leaves compose mode, so execute always sends a list request after it.
        composing = false;
        keys.removeAllElements();
        values.removeAllElements();
        keys.addElement("");
        values.addElement("");
        if (page == null)
            page = HBMain.instance.canvas.mainPanel.getCurrentItem();
        // The key is updated only when the page has one; otherwise the previous static targetKey
        // is kept.
        if (page.pageKeys != null && page.pageKeys[page.index] != null)
            targetKey = page.pageKeys[page.index];
        // The upper clamp runs first: page 7 of 5 becomes 5, and with totalPages 0 the page drops
        // to 0 and the lower clamp then makes it 1.
        if (currentPage > totalPages)
            currentPage = totalPages;
        if (currentPage <= 0)
            currentPage = 1;
        HBMain.instance.worker.execute(this);
    }

    private void askPage(int command)
    {
        MenuItem menuitem = new MenuItem();
        // For page 3 of 10 the prompt reads "(3 ~ 10)".
        String s = (new StringBuffer("(")).append(currentPage).append(" ~ ").append(totalPages).append(")").toString();
        menuitem.addItem(2, "", (new StringBuffer("输入页码")).append(s).toString(), "", 4);
        menuitem.title = "请输入页码：";
        CommandList commandlist = new CommandList();
        // The confirm command is the one passed in, so 100015 answers with 100017 and 100070 with
        // 100071, which share one branch in onCommand.
        commandlist.addItem(command, "", "确定", -1);
        commandlist.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
    }
}
