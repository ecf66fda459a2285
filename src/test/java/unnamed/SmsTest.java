package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmsTest {

    /** Sends the form shown now and returns the reply the app shows; leaves the app on the main menu. */
    private static String send() {
        App.keys(App.SOFT_LEFT);
        String message = App.message();
        App.back();
        return message;
    }

    /** The form shown now, once it has its input fields. */
    private static MenuItem form() {
        // The form counts as shown only once it has more than one item.
        App.waitFor(() -> App.page() != null && App.page().items.size() > 1);
        return App.page();
    }

    /** 流行短信 → 发送短信 or 群发短信 → a category: the template list of that category. */
    private static PageState browse(String sendRow, int category) {
        App.open("HBSendRainBowMsg", sendRow);
        PageState categories = HBMain.instance.menus.findMenu("HBRainbowMsg");
        // Sets the index only after the category page is current, so it acts on the page shown.
        App.waitFor(() -> HBMain.instance.canvas.mainPanel.getCurrentItem() == categories);
        categories.index = category;
        App.keys(App.FIRE);
        // The template list may not be shown yet, so callers wait for it.
        return HBMain.instance.menus.findMenu("SendRainBowMsgApp");
    }

    /** The templates as the app keeps them in its record store. */
    private static SmsTemplateStore stored() throws Exception {
        SmsTemplateStore templates = new SmsTemplateStore();
        RecordStore store = RecordStore.openRecordStore(templates.storeName, true);
        // All templates are in record 1; an empty store leaves the returned templates empty.
        if (store.getNumRecords() > 0) {
            templates.loadBytes(store.getRecord(1));
        }
        store.closeRecordStore();
        return templates;
    }

    /** The sequence RainbowMsgUpdater sends next for this category. */
    private static int nextSequence(int category) throws Exception {
        // slotIndex is a private static array indexed by category and read by reflection.
        java.lang.reflect.Field f = RainbowMsgUpdater.class.getDeclaredField("slotIndex");
        f.setAccessible(true);
        return ((int[]) f.get(null))[category];
    }

    /** What the server gives for z (category 1..7, 0 all) and a sequence. */
    private static String[] serverTemplates(int z, int sequence) {
        StringArrayResult server = new StringArrayResult();
        assertEquals(0, App.request(() -> ServerRequest.fetchItemNames(z, sequence, new DecodeTables(),
                new OutputHolder(), new OutputHolder(), server)));
        return server.values;
    }

    @Test
    public void groupMessageToTwoNumbersReportsTwoRecipients() {
        App.signIn();
        App.open("HBSendMsg", "群发到手机");
        MenuItem form = form();
        form.getItem(0).setFooter("今晚七点老地方见");
        form.getItem(1).setFooter("13800000001");
        // Item 3 is the second recipient's number; item 2 is left empty.
        form.getItem(3).setFooter("13800000002");
        String reply = send();
        assertTrue(reply, reply.contains("2位收件人") && reply.contains("13800000002"));
    }

    @Test
    public void eachHelpRowShowsItsPagesHelp() {
        App.start();
        App.open("HBSendMsg", "帮 助 中 心");
        assertTrue(App.message().startsWith("普通短信："));
        App.keys(App.SOFT_RIGHT);
        App.open("HBSendRainBowMsg", "帮助中心");
        assertTrue(App.message().startsWith("流行短信："));
        App.back();
    }

    @Test
    public void missingRecipientOrTextGivesTheScreensWarning() {
        App.signIn();
        App.open("HBSendMsg", "发送到手机");
        form().getItem(1).setFooter("你好");
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入收信人手机号码！", App.message());
        App.keys(App.SOFT_RIGHT);
        form().getItem(0).setFooter("13800000001");
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入短信内容！", App.message());
        App.keys(App.SOFT_RIGHT);
        App.back();

        App.open("HBSendMsg", "群发到手机");
        form().getItem(0).setFooter("你好");
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入收信人手机号码！", App.message());
        App.keys(App.SOFT_RIGHT);
        App.back();
    }

    @Test
    public void categoryUpdateIsShownInTheListAndStored() throws Exception {
        App.signIn();
        String before = stored().getTemplate(0, 0);
        // Read before the update so serverTemplates asks for the same batch the app received.
        int sequence = nextSequence(1);
        App.open("HBRainbowMsgUpdate", "爱情短信");
        assertTrue(App.message().contains("爱情短信10条"));
        App.back();

        // The server's z is the category index plus one, so category 1 is z 2.
        String[] server = serverTemplates(2, sequence);
        PageState list = browse("发送短信", 1);
        App.waitFor(() -> HBMain.instance.canvas.mainPanel.getCurrentItem() == list);
        SmsTemplateStore stored = stored();
        for (int i = 0; i < 10; i++) {
            assertEquals(server[i], list.titles[i]);
            assertEquals(server[i], stored.getTemplate(1, i));
        }
        // Updating one category must leave category 0 unchanged.
        assertEquals(before, stored.getTemplate(0, 0));
        App.keys(App.SOFT_RIGHT, App.SOFT_RIGHT, App.SOFT_RIGHT);
    }

    @Test
    public void aTapOnTheRowBelowATwoLineOrOneLineTemplateSelectsThatRow() {
        App.signIn();
        App.open("HBRainbowMsgUpdate", "搞笑短信");
        assertTrue(App.message().contains("搞笑短信10条"));
        App.back();
        PageState list = browse("发送短信", 3);
        App.waitFor(() -> HBMain.instance.canvas.mainPanel.getCurrentItem() == list);
        // The list as drawn: each row's title lines (two at most) and then its subtitle.
        MenuScreen menu = HBMain.instance.canvas.mainPanel;
        java.util.Vector rows = (java.util.Vector) App.field(menu, "wrappedRows");
        // The last element of each drawn row is its subtitle, so this is the number of title lines
        // of row 0.
        int first = ((String[]) rows.elementAt(0)).length - 1;
        int k = 1;
        // Needs a row whose title takes a different number of lines than row 0's, or it runs past
        // the end of the rows.
        while (((String[]) rows.elementAt(k)).length - 1 == first) {
            k++;
        }
        // Selects the first template whose title takes another number of lines than the first
        // one's, then taps the row drawn below it.
        for (int i = 0; i < k; i++) {
            App.keys(App.DOWN);
        }
        int line = (Integer) App.field(menu, "lineHeight");
        // For example, with k = 2 and three lines in row 2, y is the top plus 4.5 lines, which
        // must select row k + 1.
        App.tap(20, (Integer) App.field(menu, "wrappedListTop") + line * (k + ((String[]) rows.elementAt(k)).length - 1) + line / 2);
        assertEquals(k + 1, list.index);
        assertTrue(App.onMenu());
        App.keys(App.SOFT_RIGHT, App.SOFT_RIGHT, App.SOFT_RIGHT);
    }

    @Test
    public void aTemplateRowOpensTheGroupFormWithTheTemplate() throws Exception {
        App.signIn();
        // With no stored templates the list offers an update first.
        RecordStore.deleteRecordStore(new SmsTemplateStore().storeName);
        PageState list = browse("群发短信", 3);
        assertEquals("您还没更新搞笑短信的信息内容，是否马上更新？", App.message());
        App.back();
        list.index = 2;
        App.keys(App.FIRE);
        MenuItem form = form();
        assertEquals("搞笑短信2", form.getItem(0).getFooter());
        form.getItem(1).setFooter("13800000003");
        String reply = send();
        assertTrue(reply, reply.contains("1位收件人"));
    }

    @Test
    public void theOfferedUpdateOfAllStoresEveryCategory() throws Exception {
        App.signIn();
        RecordStore.deleteRecordStore(new SmsTemplateStore().storeName);
        browse("发送短信", 0);
        App.message();
        // The left soft key accepts the offered update and leads to the update page.
        App.keys(App.SOFT_LEFT);
        PageState update = HBMain.instance.menus.findMenu("HBRainBowMsgUpdate");
        App.waitFor(() -> HBMain.instance.canvas.mainPanel.getCurrentItem() == update);
        java.lang.reflect.Field f = RainbowMsgUpdater.class.getDeclaredField("msgIndex");
        f.setAccessible(true);
        // msgIndex is read before 全部更新 so serverTemplates asks for the same batch.
        int sequence = f.getInt(null);
        update.index = 0;
        App.keys(App.FIRE);
        assertTrue(App.message().contains("70条"));
        App.back();
        String[] server = serverTemplates(0, sequence);
        SmsTemplateStore stored = stored();
        for (int i = 0; i < 70; i++) {
            // Template i is in category i / 10 and slot i % 10, so i = 23 is category 2, slot 3;
            // seven categories of ten make 70.
            assertEquals(server[i], stored.getTemplate(i / 10, i % 10));
        }
    }

    @Test
    public void withTheServerStoppedAnUpdateKeepsTheStoredTemplates() throws Exception {
        App.signIn();
        String before = stored().getTemplate(4, 0);
        int sequence = nextSequence(4);
        App.stopServer();
        try {
            App.open("HBRainbowMsgUpdate", "整人短信");
            assertEquals(App.NETWORK_ERROR, App.message());
        } finally {
            App.startServer();
            // Dismisses the error in finally so later steps are not blocked by it.
            App.keys(App.SOFT_RIGHT);
        }
        App.waitFor(() -> !HBMain.instance.canvas.dialogShown);
        assertEquals(before, stored().getTemplate(4, 0));
        // A failed update must not advance the category's sequence.
        assertEquals(sequence, nextSequence(4));
    }

    /** The tip for an account without a PIN, then 确定 to the account form and its 返回. */
    private static void closeAccountTip() {
        assertTrue(App.message().startsWith("温馨提示"));
        App.keys(App.SOFT_RIGHT);
        // The right soft key (确定) leads to the account form, which is left with back.
        App.waitFor(() -> App.page() != null && App.page().items.size() > 1);
        App.back();
    }

    @Test
    public void withoutAPinSendingAndUpdatingShowTheAccountTip() {
        App.signIn();
        String pin = Settings.getPin();
        // With an empty PIN, sending and updating show the account tip instead; the PIN is
        // restored in finally.
        Settings.setPin("");
        try {
            App.open("HBSendMsg", "发送到手机");
            MenuItem form = form();
            form.getItem(0).setFooter("13800000001");
            form.getItem(1).setFooter("你好");
            App.keys(App.SOFT_LEFT);
            closeAccountTip();
            App.open("HBRainBowMsgUpdate", "全部更新");
            closeAccountTip();
        } finally {
            Settings.setPin(pin);
        }
    }
}
