/*
 * Changes the main calling number in two steps. Step 1 sends a new number with submitCode, and on
 * success keeps it in SettingsStore. Step 0 sends that number together with a verification code
 * through submitCodePair, and on success moves it into Settings as the phone and clears the
 * SettingsStore copy. buildScreen picks the step from whether SettingsStore holds a number.
 * onCommand reads the dialog fields, requires Settings.getStatus() to be 0 and queues execute on
 * the worker. Result dialogs lead back into onCommand through command 200 or into the error
 * callback.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class ChangePhone implements ScreenHandler, Callback {
    /**
     * 1 means the number prompt is active and the next execute requests a code; any other value
     * means the number plus code is submitted.
     */
    private int step = 0;
    /**
     * Filled from SettingsStore in buildScreen or from the prompt in step 1; cleared on success or
     * when a new code is requested.
     */
    private String mainNumber = "";
    private String verifyCode;
    /**
     * Static text shared across instances and set only through setPendingCode. It is shown as the
     * label of the number prompt.
     */
    private static String pendingCode = "";

    private void showNumberPrompt() {
        MenuItem menuItem;
        (menuItem = new MenuItem()).title = "获取验证码";
        menuItem.addItem(3, "", "请输入新的主叫号码", "", 16);
        menuItem.label = pendingCode;
        CommandList commandList;
        (commandList = new CommandList()).addItem(100022, "", "提交", -1);
        commandList.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menuItem, commandList, this);
    }

    private void showChangeDialog() {
        MenuItem menuItem;
        (menuItem = new MenuItem()).title = "更改主叫";
        menuItem.addItem(3, "", "请输入新的主叫号码", mainNumber, 16);
        menuItem.addItem(2, "", "请输入验证码", "", 16);
        CommandList commandList;
        (commandList = new CommandList()).addItem(100022, "", "提交", -1);
        // Command 100021 drops the stored number and returns to the step 1 prompt to request a
        // fresh code.
        commandList.addItem(100021, "", "获取验证码", 1);
        HBMain.instance.canvas.presentDialog(menuItem, commandList, this);
    }

    public final void buildScreen() {
        // No stored number means no code was requested yet, so the flow starts at the number
        // prompt.
        if ("".equals(SettingsStore.getMainNumber())) {
            step = 1;
            showNumberPrompt();
            return;
        }
        step = 0;
        mainNumber = SettingsStore.getMainNumber();
        showChangeDialog();
    }

    public final void onShow(PageState pageState) {
        // Acts only when the page's current code is 28742. With a non-empty pendingCode it builds
        // the screen directly; otherwise it queues an OwnedTask wrapping this object on the
        // worker.
        if (pageState.codes[pageState.index] == 28742) {
            if (!pendingCode.equals("")) {
                buildScreen();
                return;
            }
            HBMain.instance.worker.execute(new OwnedTask(this));
        }
    }

    public final void execute() {
        DecodeTables decodeTables = new DecodeTables();
        OutputHolder outputHolder = new OutputHolder();
        int code;
        if (step == 1) {
            // Both requests share the same result handling; only step 1 takes the number alone.
            code = ServerRequest.submitCode(mainNumber, decodeTables, outputHolder);
        } else {
            code = ServerRequest.submitCodePair(mainNumber, verifyCode, decodeTables, outputHolder);
        }
        if (code == 0) {
            if (step == 1) {
                // Saving the number makes the next buildScreen start at step 0. Command 200 from
                // this dialog switches to the change dialog right away.
                SettingsStore.setMainNumber(mainNumber);
                CommandList commandList;
                (commandList = new CommandList()).addItem(200, "1", "确定", 1);
                HBMain.instance.canvas.showDialog(outputHolder.text, commandList, this);
                return;
            }
            // A successful pair submission replaces the phone and clears both copies of the
            // pending number.
            Settings.setPhone(mainNumber);
            SettingsStore.setMainNumber("");
            mainNumber = "";
            return;
        }
        CallLogPanel.showErrorWithCallback(code, outputHolder.text, this);
    }

    public final void onCommand(MenuItem menuItem, int commandId) {
        switch (commandId) {
            case 200:
                step = 0;
                showChangeDialog();
                break;
            case 100021:
                SettingsStore.setMainNumber("");
                mainNumber = "";
                step = 1;
                showNumberPrompt();
                return;
            case 100022:
                // A non-zero status sends the user to the account check instead of submitting.
                if (Settings.getStatus() != 0) {
                    HBMain.instance.canvas.checkAccount();
                    return;
                }
                if (step == 1) {
                    // In step 1 the number is field 0. An empty entry falls through to break, so
                    // nothing is sent.
                    mainNumber = menuItem.getItem(0).getFooter();
                    if (!"".equals(mainNumber)) {
                        HBMain.instance.worker.execute(this);
                        return;
                    }
                } else {
                    // In step 0 field 1 holds the code. Both the kept number and the code must be
                    // non-empty before execute is queued.
                    verifyCode = menuItem.getItem(1).getFooter();
                    if (!"".equals(mainNumber) && !"".equals(verifyCode)) {
                        HBMain.instance.worker.execute(this);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    static void setPendingCode(String pendingCode) {
        ChangePhone.pendingCode = pendingCode;
    }
}
