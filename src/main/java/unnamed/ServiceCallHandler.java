/*
 * Handles a service menu entry. A title containing the fixed marker maps to a phone link; entry 7
 * opens a web page directly; any other entry needs a zero account status before its phone link
 * opens. Otherwise the canvas runs its account check.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class ServiceCallHandler extends ActionHandler {

    // 客服相关信息显示
    public final void onShow(PageState pageData) {
    	String url = null;
    	if (pageData.titles[pageData.index].indexOf("客服") != -1) {
    		url = "tel:05550000001";
    	} else {
    		if (pageData.index == 7) {
    			url = "http://portal.example/index.asp?j=571";
    		} else {
    			url = "tel:05550000002";
    		}
    	}
    	// entry 7 opens the web page without the status check
    	if (pageData.index == 7) {
    		if (!(HBMain.instance.openUrl(url))) {
    			HBMain.instance.showOpenFailed();
            }
    		return;
    	}
    	int status = Settings.getStatus();
    	// A non-zero status runs the account check instead of opening the link.
    	if (status != 0) {
    		HBMain.instance.canvas.checkAccount();
    		return;
    	}
    	if (pageData.index != 7 && !HBMain.instance.openUrl(url)) {
    		HBMain.instance.showOpenFailed();
    	}
    }
}
