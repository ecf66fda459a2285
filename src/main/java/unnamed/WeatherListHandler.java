/*
 * Rebuilds the custom-city weather entries when the weather list is shown. It reads the four saved
 * slots, keeps those with a non-empty province, and hands them to a WeatherMenu queued on the
 * worker. WeatherMenu sets menuState to 0 after a successful refresh, which stops later visits
 * from querying again.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * 天气列表代理菜单。
 *
 * menuState 为 0 时表示定制城市的天气已刷新, 不再重复查询。
 */
public final class WeatherListHandler implements ScreenHandler {

    // 菜单刷新状态
    public static int menuState = -1;

    public WeatherListHandler() {
    }

    public final void buildScreen() {
    }

    public final void onShow(PageState mi) {
        if (menuState == 0) return;

        Vector slotIds = new Vector();
        // An empty province marks a cleared slot, since WeatherMenu saves empty strings when
        // clearing. Slots are checked in order 0..3, so the arrays stay sorted by slot.
        if (!"".equals(SettingsStore.getProvince0())) slotIds.addElement("0");
        if (!"".equals(SettingsStore.getProvince1())) slotIds.addElement("1");
        if (!"".equals(SettingsStore.getProvince2())) slotIds.addElement("2");
        if (!"".equals(SettingsStore.getProvince3())) slotIds.addElement("3");

        if (slotIds.size() == 0) return;

        String[] provinces = new String[slotIds.size()];
        String[] cities = new String[slotIds.size()];
        int[] slots = new int[slotIds.size()];

        // E.g. with slots 1 and 3 set, the arrays have length 2 and slots holds {1, 3}, which
        // tells WeatherMenu which menu entries to fill.
        for (int i = 0; i < provinces.length; i++) {
            int slot = Integer.parseInt((String) slotIds.elementAt(i));
            if (slot == 0) {
                provinces[i] = SettingsStore.getProvince0();
                cities[i] = SettingsStore.getCity0();
                slots[i] = slot;
            } else if (slot == 1) {
                provinces[i] = SettingsStore.getProvince1();
                cities[i] = SettingsStore.getCity1();
                slots[i] = slot;
            } else if (slot == 2) {
                provinces[i] = SettingsStore.getProvince2();
                cities[i] = SettingsStore.getCity2();
                slots[i] = slot;
            } else if (slot == 3) {
                provinces[i] = SettingsStore.getProvince3();
                cities[i] = SettingsStore.getCity3();
                slots[i] = slot;
            }
        }

        WeatherMenu weather = new WeatherMenu();
        weather.initSelection(mi, provinces, cities, slots);
        HBMain.instance.worker.execute(weather);
    }

    public final void onCommand(MenuItem source, int actionType) {
    }
}
