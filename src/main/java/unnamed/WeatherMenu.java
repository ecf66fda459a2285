/*
 * Drives the weather screens: the user chooses a province and then a city through two
 * single-choice dialogs, and the server is queried on a worker thread. In mode 1 the results fill
 * chosen slots of the weather list menu and are saved to SettingsStore. In mode 2 one city's
 * weather for today, or its forecast table, is shown in a dialog. onShow and initSelection set
 * mode, province, city and the slot arrays; showMenu and onCommand step through the selection; and
 * execute, run by the worker, reads that shared state.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * 天气业务处理。
 *
 * 两种模式:
 * 1) 定制天气 — 用户选省+市, 查询后填充指定的slot
 * 2) 查询天气 — 用户选省+市, 查询该城市天气, 可再查看未来三天
 */
public final class WeatherMenu implements ScreenHandler, Callback {

    // 1=定制天气, 2=查询天气
    private int mode;
    private String province;
    private String city;
    private String title;
    /**
     * True only after command 3, which switches execute from today's text to the forecast table
     * for the same province and city.
     */
    private boolean multiQuery;
    private String[] provinces;
    private String[] cities;
    /**
     * Parallel to provinces and cities: slots[i] is the menu entry that receives the i-th result.
     */
    private int[] slots;
    /**
     * The weather list page whose titles, subtitles, images, codes and pageKeys are updated by
     * index in execute and onShow.
     */
    private PageState state;

    public WeatherMenu() {
    }

    public final void buildScreen() {
    }

    public final void onShow(PageState mi) {
        state = mi;
        if (mi.key.equals("HBWeather")) {
            // This class sets an entry's page key to "1" when clearing it and to "2" after filling
            // it.
            String action = mi.pageKeys[mi.index];
            if ("1".equals(action)) {
                // 未定制: 进入省份选择
                title = "定制天气";
                mode = 1;
                showMenu(1, "请选择省份", RegionData.PROVINCE_NAMES);
            } else if ("2".equals(action)) {
                // 已定制: 直接查询
                mode = 2;
                multiQuery = false;
                // A filled entry's title has the form province~city, as written by execute in mode
                // 1.
                String[] parts = FormScreen.split(mi.titles[mi.index], "~");
                province = parts[0];
                city = parts[1];
                HBMain.instance.worker.execute(this);
            }
        } else if (mi.key.equals("WeaPopMenu")) {
            String action = mi.pageKeys[mi.index];
            if ("1".equals(action)) {
                // 查询任意城市
                title = "查询天气";
                mode = 2;
                multiQuery = false;
                showMenu(1, "请选择省份", RegionData.PROVINCE_NAMES);
            } else if ("2".equals(action)) {
                // 清除父菜单当前slot的定制城市
                state = HBMain.instance.menus.findMenu(mi.parentKey);
                if (state.index == 0) {
                    SettingsStore.setWeatherSlot0("", "");
                }
                if (state.index == 1) {
                    SettingsStore.setWeatherSlot1("", "");
                }
                if (state.index == 2) {
                    SettingsStore.setWeatherSlot2("", "");
                }
                if (state.index == 3) {
                    SettingsStore.setWeatherSlot3("", "");
                }
                state.titles[state.index] = "\u672a\u5b9a\u5236";
                state.codes[state.index] = 510100;
                state.subtitles[state.index] = null;
                state.images[state.index] = null;
                // Resetting the key to "1" sends the next tap on this entry back to the customize
                // path.
                state.pageKeys[state.index] = "1";
            }
        }
    }

    private void showMenu(int cmdType, String choiceLabel, String[] options) {
        MenuItem menuUI = new MenuItem();
        // The form title comes from the field set in onShow; choiceLabel is only the label of the
        // choice.
        menuUI.title = title;
        String[] keys = new String[options.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = String.valueOf(i);
        }
        boolean[] selected = new boolean[options.length];
        // Preselects the first option; an empty options array would throw here.
        selected[0] = true;
        menuUI.addChoice(1, "0", choiceLabel, keys, options, selected);

        CommandList cmdMenu = new CommandList();
        String action = "\u9009\u62e9";
        if (cmdType == 2) {
            action = "\u7ee7\u7eed";
        }
        // The first command's id is cmdType, which onCommand switches on: 1 after the province
        // list, 2 after the city list.
        cmdMenu.addItem(cmdType, "", action, -1);
        cmdMenu.addItem(0, "", "\u8fd4\u56de", 1);
        HBMain.instance.canvas.presentDialog(menuUI, cmdMenu, this);
    }

    public final void onCommand(MenuItem source, int actionType) {
        switch (actionType) {
            case 0:
                Feedback.clear();
                HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBWeather"));
                break;
            case 1:
                // provIdx also indexes REGION_CITIES, so that array must follow the order of
                // PROVINCE_NAMES.
                int provIdx = MenuItem.firstCheckedIndex(source.getItem(0));
                if (provIdx < 0) {
                    return;
                }
                province = source.getItem(0).getValues()[provIdx];
                showMenu(2, "\u8bf7\u9009\u62e9\u57ce\u5e02", RegionData.REGION_CITIES[provIdx]);
                break;
            case 2:
                int cityIdx = MenuItem.firstCheckedIndex(source.getItem(0));
                if (cityIdx < 0) {
                    return;
                }
                city = source.getItem(0).getValues()[cityIdx];
                // In mode 1 the single chosen city goes to the entry selected on the weather page;
                // in mode 2 execute uses province and city directly.
                if (mode == 1) {
                    provinces = new String[1];
                    cities = new String[1];
                    slots = new int[1];
                    provinces[0] = province;
                    cities[0] = city;
                    slots[0] = state.index;
                }
                HBMain.instance.worker.execute(this);
                break;
            case 3:
                // Command 3 comes only from the single-day dialog, so province and city still hold
                // the city just queried.
                multiQuery = true;
                HBMain.instance.worker.execute(this);
                break;
        }
    }

    /**
     * The arrays are kept as given and must have equal length; mode 1 makes execute refresh each
     * listed slot.
     */
    public final void initSelection(PageState mi, String[] provs, String[] cts, int[] slotIdx) {
        state = mi;
        provinces = provs;
        cities = cts;
        slots = slotIdx;
        multiQuery = false;
        mode = 1;
    }

    public final void execute() {
        StringArrayResult despArr = new StringArrayResult();
        DecodeTables tables = new DecodeTables();
        OutputHolder output = new OutputHolder();
        StringArrayResult shangArr = new StringArrayResult();
        StringArrayResult xialaArr = new StringArrayResult();
        StringArrayResult picArr = new StringArrayResult();

        switch (mode) {
            case 1:
                // 定制: 查询各slot城市的天气并写入菜单
                String[] provList = new String[slots.length];
                String[] cityList = new String[slots.length];
                for (int i = 0; i < provList.length; i++) {
                    provList[i] = provinces[i];
                    cityList[i] = cities[i];
                }
                int status = ServerRequest.lookupPairs(provList, cityList, picArr, despArr, tables, output);
                if (status == 0) {
                    // Loops over the returned pictures, so despArr and the input arrays must be at
                    // least as long; results are taken in request order.
                    int count = picArr.values.length;
                    for (int i = 0; i < count; i++) {
                        String key = new StringBuffer(String.valueOf(provinces[i])).append("~").append(cities[i]).toString();
                        state.titles[slots[i]] = key;
                        state.subtitles[slots[i]] = despArr.values[i];
                        int h = Integer.parseInt(picArr.values[i]);
                        state.images[slots[i]] = RegionData.loadImage();
                        // The picture value is 1-based and the frame is 0-based, e.g. "3" selects
                        // frame 2; a non-numeric value throws.
                        state.iconFrames[slots[i]] = h - 1;
                        // Marks the entry as filled so that the next tap takes the direct-query
                        // path in onShow.
                        state.pageKeys[slots[i]] = "2";
                        state.codes[slots[i]] = 510100;
                        switch (slots[i]) {
                            case 0:
                                SettingsStore.setWeatherSlot0(provinces[i], cities[i]);
                                break;
                            case 1:
                                SettingsStore.setWeatherSlot1(provinces[i], cities[i]);
                                break;
                            case 2:
                                SettingsStore.setWeatherSlot2(provinces[i], cities[i]);
                                break;
                            case 3:
                                SettingsStore.setWeatherSlot3(provinces[i], cities[i]);
                                break;
                        }
                    }
                    // Stops WeatherListHandler from querying again on its next onShow.
                    WeatherListHandler.menuState = 0;
                    HBMain.instance.canvas.showPanel(state);
                    HBMain.instance.canvas.repaint();
                    return;
                }
                CallLogPanel.showError(status, output.text);
                return;

            case 2:
                // 查询单个城市: 当天天气或未来三天
                if (multiQuery) {
                    int forecastStatus = ServerRequest.lookupTable(province, city, shangArr, xialaArr, picArr, despArr, tables, output);
                    if (forecastStatus == 0) {
                        int count = shangArr.values.length;
                        String msg = "";
                        for (int i = 0; i < count; i++) {
                            // Each forecast row joins three values with no separator and ends in a
                            // newline; the row count follows the length of shangArr.
                            msg = new StringBuffer(String.valueOf(msg)).append(shangArr.values[i]).append(xialaArr.values[i]).append(despArr.values[i]).append("\n").toString();
                        }
                        CommandList menu = new CommandList();
                        menu.addItem(0, "", "\u8fd4\u56de", 1);
                        HBMain.instance.canvas.showDialog(msg, menu, this);
                        return;
                    }
                    CallLogPanel.showError(forecastStatus, output.text);
                } else {
                    int todayStatus = ServerRequest.lookupValues(province, city, despArr, tables, output);
                    if (todayStatus == 0) {
                        // A successful reply without values shows nothing and leaves the current
                        // screen as it is.
                        if (despArr.values != null) {
                            CommandList menu = new CommandList();
                            // Id 3 routes back to onCommand, which sets multiQuery and runs
                            // execute again.
                            menu.addItem(3, "", "\u672a\u6765\u4e09\u5929", -1);
                            menu.addItem(0, "", "\u8fd4\u56de", 1);
                            String msg = "";
                            for (int i = 0; i < despArr.values.length; i++) {
                                msg = new StringBuffer(String.valueOf(msg)).append(despArr.values[i]).toString();
                            }
                            HBMain.instance.canvas.showDialog(msg, menu, this);
                        }
                        return;
                    }
                    CallLogPanel.showError(todayStatus, output.text);
                }
                return;

            // mode stays 0 until onShow or initSelection sets it, and in that case execute does
            // nothing.
            default:
                return;
        }
    }
}
