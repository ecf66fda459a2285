package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class UpdateTest {
    /**
     * Menu "8"'s first row after the update, compared in order. There are seven codes, matching
     * the 7个栏目 in the message.
     */
    static final String[] NEW_BOOKS = {"829", "833", "828", "826", "832", "17510", "17511"};

    /** Runs HBMain's exit path, which saves the menu stores as menuUpdateState says, without quitting. */
    private static void saveAsOnExit() throws Exception {
        // getDeclaredMethod finds destroyApp only while HBMain itself declares it, not when only a
        // superclass does. setAccessible lets it run although it is not public.
        Method destroy = HBMain.class.getDeclaredMethod("destroyApp", boolean.class);
        destroy.setAccessible(true);
        destroy.invoke(HBMain.instance, true);
    }

    /** The menu store as the next start reads it from the record stores (HBMain.startApp, MenuManager.start). */
    private static MenuStore readAtStart() {
        MenuStore store = new MenuStore();
        store.getVisibleItems();
        store.load();
        return store;
    }

    /** 频道更新: the choice form's entries, or the message shown instead. */
    private static String[] channelUpdate() {
        App.open("HBSysAdmin", "频道更新");
        MenuItem[] shown = new MenuItem[1];
        // The one-slot array lets the lambda hand back the page it checked, since a lambda
        // captures only effectively final locals. Type 5 is the choice form and type 1 the
        // message.
        App.waitFor(() -> (shown[0] = App.page()) != null
                && (shown[0].getItem(0).type == 5 || shown[0].getItem(0).type == 1));
        MenuItem item = shown[0].getItem(0);
        return item.type == 5 ? item.getValues() : new String[] {item.getDetail()};
    }

    @Test
    public void channelUpdatePutsTheNewerChannelsRowsAndKeepsThemOverARestart() throws Exception {
        App.signIn();
        // The stores as a previous run left them; a start from saved stores has nothing pending.
        saveAsOnExit();
        HBMain.instance.menuUpdateState = 0;
        // firstRun true makes 频道更新 fetch the version table, as after a restart.
        HBMain.instance.firstRun = true;

        assertArrayEquals(new String[] {"更新全部菜单", "书院"}, channelUpdate());
        App.keys(App.SOFT_LEFT);
        assertEquals("已更新书院（第1062版，7个栏目）。", App.message());
        App.back();
        assertArrayEquals(NEW_BOOKS, HBMain.instance.menuStore.getItemsFor("8")[0]);
        assertEquals("职场商战", HBMain.instance.menuStore.getItemsFor("8")[2][5]);

        saveAsOnExit();
        // The rows are read back through a new store, so the check covers what a restart sees, not
        // the copy in memory.
        MenuStore restarted = readAtStart();
        assertArrayEquals(NEW_BOOKS, restarted.getItemsFor("8")[0]);
        // If no footer row has code "8", this loop checks nothing.
        for (String[] channel : restarted.getFooterItems()) {
            if (channel[0].equals("8")) {
                assertEquals("1062", channel[1]);
            }
        }

        // As after a restart, the table is fetched again: nothing is newer now.
        HBMain.instance.firstRun = true;
        assertArrayEquals(new String[] {"没有菜单需要更新！"}, channelUpdate());
        App.back();
        App.wheel();
    }

    @Test
    public void aMenuTheServerHasNothingNewerForIsReportedUpToDateAndUnmarked() {
        App.signIn();
        // 图片 marked updatable to a version the server does not have (as an announcement can)
        HBMain.instance.menuStore.updateItemStatus("1090", "9", "1");
        // False keeps the table already held, so the mark set above is what 频道更新 offers.
        HBMain.instance.firstRun = false;
        assertArrayEquals(new String[] {"更新全部菜单", "图片"}, channelUpdate());
        App.keys(App.SOFT_LEFT);
        assertEquals("更新成功！", App.message());
        App.back();
        assertArrayEquals(new String[] {"没有菜单需要更新！"}, channelUpdate());
        App.back();
        App.wheel();
    }

    @Test
    public void softwareUpdateOffersANewerVersionAndSaysWhenThereIsNone() {
        App.signIn();
        try {
            // The app is at version 100, so the stub's 101 is newer and gives the offer. Equal
            // versions give the up-to-date message.
            System.setProperty("stub.clientVersion", "101");
            App.open("HBSysAdmin", "软件更新");
            assertEquals("您的版本是100当前最新版本是101。是否更新到最新版本？", App.message());
            // 取消: 确定 would open the download address and quit the app (manual check)
            App.back();
            System.setProperty("stub.clientVersion", "100");
            App.open("HBSysAdmin", "软件更新");
            assertEquals("您使用的软件是最新版本", App.message());
            App.back();
            App.wheel();
        } finally {
            // Cleared in finally so that later tests see the stub's default version even after a
            // failure.
            System.clearProperty("stub.clientVersion");
        }
    }
}
