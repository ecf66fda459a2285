package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * 账号设置：填写本机号码、账号和密码，由服务器核对后保存。
 */
public final class LoginScreen implements ScreenHandler, Callback {
    private String phone;
    private String code;
    private String pin;

    public final void onShow(PageState state) {
        buildScreen();
    }

    public final void buildScreen() {
        MenuItem root = new MenuItem();
        root.title = "账号设置";
        // onCommand reads the rows back by position 0, 1 and 2, so this order must stay. The
        // limits are 16, 16 and 8 characters.
        root.addItem(3, "0", "本机号码", Settings.getPhone(), 16);
        root.addItem(2, "1", "账号", Settings.getCode(), 16);
        // The password is never prefilled.
        root.addItem(2, "2", "密码", "", 8);

        CommandList commands = new CommandList();
        // 200 is the confirm id that onCommand checks.
        commands.addItem(200, "", "确定", -1);
        commands.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(root, commands, this);
    }

    public final void execute() {
        OutputHolder msg = new OutputHolder();
        int status;
        if ((status = ServerRequest.bindAccount(phone, code, pin, new DecodeTables(), new ItemInfo(), new Vector(),
                msg)) == 0) {
            HBMain.instance.canvas.showMessage(msg.text);
        } else {
            // The error display is given this screen as its callback.
            CallLogPanel.showErrorWithCallback(status, msg.text, this);
        }
    }

    public final void onCommand(MenuItem form, int commandId) {
        if (commandId == 200) {
            phone = form.getItem(0).getFooter();
            code = form.getItem(1).getFooter();
            pin = form.getItem(2).getFooter();
            if (phone.equals("")) {
                // Empty fields are reported one at a time, in the order phone, account, password.
                HBMain.instance.canvas.showMessageWithListener("本机号码不能为空！", this);
            } else if (code.equals("")) {
                HBMain.instance.canvas.showMessageWithListener("账号不能为空！", this);
            } else if (pin.equals("")) {
                HBMain.instance.canvas.showMessageWithListener("密码不能为空！", this);
            } else {
                // The request runs on the worker thread with the fields captured above.
                HBMain.instance.worker.execute(this);
            }
        }
    }
}
