package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CallRequestTest {

    /** Unregistered, as a new user is: no code and no PIN. */
    private static void newUser() {
        Settings.setCode("");
        Settings.setPin("");
    }

    /** 马上体验, a callee, then this phone's number in the bind dialog. */
    private static void apply(String callee, String phone) {
        new CallRequestScreen();
        // Waits for and then dismisses the introductory dialog.
        App.message();
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 3);
        App.page().getItem(0).setFooter(callee);
        App.keys(App.SOFT_LEFT);
        App.form("提示");
        App.page().getItem(0).setFooter(phone);
        App.keys(App.SOFT_LEFT);
    }

    @Test
    public void newUserRegistersThroughTheFreeCallApplication() {
        App.start();
        assertTrue(App.firstMessage.contains("马上来免费体验吧"));
        newUser();
        // A number derived from the clock, so each run registers a new phone.
        String phone = "139" + (System.currentTimeMillis() % 100000000);
        apply("13600000000", phone);
        String message = App.message();
        assertEquals(0, Settings.getStatus());
        assertTrue(message, message.contains(Settings.getCode()) && message.contains(Settings.getPin()));
        assertEquals(phone, Settings.getPhone());
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void emptyCalleeGivesTheScreensWarning() {
        App.start();
        new CallRequestScreen();
        App.message();
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 3);
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入被叫号码!", App.message());
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 3);
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void withTheServerStoppedTheNetworkErrorIsShown() {
        App.start();
        newUser();
        App.stopServer();
        try {
            apply("13600000000", "13900000002");
            assertEquals(App.NETWORK_ERROR, App.message());
            // A failed registration leaves the status unregistered.
            assertNotEquals(0, Settings.getStatus());
        } finally {
            App.startServer();
            // Closes the error dialog after the server is back.
            App.keys(App.SOFT_RIGHT);
        }
    }

    @Test
    public void cancelOnTheWaitNoticeEndsTheRequestWith501() throws Exception {
        App.start();
        String base = Settings.getVServerUrl1();
        // Port 0 takes a free port. The accepting thread holds the connection for 30 s without
        // answering, so the request hangs under the notice.
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    Socket held = silent.accept();
                    Thread.sleep(30000);
                    held.close();
                } catch (Exception e) {
                }
            }).start();
            Settings.setVServerUrl1("http://localhost:" + silent.getLocalPort() + "/hb");
            // 0 means the request has not returned yet.
            int[] result = {0};
            HBMain.instance.worker.execute(() -> result[0] = ResponseParser.request(StatusCodes.SERVICE_STARTUP, "",
                    new Vector()));
            App.waitFor(() -> HBMain.instance.canvas.isNoticeShown());
            // Gives the request time to block on the silent socket before the cancel.
            Thread.sleep(300);
            // Calls keyPressed directly because App.keys waits for an idle worker, and the worker
            // stays busy while the request is blocked.
            HBMain.instance.canvas.keyPressed(App.SOFT_RIGHT);
            App.waitFor(() -> result[0] != 0);
            assertEquals(501, result[0]);
        } finally {
            // Restored in finally so later requests reach the stub server again.
            Settings.setVServerUrl1(base);
        }
    }
}
