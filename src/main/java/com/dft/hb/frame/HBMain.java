package com.dft.hb.frame;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import unnamed.Callback;
import unnamed.CallRequestScreen;
import unnamed.DialCanvas;
import unnamed.HandlerRegistry;
import unnamed.MenuManager;
import unnamed.MenuStore;
import unnamed.OutputHolder;
import unnamed.ServerRequest;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.TaskWorker;

/**
 * 程序入口。按顺序建立菜单数据、处理器表、后台任务线程和主画面，
 * 退出时按 menuUpdateState 保存菜单数据。
 */
public class HBMain extends MIDlet implements Callback {
    /**
     * The constructor sets this. Other classes reach the running app through it.
     */
    public static HBMain instance;
    // 主画面画布
    public DialCanvas canvas;
    // 菜单页面表
    public MenuManager menus;
    // 菜单数据存储
    public MenuStore menuStore;
    // 后台任务线程
    public TaskWorker worker;
    // 页面处理器表
    public HandlerRegistry handlers;
    // 菜单数据的修改标志：1 内容数据已改，2 分组已改，3 两者都改
    public int menuUpdateState;
    public boolean menuReloadPending;
    public boolean resetPending;
    // 本次运行的第一次通话
    public boolean firstCall = true;
    // 首次进入频道更新时先取更新表
    public boolean firstRun = true;
    // 顶部状态图的帧号（数字串）
    public String signalLevel;
    public String notice;

    public HBMain() {
        instance = this;
    }

    protected void startApp() {
        // 从暂停恢复时只重新显示主画面
        if (canvas != null) {
            canvas.showParent();
            return;
        }
        menuStore = new MenuStore();
        // Default menu data is built before the handlers and the canvas are created, so they never
        // start from an empty store.
        if (menuStore.getVisibleItems().size() == 0) {
            menuStore.buildDefaults();
        }
        handlers = new HandlerRegistry();
        worker = new TaskWorker();
        canvas = new DialCanvas();
        menus = MenuManager.getInstance();
        menus.start();
        signalLevel = SettingsStore.getSignalLevel();
        canvas.layoutComponents();
        // The worker thread is started and the main screen is shown before the startup task is
        // queued. The startup request then runs off the UI thread, over a screen that is already
        // visible.
        new Thread(worker).start();
        canvas.showParent();
        worker.execute(this);
    }

    /**
     * 启动任务：取启动信息，未注册的用户随后看到免费通话申请页。
     */
    public void execute() {
        ServerRequest.fetchStartupInfo(new OutputHolder(), new OutputHolder());
        if (Settings.getStatus() != 0) {
            new CallRequestScreen();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // States 1 and 3 mean the content data changed.
        if (menuUpdateState == 1 || menuUpdateState == 3) {
            menuStore.rewriteStore();
        }
        // States 2 and 3 mean the groups changed. State 0 saves nothing.
        if (menuUpdateState >= 2) {
            menuStore.saveStores();
        }
    }

    public final void quit() {
        // Saves first, because the platform does not call destroyApp after notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    public final boolean openUrl(String url) {
        try {
            platformRequest(url);
            return true;
        } catch (ConnectionNotFoundException e) {
            // Returns false when the platform cannot handle the URL.
            return false;
        }
    }

    public final void showOpenFailed() {
        canvas.showMessage("非常抱歉，您的手机不支持此功能!");
    }
}
