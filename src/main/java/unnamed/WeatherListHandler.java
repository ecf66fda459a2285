package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * 天气列表代理菜单。
 *
 * menuState 为 0 时表示定制城市的天气已刷新, 不再重复查询。
 */
public final class WeatherListHandler implements CommandHandler {

    // 菜单刷新状态
    public static int menuState = -1;

    public WeatherListHandler() {
    }

    public final void buildScreen() {
    }

    public final void onShow(MenuItem mi) {
        // Skips the refresh while WeatherMenu has marked the slots as fresh (state 0).
        if (menuState == 0) return;

        Vector<String> slotIds = new Vector<String>();
        // Only slots whose saved province name is non-empty count as customized.
        if (!"".equals(StatusReporter.slot0Name())) slotIds.addElement("0");
        if (!"".equals(StatusReporter.slot1Name())) slotIds.addElement("1");
        if (!"".equals(StatusReporter.slot2Name())) slotIds.addElement("2");
        if (!"".equals(StatusReporter.slot3Name())) slotIds.addElement("3");

        // With no customized slot nothing is fetched and the screen is left unchanged.
        if (slotIds.size() == 0) return;

        String[] provinces = new String[slotIds.size()];
        String[] cities = new String[slotIds.size()];
        int[] slots = new int[slotIds.size()];

        for (int i = 0; i < provinces.length; i++) {
            int slot = Integer.parseInt(slotIds.elementAt(i));
            if (slot == 0) {
                provinces[i] = StatusReporter.slot0Name();
                cities[i] = StatusReporter.slot0Value();
                slots[i] = slot;
            } else if (slot == 1) {
                provinces[i] = StatusReporter.slot1Name();
                cities[i] = StatusReporter.slot1Value();
                slots[i] = slot;
            } else if (slot == 2) {
                provinces[i] = StatusReporter.slot2Name();
                cities[i] = StatusReporter.slot2Value();
                slots[i] = slot;
            } else if (slot == 3) {
                provinces[i] = StatusReporter.slot3Name();
                cities[i] = StatusReporter.slot3Value();
                slots[i] = slot;
            }
        }

        // Loads all customized slots in one batch through WeatherMenu mode 1.
        WeatherMenu weather = new WeatherMenu();
        weather.initSelection(mi, provinces, cities, slots);
        HBMain.app.navigator.show(weather);
    }

    public final void onCommand(Form2 source, int actionType) {
    }
}
