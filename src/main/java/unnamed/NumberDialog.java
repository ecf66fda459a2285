/*
 * Presents a dialog with one number field plus call and back commands. When call is chosen,
 * onCommand reads the entered number, shows a message for empty input, and otherwise queues this
 * object on the worker. execute then sends the number to the server in an account command. On
 * success it clears the first-call flag, stores the returned item count as the signal level, syncs
 * the returned records into the scroll bar and shows the server message. On failure it shows an
 * error with this dialog as the callback.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class NumberDialog implements ScreenHandler, Callback {
	private String label = "";
	private String[] numbers = new String[1];
	private String number;

	public NumberDialog(String label) {
		this.label = label;
		// The dialog is shown as soon as the object is built, so construction alone puts it on
		// screen.
		buildScreen();
	}


	public final void buildScreen() {

		MenuItem mi;
		mi = new MenuItem();
		mi.title = "掌上宝试用";

		mi.addItem(3, "0",  "对方号码", "", 16);
		mi.label = label;

		CommandList commands = new CommandList();

		commands.addItem(100039, "", "呼叫", -1);
		commands.addItem(-201, "", "返回", 1);

		HBMain.instance.canvas.presentDialog( mi, commands, this);
	}

	public final void onShow( PageState ps) {
	}

	public final void execute() {
		DecodeTables tables = new DecodeTables();
		ItemInfo item = new ItemInfo();
		Vector records = new Vector();

		OutputHolder msg   = new OutputHolder();

		int status;

		// The one-element array passed to sendAccountCommand holds the raw number; the '#'-to-','
		// copy in numbers is not sent.
		String[] calledNumbers = new String[1];
		calledNumbers[0] = number;
		int type = 0;

		String group = "0";
		// "1" marks the first call; firstCall is cleared only after the server call succeeds.
		if( HBMain.instance.firstCall )
			group = "1";
		if( ( status = ServerRequest.sendAccountCommand( type, calledNumbers, group, tables, item, records, msg) ) != 0) {
			CallLogPanel.showErrorWithCallback( status, msg.text, this);
			return;
		}
		HBMain.instance.firstCall = false;

		// The item count is stored as text, and the in-memory value is reread from the store.
		SettingsStore.setSignalLevel(String.valueOf(item.getCount()));
		HBMain.instance.signalLevel = SettingsStore.getSignalLevel();

		ScrollBar.syncItems( records, false);

		HBMain.instance.canvas.showMessage( msg.text);
	}

	public final void onCommand( MenuItem mi, int commandId) {
		switch( commandId) {
			case 100039:
				// Item 0 is the single number field added in buildScreen; its footer holds the
				// typed text.
				number = mi.getItem(0).getFooter();
	  			if( "".equals( number)) {
	  				HBMain.instance.canvas.showMessageWithListener( "对方号码不能为空，请输入！", this );
	  				break;
	  			}
	  			numbers[0] = number.replace('#', ',');
	  			// execute reads the number field set just above, so it must run only after this
	  			// assignment.
	  			HBMain.instance.worker.execute( this);
				break;
		}
	}
}
