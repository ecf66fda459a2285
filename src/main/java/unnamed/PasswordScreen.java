/*
 * Builds a change-password dialog with three input fields and OK and back commands, checks the
 * entries when OK arrives, and hands the server request to the worker thread. onCommand stores the
 * field texts in instance fields that execute later sends, so execute depends on onCommand having
 * run first. A zero result shows the server's text, and any other code goes to CallLogPanel with
 * this object as the callback.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class PasswordScreen implements ScreenHandler, Callback {
    /**
     * The same id is used to add the OK command and to match it in onCommand; any other command
     * id, such as -201, is ignored there.
     */
    private static int okId = 1;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public PasswordScreen() {
        buildScreen();
    }

    @Override
    public final void buildScreen() {
        // 创建 MenuItem 对象并添加菜单项
        MenuItem root = new MenuItem();
        root.title = "修改密码";
        // onCommand reads these fields by position 0 to 2, so their order must stay as added.
        root.addItem(2, "0", "旧密码", "", 8); // 添加旧密码输入框
        root.addItem(2, "1", "新密码", "", 8); // 添加新密码输入框
        root.addItem(2, "2", "确认新密码", "", 8); // 添加重复新密码输入框

        CommandList commands = new CommandList();
        commands.addItem(okId, "", "确定", -1);
        commands.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(root, commands, this);
    }

    @Override
    public final void onShow(PageState state) {
    }

    @Override
    public final void execute() {
        ServerRequest request = new ServerRequest();
        DecodeTables tables = new DecodeTables();
        OutputHolder errorContent = new OutputHolder();
        int errCode;
        // The confirmation is sent as the new password; by this point it equals newPassword
        // because onCommand checked it.
        if((errCode = request.changePin(oldPassword, confirmPassword, tables, errorContent)) == 0) {
            HBMain.instance.canvas.showMessage(errorContent.text);
        } else {
            CallLogPanel.showErrorWithCallback(errCode, errorContent.text, this);
        }
    }

    @Override
    public final void onCommand(MenuItem menuItem, int commandId) {
        // The checks run in order and stop at the first failure, which shows a message with this
        // object as the listener.
        if(commandId == okId) {
            // 读取输入框内容
            oldPassword = menuItem.getItem(0).getFooter();
            newPassword = menuItem.getItem(1).getFooter();
            confirmPassword = menuItem.getItem(2).getFooter();    

            // A non-zero account status sends the user to checkAccount before any field is
            // checked.
            if(Settings.getStatus() != 0) {
                HBMain.instance.canvas.checkAccount();
                return;
            }

            if (oldPassword.equals("")) {
                HBMain.instance.canvas.showMessageWithListener("旧密码不能为空！", this);
                return;
            }

            // The old password is compared with the locally stored pin, so a wrong one never
            // reaches the server.
            if (!oldPassword.equals(Settings.getPin())) {
                HBMain.instance.canvas.showMessageWithListener("旧密码错误！", this);
                return;
            }

            if (newPassword.equals("")) {
                HBMain.instance.canvas.showMessageWithListener("新密码不能为空！", this);
                return;
            }

            // Only the new password is checked for digits; the confirmation just has to match it.
            if (!FormScreen.isDigits(newPassword)) {
                HBMain.instance.canvas.showMessageWithListener("您的输入信息中存在非法字符，输入内容只能为数字，请重新输入。", this);
                return;
            }

            if (!newPassword.equals(confirmPassword)) {
                HBMain.instance.canvas.showMessageWithListener("两次输入新密码不一致！", this);
                return;
            }

            // Every check has passed, so execute runs on the worker thread and keeps the network
            // call off the UI thread.
            HBMain.instance.worker.execute(this);
        } 
    }
}
