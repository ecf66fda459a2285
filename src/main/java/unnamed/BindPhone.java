/*
 * Runs a two-step phone binding flow. promptPhone shows a number dialog, and onCommand checks the
 * number, stores it through Settings.setPhone and queues this object on the worker. execute then
 * sends either the user-sync request or the phone-check request. A successful sync shows the
 * server text with a confirm command (id 100031), which clears active and queues the phone check.
 * A failure from either request is passed to CallLogPanel.showError with the server code and text.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * Handles the phone-binding screen; the active flag picks which server request execute runs, so
 * onCommand must set it before queuing this on the worker.
 */
public final class BindPhone implements ScreenHandler, Callback {
    private boolean active;
    private static int serial = 0;

    /**
     * Setting active here means a later execute runs the user-sync request unless command 100031
     * has cleared it.
     */
    public final void onShow(PageState pageState) {
        active = true;
        promptPhone();
    }

    private void promptPhone() {
        // The field is prefilled with the stored phone when one exists, and is blank otherwise.
        String phone = "";
        if (!Settings.getPhone().equals("")) {
            phone = Settings.getPhone();
        }
        MenuItem menuItem;
        (menuItem = new MenuItem()).title = "设置号码";
        menuItem.label = "账号密码信息会发送到您的注册手机上，请输入您的手机号码！";
        menuItem.addItem(3, "", "电话号码：", phone, 16);
        CommandList commands;
        (commands = new CommandList()).addItem(0, "", "找回密码", -1);
        commands.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menuItem, commands, this);
    }

    public final void execute() {
        ServerRequest serverRequest = new ServerRequest();
        DecodeTables decodeTables = new DecodeTables();
        OutputHolder outputHolder = new OutputHolder();
        int code;
        if (active) {
            if ((code = serverRequest.requestUserSync(decodeTables, outputHolder)) == 0) {
                CommandList commands;
                (commands = new CommandList()).addItem(100031, "", "确认", -1);
                commands.addItem(-201, "", "返回", 1);
                HBMain.instance.canvas.showDialog(outputHolder.text, commands, this);
                return;
            }
        } else if ((code = serverRequest.requestPhoneCheck(decodeTables, outputHolder)) == 0) {
            HBMain.instance.canvas.showMessage(outputHolder.text);
            return;
        }
        CallLogPanel.showError(code, outputHolder.text);
    }

    public final void onCommand(MenuItem menuItem, int commandId) {
        switch (commandId) {
            case 0:
            case 100050:
                String phone;
                // Accepts 8 to 16 characters inclusive. For example, "1234567" (7) is rejected
                // with a retry message and nothing is queued.
                if ((phone = menuItem.getItem(0).getFooter()).equals("") || phone.length() < 8 || phone.length() > 16) {
                    HBMain.instance.canvas.showMessageWithListener("您输入的号码不符合规范，请重新输入！", this);
                    return;
                }
                Settings.setPhone(phone);
                active = true;
                HBMain.instance.worker.execute(this);
                return;
            // Sent by the confirm button of the sync result dialog, so the phone check runs only
            // after a successful sync.
            case 100031:
                active = false;
                HBMain.instance.worker.execute(this);
                return;
            default:
                return;
        }
    }

    public final void buildScreen() {
        promptPhone();
    }
}
