/*
 * Lets the user pick which highlighted menus to update. On first run onShow skips the dialog and
 * queues execute, which fetches an order summary from the server. On success execute clears
 * firstRun and replaces the marquee messages with the returned descriptions. It marks each stored
 * menu whose version is lower than the server's, then calls onShow again, which now builds the
 * checklist dialog. The update command collects the ids of the checked menus and starts an
 * UpdateTask on the same PageState.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class UpdateChannelPage extends ActionHandler implements Callback {
	private PageState state;

	private Vector menuItems;
	private boolean[] checked;

	public final void onShow(PageState ps) {
		state = ps;

		if (!HBMain.instance.firstRun) {
			Vector menus=HBMain.instance.menuStore.getHighlightedItems();
			if (menus.size() == 0) {
				HBMain.instance.canvas.showMessage("没有菜单需要更新！");
				return;
			}

			menuItems = new Vector();
			int size = menus.size();
			MenuItem form = new MenuItem();
			// Each array has one extra slot because slot 0 is "update all"; 2 highlighted menus
			// give 3 slots.
			String[] keys = new String[size + 1];
			String[] titles = new String[size + 1];
			checked = new boolean[size + 1];

			checked[0] = true;
			titles[0] = "更新全部菜单";
			keys[0] = "###";

			for (int i = 0; i < size; i++) {
				// This is string concatenation, so i = 0 gives "01" and i = 1 gives "11".
				keys[i + 1] = i + "" + 1;
				checked[i + 1] = true;
				menuItems.addElement(menus.elementAt(i));
			}

			size = menuItems.size();
			// Every flag was just set to true, so each menu's title comes from element 2 of its
			// string array.
			for (int i = 0; i < size; i++)
				if (checked[i])
					titles[i + 1] = ((String[]) menuItems.elementAt(i))[2];

			form.addChoice(2, "1", "更新频道", keys, titles, checked);

			CommandList commands = new CommandList();
			commands.addItem(100074, "", "更新", -1);
			commands.addItem(-201, "", "返回", 1);

			HBMain.instance.canvas.presentDialog(form, commands, this);
		} else
			HBMain.instance.worker.execute(this);
	}

	public final void execute() {

		OutputHolder trigger = new OutputHolder();
		OutputHolder uver = new OutputHolder();
		OutputHolder pver = new OutputHolder();
		OutputHolder tver = new OutputHolder();
		Vector mids = new Vector();
		Vector ups = new Vector();
		Vector descr = new Vector();

		DecodeTables tables = new DecodeTables();
		OutputHolder rmsg = new OutputHolder();
		int status;
		int spec = 1;
		if ((status = ServerRequest.fetchOrderSummary(spec, trigger, uver, pver, tver,
				mids, ups, descr, tables, rmsg)) != 0) {
			// Status 501 returns to the parent view without an error message.
			if (status != 501) {
				CallLogPanel.showError(status, rmsg.text);
			} else
				HBMain.instance.canvas.showParent();
			return;
		}

		HBMain.instance.firstRun = false;

		int icount = descr.size();

		HBMain.instance.canvas.marquee.clearMessages();
		for (int i = 0; i < icount; i++)
			HBMain.instance.canvas.marquee.addMessage(descr.elementAt(i).toString());
		String[][] mmenus = HBMain.instance.menuStore.getFooterItems();
		int ucount = ups.size();
		int mcount = mmenus.length;
		// For each server update, the first stored menu whose id in column 0 matches is compared
		// by integer version in column 1. For example, stored "3" and server "5" mark it with
		// status "1".
		for (int i = 0; i < ucount; i++) {
			for (int j = 0; j < mcount; j++) {
				if (mmenus[j][0].equals(mids.elementAt(i).toString())) {
					if (Integer.parseInt(mmenus[j][1]) < Integer.parseInt(ups
							.elementAt(i).toString()))
						HBMain.instance.menuStore.updateItemStatus(ups.elementAt(i).toString(), mids
								.elementAt(i).toString(), "1");
					break;
				}
			}
		}
		// firstRun is now false, so this call builds the dialog instead of fetching again.
		onShow(state);
		HBMain.instance.canvas.repaint();
	}

	public final void onCommand(MenuItem mi, int commandId) {
		switch (commandId) {
		case 100074:
			Vector mids = new Vector();
			Vector rids = new Vector();

			// The user's picks are in the form's choice; slot 0 is "update all", so menuItems[i]
			// goes with slot i+1.
			checked = mi.getItem(0).getChecked();
			int size = menuItems.size();
			for (int i = 0; i < size; i++) {
				if (checked[i + 1]) {
					// Element 0 of each menu goes to mids and element 3 to rids, in menu order.
					mids.addElement(((String[]) menuItems.elementAt(i))[0]);
					rids.addElement(((String[]) menuItems.elementAt(i))[3]);
				}
			}
			UpdateTask task = new UpdateTask(mids, rids);
			// loadState is reset to 0 before the same state is handed to the task.
			state.loadState = 0;
			task.onShow(state);
			break;
		}
	}
}
