package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * Runs its request on the worker thread when shown; status 0 shows the server text as a message,
 * anything else goes to the shared error display.
 */
public final class PlainScreen extends ActionHandler implements Callback {

	public final void onShow(final PageState pb) {
		HBMain.instance.worker.execute(this);
	}

	public final void execute() {
		final ServerRequest cc = new ServerRequest();
		final DecodeTables dt = new DecodeTables();
		final OutputHolder oh = new OutputHolder();
		
		int status;
		if ((status = cc.requestClientUpdate(dt, oh)) == 0) {			
			// 显示成功页面
			final String s = oh.text;
			HBMain.instance.canvas.showMessage(s);
		}
		else {
			CallLogPanel.showError(status, oh.text);
		}
	}
}
