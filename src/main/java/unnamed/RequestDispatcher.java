/*
 * Decides how a menu page request is served. Requests with a negative loadState only get a new
 * loadState and return. Keys from 100 up are shown from cached page data when it loads, and are
 * otherwise routed to a page loader or a page handler. Smaller keys may first trigger a blocking
 * menu reload and then show cached data or fall back to the loader. The static useNavigator flag
 * records the handler dispatch picked, so later commands reach the same one.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class RequestDispatcher extends ActionHandler {
    /**
     * Static, so onCommand in any instance follows the handler chosen by the latest dispatch.
     */
    private static boolean useNavigator = false;
    private PageState request;
    private CommandMenu filter = null;

    public RequestDispatcher() {
    	filter = new CommandMenu();
    }

    /**
     * Stores the request for dispatch and buildScreen. Any exception, including a non-numeric key
     * failing Integer.parseInt, ends in the catch block's generic message.
     */
    public final void onShow(PageState request) {
        try {
        	this.request = request;
            if (this.request == null) {
                return;
            }
            if (this.request.loadState < 0) {
                // Under parent "21", any key but "-101" is marked 21. Key "-101" under "21", or
                // any key under parent "-101", is marked -20. All other requests are marked 0.
                if (this.request.parentKey.equals("21") && 
                        !this.request.key.equals("-101")) {
                    this.request.loadState = 21;
                    return;
                } else if (("21".equals(this.request.parentKey) &&
                		"-101".equals(this.request.key))
                		|| "-101".equals(this.request.parentKey)) {
                    this.request.loadState = -20;
                    return;
                } else {
                    this.request.loadState = 0;
                    return;
                }
            } else {
            	// A key that already has a menu target needs no further loading here.
            	if (HBMain.instance.menus.hasMenuTarget(request.key)) {
            		return;
            	}
            }
            if (Integer.parseInt(request.key) >= 100) {
                if (!HBMain.instance.menuStore.loaded) {
                    // Before menus are loaded, a request with no items goes to PageLoader2; one
                    // that already has items is dispatched.
                    if (request.itemCount == 0) {
                        new PageLoader2().onShow(this.request);
                    } else {
                        dispatch();
                    }
                } else {
                    if (filter.loadPageData(this.request)) {
                        if (this.request.key.equals("-101")) {
                            // A page loaded from cache gets loadState -20 for key "-101" and -1
                            // for any other key, then is shown.
                            this.request.loadState = -20;
                        } else {
                            this.request.loadState = -1;
                        }
                        HBMain.instance.canvas.showPanel(this.request);
                        HBMain.instance.canvas.repaint();
                    } else {
                        dispatch();
                    }
                }
            } else {
                if (HBMain.instance.menuReloadPending) {
                    //show loading info
                	HBMain.instance.canvas.setReady(false);
                	HBMain.instance.canvas.waitCancelled = true;
                	HBMain.instance.canvas.showNotice("正在加载菜单，请稍等...");
                	HBMain.instance.canvas.marquee.stop();
                	HBMain.instance.menuStore.load();
                	HBMain.instance.canvas.setReady(true);
                	HBMain.instance.canvas.marquee.start(2);
                    HBMain.instance.menuReloadPending = false;
                }
                if (HBMain.instance.menuStore.loaded || HBMain.instance.menuReloadPending) {
                	if (filter.loadPageData(this.request)) {
                		if (this.request.key.equals("-101")) {
                			this.request.loadState = -20;
                		} else {
                			this.request.loadState = -1;
                		}
                		HBMain.instance.canvas.showPanel(this.request);
                		HBMain.instance.canvas.repaint();
                	} else {
                		// When no page data is found, the screen is only repainted and no page is
                		// shown.
                		HBMain.instance.canvas.repaint();
                	}
                } else {
                	new PageLoader2().onShow(this.request);
                }
            }
        } catch (Exception e) {
        	// A failure during a pending reload clears both flags so the next request starts
        	// without a reload and with menus marked unloaded, and gives the screen back its input.
        	if (HBMain.instance.menuReloadPending) {
        		HBMain.instance.menuReloadPending = false;
        		HBMain.instance.menuStore.loaded = false;
        		HBMain.instance.canvas.setReady(true);
        		HBMain.instance.canvas.waitCancelled = false;
        	}
        	HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
        }
    }

    /**
     * Requests whose parent or grandparent menu key is "21" go to PageNavigator2, all others to
     * PageController. Each is created when its instance field is null.
     */
    private void dispatch() {
    	PageState parent = HBMain.instance.menus.findMenu(request.parentKey);
        if (request.parentKey.equals("21") || 
        		parent.parentKey.equals("21")) {
        	useNavigator = true;
            if (PageNavigator2.instance == null) {
                new PageNavigator2();
            }
            PageNavigator2.instance.onShow(request);
        } else {
        	useNavigator = false;
            if (PageController.instance == null) {
                new PageController();
            }
            PageController.instance.onShow(request);
        }
    }

	/**
	 * Routes the command to the handler the last dispatch chose.
	 */
	public final void onCommand(MenuItem item, int index) {
    	if (useNavigator) {
    		if (PageNavigator2.instance == null) {
                new PageNavigator2();
            }
    		PageNavigator2.instance.onCommand(item, index);
    	} else {
    		if (PageController.instance == null) {
                new PageController();
            }
    		PageController.instance.onCommand(item, index);
    	}
        
    }
    
    public final void buildScreen() {
    	HBMain.instance.canvas.showPanel(request);
    }
}
