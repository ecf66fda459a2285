/*
 * Sends the given keys and values to the server from the worker thread and, on success, rewrites
 * stored menu entries, rebuilds the menus and reloads the wheel. onShow records the target page,
 * and buildScreen shows it again. When the server lists package codes, those entries are removed,
 * the returned records are added, statuses are updated and the menus are rebuilt. Code 501 returns
 * to the parent screen, the text "no" gives a success notice, and other failures open an error
 * dialog. Any exception in execute ends in one generic message.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

//检测更新
public final class UpdateTask extends ActionHandler implements Callback {
	private PageState  target;
	private Vector keys;
	private Vector values;
	
	public UpdateTask(Vector keys, Vector values) {
		// These fresh vectors are replaced at once, so the fields hold the caller's own vectors.
		this.keys = new Vector();
		this.values = new Vector();
		this.keys = keys;
		this.values = values;
	}

	@Override
	public final void onShow(PageState screen) {
		target = screen;
		// A negative loadState is only reset to 0, and no request starts in that case.
		if(target.loadState < 0) {
			target.loadState = 0;
		} else {
			HBMain.instance.worker.execute(this);
		}
	}

	@Override
	public final void buildScreen() {
		HBMain.instance.canvas.showPanel(target);
	}

	@Override
	public final void execute() {
		try {
			ServerRequest request = new ServerRequest();
			Vector imageUrls = new Vector();
			Vector imageKeys = new Vector();
			OutputHolder phpVersion = new OutputHolder();
			OutputHolder phpPKey = new OutputHolder();
			OutputHolder phpResponse = new OutputHolder();
			OutputHolder phpMessage = new OutputHolder();
			Vector sysPkg = new Vector();
			Vector records = new Vector();
			DecodeTables tables = new DecodeTables();
			OutputHolder errorContent = new OutputHolder();
			
			int errCode = 0;
			// The request fills the empty vectors and holders passed in; a zero code means
			// success.
			if((errCode = request.submitOrderItems(keys, values, 1, imageUrls, imageKeys, phpVersion, phpPKey, phpMessage, sysPkg, phpResponse, records, tables, errorContent)) == 0) {
				HBMain.instance.canvas.setMessage("正在更新菜单,请稍等...");
				
				// The flag is cleared after the store is wiped, so the wipe happens once per
				// pending reset.
				if (HBMain.instance.resetPending) {
					HBMain.instance.menuStore.clearAll();
					HBMain.instance.resetPending = false;
				}
				
				int size;
				// The whole menu rewrite, including adding records, runs only when the server
				// listed at least one package code.
				if ((size = sysPkg.size()) != 0) {
					for (int i = 0; i < size; i++) {
						HBMain.instance.menuStore.fresh = true;
						HBMain.instance.menuStore.removeByCode((String) sysPkg.elementAt(i));
					}
					
					int l = records.size();
					String[] urls = new String[l];
					String[] titles = new String[l];
					String[] texts = new String[l];
					String[] hints = new String[l];
					String[] extras = new String[l];
					for (int i = 0; i < l; i++) {
						urls[i] = ((StringRecord) records.elementAt(i)).url;
						titles[i] = ((StringRecord) records.elementAt(i)).title;
						texts[i] = ((StringRecord) records.elementAt(i)).text;
						hints[i] = ((StringRecord) records.elementAt(i)).hint;
						extras[i] = ((StringRecord) records.elementAt(i)).extra;
					}
					
					// Records are added in RMS mode, or with a file connection followed by a file
					// save; with neither, none are added.
					if (HBMain.instance.menuStore.rmsMode) {
						for (int i = 0; i < l; i++) {
							HBMain.instance.menuStore.addItem(urls[i], titles[i], texts[i], hints[i], extras[i]);
						}
					} else if(MenuStore.hasFileConnection()) {
						for (int i = 0; i < l; i++) {
							HBMain.instance.menuStore.addItem(urls[i], titles[i], texts[i], hints[i], extras[i]);
						}
						HBMain.instance.menuStore.saveFile();
					}
					
					size = imageUrls.size();
					for (int i = 0; i < size; i++) {
						HBMain.instance.menuStore.updateItemStatus(imageKeys.elementAt(i).toString(), imageUrls.elementAt(i).toString(), "0");
					}
					
					size = keys.size();
					// Key and value pairs are set to status "0" again only when their count
					// differs from the image count.
					if (size != imageUrls.size()) {
						for (int i = 0; i < size; i++) {
							HBMain.instance.menuStore.updateItemStatus(values.elementAt(i).toString(), keys.elementAt(i).toString(), "0");
						}
					}
					
					l = urls.length;
					String[] userMarks = null;
					// Holds one "1" per record, or stays null when no record came back.
					if (l > 0) {
						userMarks = new String[l];
						for (int i = 0; i < l; i++) {
							userMarks[i] = "1";
						}
					}

					// The dynamic menus are dropped before the entry writes and the static menus
					// rebuilt after them; the wheel is then reloaded.
					HBMain.instance.menus.clearMenus();
					// Each key updates its group with the same full arrays.
					for (int i = 0; i < keys.size(); i++) {
						String k = (String) keys.elementAt(i);
						HBMain.instance.menuStore.updateGroup(k, urls, texts, userMarks);
					}
					HBMain.instance.menus.initMenus();
					
					HBMain.instance.canvas.mainPanel.reloadWheel();
				}
				
				HBMain.instance.canvas.showMessage(errorContent.text);
			} else {
				if(errCode == 501) {
					HBMain.instance.canvas.showParent();
				} else {
					if(errorContent.text != null && (!errorContent.text.equals(""))) {
						// The text "no" means there was no update: statuses are reset and a
						// success notice is shown with code -1.
						if(errorContent.text.equals("no")) {
							//	没有更新
							for (int i = 0; i < keys.size(); i++) {
								HBMain.instance.menuStore.updateItemStatus(values.elementAt(i).toString(), keys.elementAt(i).toString(), "0");
							}
							CallLogPanel.showErrorWithCallback(-1, "更新成功！", this);
						} else {
							CallLogPanel.showErrorWithCallback(errCode, errorContent.text, this);
						}
					} else {
						CallLogPanel.showErrorWithCallback(errCode, errorContent.text, this);
					}
				}
			}
		} catch (NullPointerException npe) {
			// All three exception cases show the same generic message.
			showError();
		} catch (ArrayIndexOutOfBoundsException iae) {
			showError();
		} catch (Exception ex) {
			showError();
		}
	}
	
	private static void showError() {
		HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
	}
}
