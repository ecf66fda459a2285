/*
 * Shows the new-user free-call offer as soon as it is built, then handles every dialog button
 * through onCommand. Choosing to try opens a callee-number form. Submitting it checks that each
 * number is digits and either dials at once (status 0) or asks the user to bind a local number.
 * Submitting the bind form stores localNumber and hands this screen to the worker, whose execute()
 * sends localNumber and the callee numbers to the server. The static callNumbers and localNumber
 * carry data between these steps, so they must be filled before execute() runs.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * 免费通话申请页 — 新用户免费通话入口。
 *
 * 显示产品功能说明，收集本机号码和被叫号码，
 * 并通过 execute() 提交免费通话申请。
 */
public final class CallRequestScreen implements ScreenHandler, Callback {

    private static int ACTION_LATER = 1;
    private static int ACTION_TRY = 2;
    private static int ACTION_BACK = 3;
    private static int ACTION_BIND = 4;
    private static int ACTION_CONTINUE = 5;
    private static int ACTION_RETURN = 6;

    /**
     * Cleared and refilled on each callee-form submit, then copied into an array by execute(); it
     * is static, so its contents outlive any single screen instance.
     */
    private static Vector callNumbers = new Vector();

    /**
     * Filled from the first field of the bind form and read later by execute() and by
     * ACTION_CONTINUE.
     */
    private static String localNumber = "";

    /**
     * Building the dialog in the constructor means creating an instance is enough to put the offer
     * on screen; onShow has nothing left to do.
     */
    public CallRequestScreen() {
        buildScreen();
    }

    /**
     * 构造免费通话申请界面——显示服务说明和"以后再说/马上体验"选项。
     */
    public final void buildScreen() {
        String info = "掌上宝电话最低1分钱/分钟\n七彩短信精彩最快最便宜\n新用户充值充多少送多少\n\n最高立即免费体验60分钟\n马上来免费体验吧！\n\n小贴士：\n选择移动梦网（CMWAP）连接方法可快速获取话费。";
        CommandList cmds = new CommandList();
        cmds.addItem(ACTION_LATER, "", "以后再说", -1);
        cmds.addItem(ACTION_TRY, "", "马上体验", 1);
        // Passing this as the handler sends both buttons back to onCommand as ACTION_LATER or
        // ACTION_TRY.
        HBMain.instance.canvas.showDialog(info, cmds, this);
    }

    public final void onCommand(MenuItem form, int action) {
        if (action == ACTION_LATER) {
            // Refreshes the main panel's current page before leaving, so the menu behind the
            // dialog is redrawn up to date.
            HBMain.instance.canvas.updatePanel(HBMain.instance.canvas.mainPanel.getCurrentItem());
            HBMain.instance.canvas.showParent();
            return;
        }
        // ACTION_BACK is also the button on both error prompts, so "return" rebuilds a fresh,
        // empty callee form rather than restoring the old one.
        if (action == ACTION_TRY || action == ACTION_BACK) {
            MenuItem dlg = new MenuItem();
            dlg.title = "\u514d\u8d39\u8bdd\u8d39\u7533\u8bf7\u6210\u529f";
            dlg.label = "10\u5206\u949f\u514d\u8d39\u804a\u5929\u4ea4\u53cb\u793c\u5305\u9001\u8fbe!\n\u514d\u8d39\u8bdd\u8d39\u4e3a\u65b0\u7528\u6237\u4e13\u4eab";
            // The 100039 branch loops over form.items, so each input item added here is read as
            // one callee number.
            dlg.addItem(3, "0", "\u8bf7\u8f93\u5165\u60a8\u60f3\u547c\u53eb\u7684\u53f7\u7801", "", 16);
            CommandList cmds = new CommandList();
            cmds.addItem(100039, "", "\u9a6c\u4e0a\u514d\u8d39\u547c\u53eb", -1);
            cmds.addItem(100053, "", "\u8001\u7528\u6237\u767b\u5f55", 1);
            HBMain.instance.canvas.presentDialog(dlg, cmds, this);
        } else if (action == 100053) {
            DialCanvas.showNewUserTip();
        } else if (action == ACTION_RETURN) {
            showBindDialog();
        } else if (action == 100039) {
            // Emptied first so a resubmit after an error does not append to the numbers from the
            // earlier attempt.
            callNumbers.removeAllElements();
            for (int i = 0; i < form.items.size(); i++) {
                String num = form.getItem(i).getFooter();
                // Any empty field stops the whole submit and shows a prompt whose button reopens
                // the form.
                if ("".equals(num)) {
                    CommandList cmds = new CommandList();
                    cmds.addItem(ACTION_BACK, "0", "\u8fd4\u56de", 1);
                    HBMain.instance.canvas.showDialog("请输入被叫号码!", cmds, this);
                    return;
                }
                boolean isDigit = FormScreen.isDigits(num);
                if (!isDigit) {
                    callNumbers.removeAllElements();
                    CommandList cmds = new CommandList();
                    cmds.addItem(ACTION_BACK, "0", "\u8fd4\u56de", 1);
                    HBMain.instance.canvas.showDialog("请输入正确的呼叫号码!", cmds, this);
                    return;
                }
                callNumbers.addElement(num);
            }
            // Status 0 dials directly. Otherwise: with no stored phone the user must bind; with a
            // phone and either a code or a PIN, the account tip is shown; with a phone but
            // neither, binding is asked again.
            if (Settings.getStatus() == 0) {
                CallScreen callScreen = new CallScreen();
                callScreen.dial(callNumbers);
            } else if ("".equals(Settings.getPhone())) {
                showBindDialog();
            } else if (!"".equals(Settings.getCode()) || !"".equals(Settings.getPin())) {
                DialCanvas.showNewUserTip();
            } else {
                showBindDialog();
            }
        } else if (action == 100022) {
            // Only the first field is read, because showBindDialog adds exactly one input item.
            localNumber = form.getItem(0).getFooter();
            if ("".equals(localNumber)) {
                CommandList cmds = new CommandList();
                cmds.addItem(ACTION_BIND, "0", "\u8fd4\u56de", 1);
                HBMain.instance.canvas.showDialog("请输入本机号码!", cmds, this);
                return;
            }
            // Passes this screen as a Callback to the worker; the server request itself is in
            // execute() below.
            HBMain.instance.worker.execute(this);
        } else if (action == ACTION_BIND) {
            showBindDialog();
        } else if (action == ACTION_CONTINUE) {
            // Copies the bound number only when no phone is stored yet, so an existing phone is
            // never overwritten.
            if ("".equals(Settings.getPhone()) && !"".equals(localNumber)) {
                Settings.setPhone(localNumber);
            }
            new LoginScreen().onShow(null);
        }
    }

    public final void onShow(PageState currentPage) {
    }

    /**
     * Single-field form: 100022 submits the local number, and 100053 shows the account-setup tip
     * instead.
     */
    private void showBindDialog() {
        MenuItem dlg = new MenuItem();
        dlg.title = "\u63d0\u793a";
        dlg.addItem(3, "0", "\u8bf7\u8f93\u5165\u672c\u673a\u53f7\u7801\u7ed1\u5b9a\u8d60\u9001\u8bdd\u8d39", "", 16);
        CommandList cmds = new CommandList();
        cmds.addItem(100022, "", "\u786e\u5b9a", -1);
        cmds.addItem(100053, "", "\u5df2\u6709\u8d26\u53f7", 1);
        HBMain.instance.canvas.presentDialog(dlg, cmds, this);
    }

    /**
     * 提交免费通话请求。
     *
     * 将本机号码和收集到的被叫号码列表发送给服务器，
     * 成功时显示服务器返回的消息，失败时显示错误。
     */
    public final void execute() {
        OutputHolder msg = new OutputHolder();
        // ServerRequest.register takes a String array, so the Vector is copied element by element
        // in order.
        String[] numbers = new String[callNumbers.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (String) callNumbers.elementAt(i);
        }
        int code = ServerRequest.register(localNumber, numbers, msg);
        // Code 0 means success. With no PIN stored, the reply has a button leading to
        // ACTION_CONTINUE (store phone, then login); otherwise it is just shown. Any other code
        // goes to CallLogPanel.showError with the server text.
        if (code == 0) {
            if ("".equals(Settings.getPin())) {
                CommandList cmds = new CommandList();
                cmds.addItem(ACTION_CONTINUE, "0", "\u8fd4\u56de", 1);
                HBMain.instance.canvas.showDialog(msg.text, cmds, this);
            } else {
                HBMain.instance.canvas.showMessage(msg.text);
            }
        } else {
            CallLogPanel.showError(code, msg.text);
        }
    }
}
