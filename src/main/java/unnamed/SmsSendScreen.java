/*
 * Composes and sends a text message to one recipient (mode 1) or to up to ten (mode 4). onShow
 * picks the mode from the page code, the page key and the page or grandparent index, optionally
 * prefilling the text from the page, and then calls buildScreen to show the form. On send,
 * onCommand reads the fields by position, checks them, and queues execute on the worker if the
 * account status is 0. execute passes the mode, the recipient slots and the text to submitItemList
 * and shows the server's text or an error.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class SmsSendScreen implements ScreenHandler, Callback
{
    /**
     * Prefilled message text, cut to 128 characters when taken from a page.
     */
    private String message; 
    private String text; 
    private String[] recipients;
    /**
     * 1 means a single recipient and 4 means up to ten; buildScreen and onCommand lay out and read
     * the fields differently for each.
     */
    private int recipientMode; 
    private PageState state;
    /**
     * Becomes true once a template text is taken; after that the mode comes from the grandparent
     * page's index.
     */
    private boolean hasContent; 

    public SmsSendScreen()
    {
        hasContent = false;
        message = "";
    }

    public final void buildScreen()
    {
        // The first build gets one empty recipient so the single-recipient field has a value to
        // show.
        if (recipients == null)
        {
            recipients = new String[1];
            recipients[0] = "";
        }
        MenuItem menuitem = new MenuItem();
        CommandList commandlist = new CommandList();
        commandlist.addItem(100069, "", "发送", -1);
        commandlist.addItem(-201, "", "返回", 1);
        if (recipientMode == 1)
        {
            // In mode 1, item 0 is the recipient and item 1 the text; in mode 4, item 0 is the
            // text and items 1 to 10 are recipients, and onCommand reads them by these positions.
            menuitem.addItem(3, "0", "收件人", recipients[0], 16);
            menuitem.addItem(0, "1", "短信内容", message, 128);
        } else
        if (recipientMode == 4)
        {
            menuitem.addItem(0, "1", "短信内容", message, 128);
            for (int index = 0; index < 10; index++)
                menuitem.addItem(3, (new StringBuffer()).append(index).toString(), (new StringBuffer("收件人")).append(index + 1).append(":").toString(), "", 16);

        }
        // One slot per recipient field: 2 items in mode 1 give 1 slot, and 11 items in mode 4 give
        // 10.
        recipients = new String[menuitem.items.size() - 1];
        text = new String();
        HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
    }

    public final void onShow(PageState page)
    {
        state = page;
        // Codes 20608 and 20672 open the form, and 20609 shows help for the current page key.
        int code = state.codes[state.index];
        switch (code)
        {
        case 20608: 
        case 20672: 
            if (state.key.equals("SendRainBowMsgApp"))
            {
                // The template text comes from the page's key entry and is cut to the
                // 128-character field limit.
                message = state.pageKeys[state.index];
                if (message.length() > 128)
                    message = message.substring(0, 128);
                hasContent = true;
            }
            recipientMode = 1;
            if (hasContent)
            {
                // Grandparent index 0 gives mode 1 and index 1 gives mode 4; any other index keeps
                // mode 1.
                PageState parent = HBMain.instance.menus.findMenu(state.parentKey);
                PageState grandParent = HBMain.instance.menus.findMenu(parent.parentKey);
                if (grandParent.index == 0)
                    recipientMode = 1;
                else
                if (grandParent.index == 1)
                    recipientMode = 4;
            } else
            if (page.key.equals("HBParkContact"))
            {
                recipientMode = 1;
            } else
            if (state.index == 0)
                recipientMode = 1;
            else
            if (state.index == 1)
                recipientMode = 4;
            buildScreen();
            break;

        default:
            break;

        case 20609: 
            String s = null;
            if (page.key.equals("HBSendMsg"))
                s = "普通短信：您可以书写您想要发送的短信内容，然后可以选择：1)发送到手机  2)群发到手机\n其中，群发到手机，您可以一次性选择发送到不超过十个的手机号码";
            else
            if (page.key.equals("HBSendRainBowMsg"))
                s = "流行短信：您可以在流行短信模板的基础上进行个性化更改，然后进行短信发送\n其中，更新流行短信,您可以从我们的数据中心更新最新的流行短信模板到您的手机，您可以选择全部更新和分类更新，全部更新可以一次性更新所有的流行短信；分类更新选择某种类型七彩短信进行更新。\n*注:您必须有充值成功的记录以后才能进行信息的发送和流行短信更新功能";
            HBMain.instance.canvas.showMessage(s);
            break;
        }
    }

    public final void onCommand(MenuItem menuitem, int command)
    {
        switch (command)
        {
        // Switches to the single-recipient form and rebuilds it.
        case 100040: 
            recipientMode = 1;
            buildScreen();
            break;

        case 100069: 
            if (recipientMode == 1)
            {
                recipients[0] = menuitem.getItem(0).getFooter();
                text = menuitem.getItem(1).getFooter();
                if ("".equals(recipients[0]))
                {
                    HBMain.instance.canvas.showMessageWithListener("请输入收信人手机号码！", this);
                    return;
                }
                if ("".equals(text))
                {
                    HBMain.instance.canvas.showMessageWithListener("请输入短信内容！", this);
                    return;
                }
            } else
            if (recipientMode == 4)
            {
                text = menuitem.getItem(0).getFooter();
                if (text.equals(""))
                {
                    HBMain.instance.canvas.showMessageWithListener("请输入短信内容！", this);
                    return;
                }
                int emptyCount = 0;
                // Items 1 to 10 fill recipient slots 0 to 9; with two filled, emptyCount is 8 and
                // the send goes ahead.
                for (int index = 1; index < 11; index++)
                {
                    recipients[index - 1] = menuitem.getItem(index).getFooter();
                    if ("".equals(recipients[index - 1]))
                        emptyCount++;
                }

                if (emptyCount == 10)
                {
                    HBMain.instance.canvas.showMessageWithListener("请输入收信人手机号码！", this);
                    return;
                }
            }
            // Sending needs an account status of 0; any other status goes to the account check.
            if (Settings.getStatus() != 0)
            {
                HBMain.instance.canvas.checkAccount();
            }
            else
            {
                HBMain.instance.worker.execute(this);
            }
            break;

        default:
            break;
        }
    }

    public final void execute()
    {
        ServerRequest request = new ServerRequest();
        DecodeTables tables = new DecodeTables();
        int result = 0;
        OutputHolder output = new OutputHolder();
        // Every recipient slot is passed, blank ones included, along with the mode and the text.
        result = request.submitItemList(recipientMode, recipients, text, tables, output);
        if (result == 0)
        {
            HBMain.instance.canvas.showMessage(output.text);
            return;
        } else{
            CallLogPanel.showError(result, output.text);
        }
    }
}
