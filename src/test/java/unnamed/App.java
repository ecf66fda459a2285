package unnamed;

import com.dft.hb.frame.HBMain;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts HBMain once in MicroEmulator, the way the program runs, and drives it as a user would.
 */
final class App {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static final String NETWORK_ERROR = "好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！";
    /** What the app showed first after a fresh start, and the page under it. */
    static String firstMessage, firstPage;
    static HttpServer server;

    /** Starts the stand-in server and then the app on a fresh record store, and leaves its first dialog. */
    static synchronized DialCanvas start() {
        // The app starts once per JVM. Later calls only wait for the canvas to be shown again, and
        // synchronized keeps two callers from both starting it.
        if (HBMain.instance == null) {
            startServer();
            // Removes MicroEmulator's saved data so every run starts on empty record stores.
            deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
            org.microemu.app.Main.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                    "com.dft.hb.frame.HBMain"});
            waitFor(() -> HBMain.instance != null && HBMain.instance.canvas != null);
            firstMessage = message();
            keys(SOFT_LEFT);
            // The first dialog is closed here, so firstPage is the page under it.
            firstPage = current().key;
        }
        waitFor(() -> HBMain.instance.canvas.isShown());
        return HBMain.instance.canvas;
    }

    /**
     * Makes sure the app holds a registered account on the stand-in server. The request runs on the
     * worker, as the app's own do, so a cancel left over from an earlier test does not end it.
     */
    static void signIn() {
        start();
        if (Settings.getStatus() != 0) {
            assertEquals(0, request(() -> ServerRequest.register("139" + (System.nanoTime() % 100000000),
                    new String[0], new OutputHolder())));
        }
    }

    /** Runs a request on the app's worker, as the app runs its own, and returns its result. */
    static int request(IntSupplier request) {
        // Integer.MIN_VALUE marks "not finished", so a request that itself returned that value
        // would time out.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        HBMain.instance.worker.execute(() -> result.set(request.getAsInt()));
        // Also waits for the wait notice to close, so the next key reaches the page and not the
        // notice.
        waitFor(() -> result.get() != Integer.MIN_VALUE && !HBMain.instance.canvas.isNoticeShown());
        return result.get();
    }

    /** A second account on the stand-in, registered on the worker without touching this app's settings. */
    static String otherAccount() {
        java.util.Vector fields = new java.util.Vector();
        assertEquals(0, request(() -> ResponseParser.request(StatusCodes.SERVICE_REGISTER, "&p="
                + Marquee.toHex("137" + (System.nanoTime() % 100000000)) + "&c=5&m=0&t="
                + StatusCodes.SERVICE_REGISTER, fields, new OutputHolder())));
        // The first parsed field of the register reply is taken as the new account's code.
        return (String) fields.elementAt(0);
    }

    /** Back on the main wheel, on the page of its current slot. */
    static DialCanvas wheel() {
        DialCanvas canvas = start();
        canvas.showPanel(HBMain.instance.menus.findMenu(HBMain.instance.menus.getMainMenu().tokens[PageState.wheelSlot]));
        return canvas;
    }

    /** The menu page the canvas shows now. */
    static PageState current() {
        return HBMain.instance.canvas.mainPanel.getCurrentItem();
    }

    /** True when the main menu is shown, with no dialog or wait notice over it. */
    static boolean onMenu() {
        return !HBMain.instance.canvas.dialogShown && !HBMain.instance.canvas.isNoticeShown();
    }

    /** Closes the dialog with its right soft key (返回) and waits for the main menu. */
    static void back() {
        keys(SOFT_RIGHT);
        waitFor(() -> !HBMain.instance.canvas.dialogShown);
    }

    /** Shows the page with this key, moves to the row with this title and presses FIRE, as a user does. */
    static void open(String pageKey, String rowTitle) {
        PageState page = HBMain.instance.menus.findMenu(pageKey);
        HBMain.instance.canvas.showPanel(page);
        // indexOf gives -1 for an unknown title; the assert stops before FIRE presses the wrong
        // row.
        page.index = java.util.Arrays.asList(page.titles).indexOf(rowTitle);
        assertTrue(rowTitle, page.index >= 0);
        keys(FIRE);
    }

    static void startServer() {
        try {
            // Port 18086 is also the port submitUnanswered holds with a silent socket.
            server = stub.StubServer.start(18086);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void stopServer() {
        server.stop(0);
    }

    /**
     * Presses the left soft key while a server takes the request and does not answer: the wait notice shows, and
     * the network error once that server is gone.
     */
    static void submitUnanswered() throws IOException {
        stopServer();
        try {
            // The silent socket takes the connection but never answers, so the notice stays up.
            // Closing it drops the connection and brings the network error.
            try (java.net.ServerSocket silent = new java.net.ServerSocket(18086)) {
                keys(SOFT_LEFT);
                waitFor(HBMain.instance.canvas::isNoticeShown);
            }
            assertEquals(NETWORK_ERROR, message());
        } finally {
            // Restarted in finally so later tests have a server even when an assert here fails.
            startServer();
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** True when the app's worker has no task queued or running, as before a user presses a key. */
    static boolean idle() {
        // Finds the worker thread by its stack. In each thread, the first frame from this package
        // decides: if it is not TaskWorker the thread is skipped; if it is, the worker is idle
        // only when waiting with an empty queue. No worker found means not idle.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("unnamed.")) {
                    if (!frame.getClassName().equals("unnamed.TaskWorker")) {
                        break;
                    }
                    try {
                        Field queue = TaskWorker.class.getDeclaredField("queue");
                        queue.setAccessible(true);
                        return thread.getKey().getState() == Thread.State.WAITING
                                && ((java.util.Vector) queue.get(HBMain.instance.worker)).isEmpty();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs one input once the worker is idle, on MicroEmulator's event thread as the phone's keys and touches come,
     * so never while a paint is running.
     */
    static void input(Runnable input) {
        // Input is held back while the worker runs, so a key is never handled in the middle of a
        // request.
        waitFor(App::idle);
        AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(HBMain.instance).callSerially(() -> {
            try {
                input.run();
            } finally {
                // Set in finally so an exception in the input does not leave waitFor running until
                // its timeout.
                done.set(true);
            }
        });
        waitFor(done::get);
    }

    /** Presses each key, one input at a time. */
    static void keys(int... codes) {
        for (int code : codes) {
            input(() -> HBMain.instance.canvas.keyPressed(code));
        }
    }

    /** Taps the screen. */
    static void tap(int x, int y) {
        input(() -> HBMain.instance.canvas.pointerPressed(x, y));
    }

    /** A private field of one of the app's objects, such as where a screen has laid out a part. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The form or dialog the canvas shows now, or null on the main menu. */
    static MenuItem page() {
        DialCanvas canvas = HBMain.instance.canvas;
        // A wait notice counts as no page, so callers keep waiting through it.
        if (!canvas.dialogShown || canvas.isNoticeShown()) {
            return null;
        }
        try {
            Field f = TextPage.class.getDeclaredField("page");
            f.setAccessible(true);
            return (MenuItem) f.get(canvas.dialogPage);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the form with this title and returns it. */
    static MenuItem form(String title) {
        MenuItem[] shown = new MenuItem[1];
        // The one-element array lets the lambda hand back the page it matched.
        waitFor(() -> (shown[0] = page()) != null && title.equals(shown[0].title));
        return shown[0];
    }

    /** Waits for a dialog and returns its text. */
    static String message() {
        waitFor(() -> {
            MenuItem page = page();
            // Also waits for idle, so the text read is the one left after the worker's request.
            return idle() && page != null && page.getItem(0).type == 1;
        });
        return page().getItem(0).getDetail();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        // Children are deleted first because File.delete does not remove a non-empty directory.
        f.delete();
    }
}
