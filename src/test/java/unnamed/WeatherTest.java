package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeatherTest {

    /** Shows the weather grid (百宝箱 → 天气预报) with this cell selected. */
    private static PageState grid(int cell) {
        PageState grid = HBMain.instance.menus.findMenu("HBWeather");
        HBMain.instance.canvas.showPanel(grid);
        // The selection is set after the page is shown. FIRE and the pop-up then act on this cell.
        grid.index = cell;
        return grid;
    }

    /** Picks a name in the province or city form, as its choice editor does, and presses 选择/继续. */
    private static void choose(String label, String name) {
        App.waitFor(() -> App.page() != null && label.equals(App.page().getItem(0).getDetail()));
        MenuItem choice = App.page().getItem(0);
        // Exactly one box is checked. A name not in the list gives -1 and an
        // ArrayIndexOutOfBoundsException.
        boolean[] checked = new boolean[choice.getValues().length];
        checked[Arrays.asList(choice.getValues()).indexOf(name)] = true;
        choice.setCheckedArray(checked);
        App.keys(App.SOFT_LEFT);
    }

    /** Opens the grid's pop-up menu (查询天气, 取消定制), which is chosen when it is drawn. */
    private static void popup() {
        App.keys(App.SOFT_LEFT);
        // The pop-up is only chosen when it is drawn, so the paint is forced here before the next
        // key.
        HBMain.instance.canvas.serviceRepaints();
    }

    private static void home() {
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
    }

    @Test
    public void customisedSlotIsFetchedAgainAfterARestartAndCancelEmptiesIt() throws Exception {
        App.signIn();
        PageState grid = grid(1);
        App.keys(App.FIRE);
        choose("请选择省份", "浙江");
        choose("请选择城市", "杭州");
        App.waitFor(() -> "浙江~杭州".equals(grid.titles[1]) && App.onMenu());
        assertTrue(grid.subtitles[1], grid.subtitles[1].endsWith("℃"));
        // "2" marks a customised slot. Cancelling sets it back to "1", as checked below.
        assertEquals("2", grid.pageKeys[1]);

        // A restart: the settings are read again from the record store, the page is as built.
        Field loaded = SettingsStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // loaded is static, so the field is set on null. False makes the next read go back to the
        // record store.
        loaded.set(null, false);
        WeatherListHandler.menuState = -1;
        grid.titles[1] = "未定制";
        grid.subtitles[1] = null;
        grid.images[1] = null;
        grid(1);
        // Title and image must come back from the saved settings alone.
        App.waitFor(() -> "浙江~杭州".equals(grid.titles[1]) && grid.images[1] != null && App.onMenu());

        App.keys(App.RIGHT);
        popup();
        // DOWN moves to 取消定制, the pop-up's second row, and SOFT_LEFT picks it.
        App.keys(App.DOWN, App.SOFT_LEFT);
        assertEquals("未定制", grid.titles[1]);
        assertEquals("1", grid.pageKeys[1]);
        assertEquals("", SettingsStore.getProvince1());
        home();
    }

    @Test
    public void queryShowsTheCityAndThreeDays() {
        App.signIn();
        grid(0);
        popup();
        // SOFT_LEFT picks the pop-up's first row, 查询天气.
        App.keys(App.SOFT_LEFT);
        choose("请选择省份", "北京");
        choose("请选择城市", "北京");
        String today = App.message();
        assertTrue(today, today.startsWith("北京 ") && today.contains("℃"));
        App.keys(App.SOFT_LEFT);
        // The three-day text is shown once the message differs from today's.
        App.waitFor(() -> App.page() != null && !today.equals(App.page().getItem(0).getDetail()));
        String[] rows = App.message().split("\n");
        assertEquals(3, rows.length);
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
        assertEquals("HBWeather", App.current().key);
        home();
    }

    @Test
    public void aFailedCustomisationLeavesTheSlotEmpty() {
        App.signIn();
        PageState grid = grid(2);
        App.keys(App.FIRE);
        choose("请选择省份", "浙江");
        // The server stops after the province step, so only the city fetch meets the network
        // error.
        App.stopServer();
        try {
            choose("请选择城市", "杭州");
            assertEquals(App.NETWORK_ERROR, App.message());
            assertEquals("未定制", grid.titles[2]);
            assertEquals("", SettingsStore.getProvince2());
        } finally {
            App.startServer();
            // The server is back and the error form closed, so the following tests start from a
            // working state.
            App.keys(App.SOFT_RIGHT);
        }
        home();
    }
}
