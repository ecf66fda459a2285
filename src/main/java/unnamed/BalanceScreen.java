package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * 查询余额: runs the account-info request on the worker thread when shown; status 0 shows the
 * server text as a message, anything else goes to the shared error display.
 */
public final class BalanceScreen extends ActionHandler implements Callback {

	public final void onShow(final PageState pb) {
		// The request runs on the worker thread, not in the show callback.
		HBMain.instance.worker.execute(this);
	}

	public final void execute() {
		final OutputHolder output = new OutputHolder();

		int status;
		if ((status = new ServerRequest().requestAccountInfo(new DecodeTables(), output)) == 0) {
			HBMain.instance.canvas.showMessage(output.text);
		}
		else {
			CallLogPanel.showError(status, output.text);
		}
	}
}
