package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
public class CallingTest {
    private static final String EMPTY = "00000000000";
    /** What MicroEmulator was asked to open (it shows platformRequest URLs as an info message). */
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();

    static {
        // First in line: MicroEmulator's own listener shows a modal dialog and returns only when it is closed.
        try {
            Field listeners = Message.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<MessageListener>) listeners.get(null)).add(0, (level, title, text, e) -> OPENED.add(text));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Chooses a row of the popup menu, opened from a page that has it. */
    private static void popup(String title) {
        DialCanvas canvas = App.start();
        canvas.showPanel(HBMain.instance.menus.findMenu("HBCustomer"));
        App.keys(App.SOFT_LEFT);
        // If the title is not in the popup, indexOf gives -1, no DOWN is pressed, and FIRE picks
        // the first row.
        int row = java.util.Arrays.asList(HBMain.instance.menus.getPopMenu().titles).indexOf(title);
        for (int i = 0; i < row; i++) {
            App.keys(App.DOWN);
        }
        App.keys(App.FIRE);
    }

    private static void backToMenu() {
        App.waitFor(() -> !HBMain.instance.canvas.dialogShown);
    }

    /** Types a number on the dial pad: a digit opens the number editor, whose OK fills the callee. */
    private static void typeOnDialPad(String number) throws ReflectiveOperationException {
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
        // A digit key on the dial pad opens the number editor.
        App.keys('1');
        App.waitFor(() -> Display.getDisplay(HBMain.instance).getCurrent() instanceof NumberEditScreen);
        NumberEditScreen editor = (NumberEditScreen) Display.getDisplay(HBMain.instance).getCurrent();
        editor.setString(number);
        // The editor's OK command is taken by reflection and fired directly, as pressing it would.
        Field ok = NumberEditScreen.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        editor.commandAction((Command) ok.get(editor), editor);
        App.waitFor(() -> HBMain.instance.canvas.isShown());
    }

    private static String[] footers(MenuItem form) {
        String[] footers = new String[form.items.size()];
        for (int i = 0; i < footers.length; i++) {
            footers[i] = form.getItem(i).getFooter();
        }
        return footers;
    }

    @Test
    public void dialPadCallIsInTheCallLogAfterExitAndRestart() throws ReflectiveOperationException {
        App.signIn();
        String number = String.format("136%08d", System.nanoTime() % 100000000);
        typeOnDialPad(number);
        App.keys(App.SOFT_RIGHT);
        assertEquals("正在为您回拨" + number + "，请稍候接听来电。", App.message());
        // 返回 leads to the call form, which lists the new call first.
        App.keys(App.SOFT_RIGHT);
        // The newest call is the first value of item 1, written as the number, " - 86", and the
        // number again.
        assertEquals(number + " - 86" + number, App.form("我要通话").getItem(1).getValues()[0]);
        App.keys(App.SOFT_LEFT);
        backToMenu();

        // 退出软件, 确定, then 否 on the download prompt: the MIDlet ends.
        HBMain before = HBMain.instance;
        popup("退出软件");
        assertEquals("您确定要退出吗？", App.message());
        App.keys(App.SOFT_LEFT);
        App.waitFor(() -> App.message().contains("现在开始"));
        // MIDlet keeps whether it was destroyed in a private field, which is the only sign the app
        // has ended.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        try {
            App.keys(App.SOFT_RIGHT);
            assertTrue((Boolean) destroyed.get(before));
        } finally {
            // Started again as MicroEmulator's launcher does, so the other tests keep an app.
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
            // Waits for a new instance, not the one that was just destroyed.
            App.waitFor(() -> HBMain.instance != before && HBMain.instance.canvas != null
                    && HBMain.instance.canvas.isShown());
        }
        // Keys wait until the start-up request, queued first on the worker, is done.
        boolean[] started = {false};
        // The worker runs tasks in order, so this marker runs only after the queued start-up
        // request.
        HBMain.instance.worker.execute(() -> started[0] = true);
        App.waitFor(() -> started[0] && !HBMain.instance.canvas.isNoticeShown());
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
        App.keys(App.DOWN);
        // DOWN highlights the first log entry, which must be the call made before the restart.
        assertEquals(number, CallLogPanel.getInput(HBMain.instance.canvas.listPanel).text);
    }

    @Test
    public void callFormWarnsOnAnEmptyNumberAndCallsSeveralNumbersAtOnce() {
        App.signIn();
        // A page offering 我要通话 (command 100090), as the server's pages do.
        CommandList commands = new CommandList();
        commands.addItem(100090, "", "我要通话", -1);
        HBMain.instance.canvas.showDialog("", commands, null);
        App.keys(App.SOFT_LEFT);
        App.form("我要通话");
        App.keys(App.SOFT_RIGHT);
        assertEquals("请输入被呼叫号码！！！", App.message());
        // The warning's 返回 rebuilds the form.
        App.keys(App.SOFT_RIGHT);
        App.form("我要通话").getItem(0).setFooter("13600000031,13600000032");
        App.keys(App.SOFT_RIGHT);
        assertEquals("正在为您回拨13600000031、13600000032，请稍候接听来电。", App.message());
        App.keys(App.SOFT_RIGHT);
        App.form("我要通话");
        App.keys(App.SOFT_LEFT);
        backToMenu();
    }

    @Test
    public void anEmptyNumberOnTheDialPadGivesTheWarning() {
        App.signIn();
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
        App.keys(App.SOFT_RIGHT);
        assertEquals("请输入被呼叫号码！！！", App.message());
        App.back();
    }

    @Test
    public void aLongCallLogScrollsByKeyAndByTouch() {
        App.signIn();
        String[] calls = new String[60];
        for (int i = 0; i < calls.length; i++) {
            // Sixty numbers, 13700000000 to 13700000059.
            calls[i] = String.format("1370000%04d", i);
        }
        ContactList2.addEntries(calls);
        java.util.Vector names = new java.util.Vector();
        ContactList2.loadEntries(names, new java.util.Vector());
        // Earlier tests add entries too, so count is read from the log, not taken as 60.
        int count = names.size();

        // 我要通话's 通话记录: scrolled by key past the first page, a tap on the highlighted row ticks it.
        CommandList commands = new CommandList();
        commands.addItem(100090, "", "我要通话", -1);
        HBMain.instance.canvas.showDialog("", commands, null);
        App.keys(App.SOFT_LEFT);
        App.form("我要通话");
        App.keys(App.DOWN, App.FIRE);
        CheckList list = ((CheckList[]) App.field(HBMain.instance.canvas.dialogPage, "choiceEditors"))[0];
        int rows = (Integer) App.field(list, "visibleCount");
        int rowHeight = (Integer) App.field(list, "rowHeight");
        // Two rows past the first page, the list has scrolled and the highlight is entry rows + 2,
        // on the last visible row.
        for (int i = 0; i < rows + 2; i++) {
            App.keys(App.DOWN);
        }
        int rowX = (Integer) App.field(list, "originX") + 20;
        // Middle of the last visible row. For example, with 8 rows of 20 px this is originY + 150.
        int rowY = (Integer) App.field(list, "originY") + (rows - 1) * rowHeight + rowHeight / 2;
        App.tap(rowX, rowY);
        // The tap on the highlighted row ticks that same entry, rows + 2.
        assertTrue(App.page().getItem(1).getChecked()[rows + 2]);
        // 返回 and then the left soft key close the list and the form.
        App.keys(App.SOFT_RIGHT, App.SOFT_LEFT);
        backToMenu();

        // The dial pad's call log (tapped directly: the menu's touch regions on its page are those of
        // the page shown before): the scroll bar's arrows move the window, never past the last entry.
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
        CallLogPanel panel = HBMain.instance.canvas.listPanel;
        Object bar = App.field(panel, "scrollBar");
        // Five pixels from the right edge lies inside the scroll bar column.
        int x = HBMain.instance.canvas.width - 5;
        int top = (Integer) App.field(bar, "originY");
        // The last pixel of the bar area. For example, top 40 and height 200 give 239.
        int bottom = top + (Integer) App.field(bar, "areaHeight") - 1;
        // listY plus the height of all visible rows, for example 60 + 8 * 20 = 220.
        int lastRow = (Integer) App.field(panel, "listY")
                + (Integer) App.field(panel, "visibleRows") * (Integer) App.field(panel, "rowHeight");
        App.input(() -> panel.onPointerPressed(x, bottom));
        App.input(() -> panel.onPointerPressed(x, bottom));
        // the highlight goes to the bottom row, then the up arrow, near the top, takes the bar to the top
        App.input(() -> panel.onPointerPressed(20, lastRow));
        App.input(() -> panel.onPointerPressed(x, top + 1));
        // Pressing the down arrow count times is more than enough to reach the end, and the window
        // must stop at the last entry.
        for (int i = 0; i < count; i++) {
            App.input(() -> panel.onPointerPressed(x, bottom));
        }
        App.keys(App.UP);
        // From the last entry, UP lands on the one before it.
        assertEquals(names.elementAt(count - 2), CallLogPanel.getInput(panel).text);
    }

    @Test
    public void familyNumbersSavedAreLoadedNextTimeAndCalled() {
        App.signIn();
        // As after a start: nothing loaded yet.
        FamilyCallScreen.setLoadedCode("");
        App.open("HBComFunction", "亲情设置");
        MenuItem editor = App.form("亲情设置");
        String[] typed = {"13600000041", "", "13600000043", "", ""};
        for (int i = 0; i < 5; i++) {
            editor.getItem(i).setFooter(typed[i]);
        }
        App.keys(App.SOFT_LEFT);
        assertEquals("亲情号码设置成功：13600000041、13600000043。", App.message());
        App.back();

        // Fills the cache with placeholders and clears the loaded code, so the next visit must
        // load the numbers from the server.
        FamilyCallScreen.setNumbers(new String[] {EMPTY, EMPTY, EMPTY, EMPTY, EMPTY});
        FamilyCallScreen.setLoadedCode("");
        App.open("HBComFunction", "亲情设置");
        // The empty slots come back empty, in the same places they were typed.
        assertArrayEquals(typed, footers(App.form("亲情设置")));
        // Saving unchanged numbers only closes the editor through its result dialog.
        App.keys(App.SOFT_LEFT);
        App.message();
        App.back();

        App.open("HBComFunction", "亲情呼叫");
        MenuItem list = App.form("亲情号码呼叫").getItem(0);
        assertArrayEquals(new String[] {"13600000041", "13600000043"}, list.getValues());
        list.setCheckedArray(new boolean[] {true, true});
        App.keys(App.SOFT_LEFT);
        assertEquals("正在为您回拨13600000041、13600000043，请稍候接听来电。", App.message());
        App.keys(App.SOFT_RIGHT);
        App.form("我要通话");
        App.keys(App.SOFT_LEFT);
        backToMenu();
    }

    @Test
    public void familyNumberRulesAndErrors() {
        App.signIn();
        FamilyCallScreen.setLoadedCode("");
        // With the server stopped, opening the editor shows the network error. The server is
        // restarted in finally for the rest of the test.
        App.stopServer();
        try {
            App.open("HBComFunction", "亲情设置");
            assertEquals(App.NETWORK_ERROR, App.message());
            App.back();
        } finally {
            App.startServer();
        }

        App.open("HBComFunction", "亲情设置");
        // A number starting with 2 is refused as malformed.
        App.form("亲情设置").getItem(1).setFooter("23600000042");
        App.keys(App.SOFT_LEFT);
        assertEquals("电话号码输入不规范,请重新输入！", App.message());
        App.back();

        // Cleared numbers leave nothing to call.
        App.open("HBComFunction", "亲情设置");
        MenuItem editor = App.form("亲情设置");
        for (int i = 0; i < 5; i++) {
            editor.getItem(i).setFooter("");
        }
        App.keys(App.SOFT_LEFT);
        assertEquals("亲情号码已清空。", App.message());
        App.back();
        App.open("HBComFunction", "亲情呼叫");
        assertEquals("对不起！您还没设置亲情号码，请到亲情设置中设置您的亲情号码！", App.message());
        App.keys(App.SOFT_RIGHT);
        // After clearing, the call form's list is empty.
        assertEquals(0, App.form("亲情号码呼叫").getItem(0).getValues().length);
        App.back();
    }

    @Test
    public void customerServiceDialsTheHotlineOrOpensThePortal() {
        App.signIn();
        OPENED.clear();
        popup("投诉热线");
        // Each request is waited on before the next, so the order of OPENED is fixed.
        App.waitFor(() -> OPENED.size() == 1);
        App.open("HBCustomer", "奖励客服");
        App.waitFor(() -> OPENED.size() == 2);
        popup(HBMain.instance.menus.getPopMenu().titles[7]); // the portal row
        App.waitFor(() -> OPENED.size() == 3);
        // The popup's 投诉热线 dials one number and the 奖励客服 row dials another.
        assertTrue(OPENED.get(0), OPENED.get(0).endsWith("tel:05550000002"));
        assertTrue(OPENED.get(1), OPENED.get(1).endsWith("tel:05550000001"));
        assertTrue(OPENED.get(2), OPENED.get(2).endsWith("http://portal.example/index.asp?j=571"));
        backToMenu();
    }

    @Test
    public void withoutAnAccountOnlyThePortalOpens() {
        App.signIn();
        String code = Settings.getCode();
        String pin = Settings.getPin();
        OPENED.clear();
        try {
            // An empty PIN leaves the app without an account, so 客服热线 shows the tip instead of
            // dialling.
            Settings.setPin("");
            popup("客服热线");
            assertTrue(App.message().startsWith("温馨提示"));
            popup(HBMain.instance.menus.getPopMenu().titles[7]); // the portal row
            App.waitFor(() -> OPENED.size() == 1);
            assertTrue(OPENED.get(0), OPENED.get(0).endsWith("j=571"));
        } finally {
            // The account is restored in finally so later tests keep it.
            Settings.setPin(pin);
            Settings.setCode(code);
            HBMain.instance.canvas.showParent();
        }
    }
}
