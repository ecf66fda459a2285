package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * The transfer notice's network work: before the submit it fetches the bank list and shows the
 * form; after it, it sends the chosen bank's index, the account and the amount.
 */
public final class TransferTask implements Callback {
    private TransferPage page;

    public TransferTask(TransferPage page) {
        this.page = page;
    }

    public final void execute() {
        ServerRequest request = new ServerRequest();
        DecodeTables tables = new DecodeTables();
        OutputHolder output = new OutputHolder();
        int status;
        // Runs twice per transfer: first to fetch the banks, then, once submitted, to send the
        // form.
        if (!TransferPage.isSubmitted(page)) {
            // The bank list comes as one comma-separated text.
            if ((status = request.requestAccountStatus(tables, output)) == 0) {
                TransferPage.setBanks(output.text);
                page.buildScreen();
                // Returning skips the error display. Every non-zero status from either request
                // falls through to showError with whatever text output holds.
                return;
            }
        } else {
            // A charge (shopping) transfer is sent as mode 2, a call-credit transfer as mode 1.
            int mode = TransferPage.isCharge(page) ? 2 : 1;
            if ((status = request.submitAccountForm(TransferPage.getBank(page), TransferPage.getAccount(page),
                    TransferPage.getAmount(page), mode, tables, output)) == 0) {
                HBMain.instance.canvas.showMessage(output.text);
                // The server's message is shown as the confirmation.
                return;
            }
        }
        CallLogPanel.showError(status, output.text);
    }
}
