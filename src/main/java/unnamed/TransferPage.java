/*
 * Shows a transfer notification form with an account, an amount and a bank choice, and passes work
 * to a TransferTask on HBMain.instance.worker. onShow either starts a task to fetch data or builds
 * the form directly. onCommand validates the form, stores the account, amount and bank, marks the
 * page as submitted and starts another task. The task gets this state through the package-private
 * static accessors, and setBanks sets the shared bank list.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class TransferPage implements ScreenHandler {
    private PageState page;
    private boolean submitted;

    /**
     * Comma-separated bank names shared by all instances; "" until setBanks is called.
     */
    private static String banks = "";
    private String account, amount, bank;
    private boolean isCharge = false;

    public TransferPage(boolean isCharge) {
        this.isCharge = isCharge;
    }

    public final void buildScreen() {
        // Each option's value is the bank's index as a string and its text is the bank name;
        // flags[0] preselects the first bank.
        String[] banks = FormScreen.split(TransferPage.banks, ",");
        String[] values = new String[banks.length];
        String[] codes = new String[banks.length];
        boolean[] flags = new boolean[banks.length];
        flags[0] = true;
        for (int i = 0; i < banks.length; i++) {
            values[i] = String.valueOf(i);
            codes[i] = banks[i];
        }
        MenuItem menu = new MenuItem();
        menu.title = "转账通知";
        // The account field is prefilled from Settings.getCode().
        menu.addItem(2, "0", "你所要充值的账号", Settings.getCode(), 10);
        menu.addItem(2, "1", "转账金额", "", 10);
        menu.addChoice(1, "0", "转入我司以下银行", values, codes, flags);
        CommandList commands = new CommandList();
        commands.addItem(200, "", "确定", -1);
        commands.addItem(-201, "", "返回", 1);
        HBMain.instance.canvas.presentDialog(menu, commands, this);
    }

    public final void onShow(PageState page) {
        this.page = page;
        // Fetches from the network when the page has no keys (HBBankTrans, "-104"), the selected
        // entry's key is not "1" or the bank list is still empty. submitted = false marks this as
        // a fetch rather than a submission.
        if (this.page.pageKeys == null || !"1".equals(this.page.pageKeys[this.page.index]) || "".equals(TransferPage.banks)) {
            this.submitted = false;
            HBMain.instance.worker.execute(new TransferTask(this));
        } else {
            buildScreen();
        }
    }

    public final void onCommand(MenuItem form, int command) {
        switch (command) {
            case 200:
                account = form.getItem(0).getFooter();
                amount = form.getItem(1).getFooter();
                MenuItem choiceItem = form.getItem(2);
                int choice = MenuItem.firstCheckedIndex(choiceItem);
                // The choice options are indexes, so bank stores the selected bank's position in
                // the list, not its name.
                bank = form.getItem(2).getOptions()[choice];
                // Account is checked before amount, so only one message is shown; returning early
                // leaves submitted unchanged and starts no task.
                if ("".equals(account)) {
                    HBMain.instance.canvas.showMessageWithListener("请输入您要充值的账号！", this);
                    return;
                }
                if ("".equals(amount)) {
                    HBMain.instance.canvas.showMessageWithListener("请输入您要充值的金额！", this);
                    return;
                }
                // Set before the task is created, so isSubmitted reports a submission rather than
                // the fetch that onShow starts.
                this.submitted = true;
                HBMain.instance.worker.execute(new TransferTask(this));
                break;
            // Every other command, including back (-201), is ignored here.
            default:
                break;
        }
    }

    /**
     * These static accessors take the instance, so code in the same package can read its fields.
     */
    static boolean isCharge(TransferPage transferPage) {
        return transferPage.isCharge;
    }

    static boolean isSubmitted(TransferPage transferPage) {
        return transferPage.submitted;
    }

    static PageState getPage(TransferPage transferPage) {
        return transferPage.page;
    }

    static void setBanks(String banks) {
        TransferPage.banks = banks;
    }

    static String getBank(TransferPage transferPage) {
        return transferPage.bank;
    }

    static String getAccount(TransferPage transferPage) {
        return transferPage.account;
    }

    static String getAmount(TransferPage transferPage) {
        return transferPage.amount;
    }
}
