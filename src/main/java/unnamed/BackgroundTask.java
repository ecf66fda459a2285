package unnamed;

import com.dft.hb.frame.HBMain;

// Runnable that asks the controller to refresh
final class BackgroundTask implements Runnable {
    /**
     * The owner is not kept; running the task only asks the controller to refresh.
     */
    BackgroundTask(DialCanvas owner) {
    }

    @Override
    public final void run() {
    	HBMain.instance.menus.initMenus();
    }
}
