/*
 * Checks the server for a newer client and, when asked, hands the update link to the platform and
 * exits. onShow runs execute on the worker, and on success the link is built from two returned
 * texts. With checking set, the server version is compared to the local one and a confirm dialog
 * is offered; with checking cleared, the update starts at once. Confirming with command 200 closes
 * the notice, opens the link and quits.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class UpdateCheck extends ActionHandler implements Callback {
    private String updateUrl;
    private boolean checking;

    public UpdateCheck() {
        updateUrl = "";
        checking = true;
    }

    public void onShow(PageState state) {
        HBMain.instance.worker.execute(this);
    }

    public void setChecking(boolean checking) {
        this.checking = false;
    }

	
    public void execute() {
        DecodeTables tables = new DecodeTables();
        OutputHolder vercode = new OutputHolder();
        OutputHolder priceperuser = new OutputHolder();
        OutputHolder flag = new OutputHolder();
        OutputHolder msg = new OutputHolder();
        
        int status;
        if ((status = ServerRequest.fetchClientVersion(tables, vercode, priceperuser,
                                         flag, msg)) == 0) {
            // The link is the priceperuser text followed by the flag text; for example "a/" and
            // "b" give "a/b".
            updateUrl = new StringBuffer(String.valueOf(priceperuser.text))
                .append(flag.text)
                .toString();
            if (checking) {
                // Takes the chars at index 2 to 4, so the version needs at least five chars and
                // those three must be digits. For example "1.234" gives "234", and a server code
                // of "235" then offers the update.
                String localVersion = Settings.getVersion().substring(2, 5);
                if (Integer.parseInt(vercode.text) > Integer
                    .parseInt(localVersion)) {
                    CommandList cmds = new CommandList();
                    cmds.addItem(200, "", "确定",
                                 -1);
                    cmds.addItem(-201, "", "取消",
                                 1);
                    HBMain.instance.canvas.showDialog("您的版本是"
                                             + localVersion
                                             + "当前最新版本是"
                                             + vercode.text
                                             + "。是否更新到最新版本？",
                                             cmds,
                                             this);
                } else {
                    HBMain.instance.canvas.showMessage("您使用的软件是最新版本");
                }
            } else {
                // Passing command 200 with no form skips the dialog and goes straight to opening
                // the link.
                onCommand(null, 200);
            }
        } else
            CallLogPanel.showError(status, msg.text);
    }

	
    public void onCommand(MenuItem form, int commandId) {
        switch (commandId) {
        default:
            break;
        case 200: 
            HBMain.instance.canvas.hideNotice();
            HBMain.instance.openUrl(updateUrl);
            HBMain.instance.quit();
            break;
        }
    }
}
