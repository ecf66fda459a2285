package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * The single background thread: runs the queued tasks one after another, in the order they were
 * handed in, with the waiting notice shown while each one runs.
 */
public final class TaskWorker implements Runnable {
    private final Vector queue = new Vector();

    public final void execute(Callback task) {
        synchronized (queue) {
            queue.addElement(task);
            // One notify is enough because only the single worker thread waits on the queue.
            queue.notify();
        }
    }

    public final void run() {
        while (true) {
            Callback task;
            synchronized (queue) {
                // A loop rather than a single wait, so an interrupt, which is swallowed, only
                // resumes waiting on an empty queue.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                task = (Callback) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            DialCanvas canvas = HBMain.instance.canvas;
            // A cancel belongs to the task it was pressed for; the next one starts uncancelled.
            canvas.waitCancelled = false;
            canvas.showNotice("请稍等...");
            // A failing task is only logged, so hideNotice still runs and later tasks still
            // execute.
            try {
                task.execute();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            canvas.hideNotice();
        }
    }
}
