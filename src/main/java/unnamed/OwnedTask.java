/*
 * Worker task for a ChangePhone owner that asks the server for a user check. On status 0 it gives
 * the returned text to the owner as its pending code, rebuilds the owner's screen and hides the
 * wait notice; otherwise it shows the error.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

final class OwnedTask implements Callback {

	private ChangePhone owner;

	public OwnedTask(ChangePhone owner) {
		this.owner = owner;
	}

	public final void execute() {
		
		final ServerRequest request = new ServerRequest();
		final DecodeTables tables = new DecodeTables();
		final OutputHolder output = new OutputHolder();

		int status;
		if ((status = request.requestUserCheck(tables, output)) == 0) {
			owner.setPendingCode(output.text);

			// 建立操作界面
			owner.buildScreen();

			// 退出Wait界面
			HBMain.instance.canvas.hideNotice();
		}
		else {
			CallLogPanel.showError(status, output.text);
		}
	}
}
