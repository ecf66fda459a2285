/*
 * Runs a timeout watchdog for a request held by an AppContext, and is meant to run on its own
 * thread. On each tick it sleeps intervalMs and checks the owner's stop, cancel and pause flags.
 * Once, early on, it fires a retryLoad if nothing has arrived yet. However it ends, it notifies
 * the owner's lock monitor so that a thread waiting there wakes. When it runs out of ticks it also
 * records result 500, marks the owner expired and calls retryLoad.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

final class ProgressWatcher implements Runnable {

    private AppContext owner;
    private boolean running;
    private long intervalMs;
    /**
     * Number of ticks before timing out. Real time is longer, because pause sleeps and time spent
     * in retryLoad are not counted.
     */
    private int loopCount;
    /**
     * Tick index, not milliseconds, at which the single early retry may fire.
     */
    private int retryAt;

    public ProgressWatcher(AppContext host) {
        owner = host;
        loopCount = 1600; // 50ms * 1600 = 80秒
        intervalMs = 50L;
        retryAt = 200; // 10秒后重试
        if (AppContext.methodOf(owner) == AppContext.defaultMethod()) {
            loopCount = 1200; // 60秒
        }
        if (AppContext.serviceTextOf(owner).equals(StatusCodes.SERVICE_QUERY_TEXT)) {
            loopCount = 160; // 8秒
        }
        running = true;
    }

    /**
     * Leaves running false, so run() returns at once without touching the owner.
     */
    public ProgressWatcher(AppContext host, boolean silent) {
        owner = host;
        loopCount = 1600;
        intervalMs = 50L;
        retryAt = 200;
        running = false;
    }

    public final void run() {
        // In practice this makes one pass: the inner loop breaks only after running is cleared,
        // and every other exit returns.
        while (running) {
            AppContext.setExpired(owner, false);
            int i = 0;
            while (true) {
                if (i >= loopCount) {
                    running = false;
                    AppContext.setResult(owner, 500);
                    AppContext.setExpired(owner, true);
                    // notify must be called while holding the monitor, otherwise it throws
                    // IllegalMonitorStateException.
                    synchronized (AppContext.lockOf(owner)) {
                        AppContext.lockOf(owner).notify();
                    }
                    AppContext.retryLoad(owner);
                    break;
                }
                if (AppContext.isStopped(owner)) {
                    synchronized (AppContext.lockOf(owner)) {
                        AppContext.lockOf(owner).notify();
                    }
                    return;
                }
                if (HBMain.instance.canvas.waitCancelled) {
                    synchronized (AppContext.lockOf(owner)) {
                        AppContext.lockOf(owner).notify();
                    }
                    AppContext.setResult(owner, 501);
                    return;
                }
                if (AppContext.receivedCount(owner) <= 0 && i == retryAt && !AppContext.hasRetried(owner)
                        && AppContext.taskOf(owner) != null) {
                    try {
                        AppContext.retryLoad(owner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (AppContext.isStopped(owner)) {
                    synchronized (AppContext.lockOf(owner)) {
                        AppContext.lockOf(owner).notify();
                    }
                    return;
                }
                // A pause costs an extra 500 ms that does not advance the tick count, and the flag
                // is cleared before afterPause runs.
                if (AppContext.isPaused(owner)) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppContext.setPaused(owner, false);
                    AppContext.afterPause(owner);
                }
                i++;
            }
        }
    }
}
