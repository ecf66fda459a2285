/*
 * onShow queues this object on the worker, whose execute requests a client update and shows the
 * returned text on success, or the status error otherwise.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class PlainScreen extends ActionHandler implements Callback {

	public final void onShow(final PageState page) {
		HBMain.instance.worker.execute(this);
	}

	public final void execute() {
		final ServerRequest request = new ServerRequest();
		final DecodeTables tables = new DecodeTables();
		final OutputHolder output = new OutputHolder();
		
		int status;
		if ((status = request.requestClientUpdate(tables, output)) == 0) {			
			// 显示成功页面
			HBMain.instance.canvas.showMessage(output.text);
		}
		else {
			CallLogPanel.showError(status, output.text);
		}
	}
}
