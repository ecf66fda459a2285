/*
 * Fetches SMS templates from the server on a worker thread and merges them into a record kept in
 * the device's RecordStore. onShow checks the account status first and queues execute only when it
 * is zero; otherwise it calls checkAccount instead. execute picks either the whole set or one
 * group from the page state, sends a rotating request number, rewrites the stored record, and
 * shows either the server text or an error.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import javax.microedition.rms.RecordStore;

/**
 * 预设短信模板更新。
 *
 * 获取模板后存储到RecordStore。
 */
public final class RainbowMsgUpdater extends ActionHandler implements Callback {

    private PageState state;
    /**
     * 0 for the whole set, otherwise the page index plus one, so groups 0..6 become modes 1..7 in
     * the request.
     */
    private int mode;

    // 请求序号 — 总序号与每个slot的序号各自在0..9间循环
    private static int msgIndex;
    /**
     * One counter per group; in group mode state.index must stay within 0..6 or the lookup throws.
     */
    private static int[] slotIndex = new int[7];

    public RainbowMsgUpdater() {
    }

    public final void onShow(PageState mi) {
        state = mi;
        if (Settings.getStatus() != 0) {
            HBMain.instance.canvas.checkAccount();
            return;
        }
        HBMain.instance.worker.execute(this);
    }

    /**
     * 获取短信模板并保存。
     * <p>以当前msgIndex或slotIndex作为序号请求。
     * 总模式(mode 0)写入全部7组、每组10条; slot模式只写入对应的一组10条。
     * 结果保存在RecordStore的第一条记录(id 1)中。
     */
    public final void execute() {
        DecodeTables tables = new DecodeTables();
        OutputHolder output = new OutputHolder();
        OutputHolder title = new OutputHolder();
        StringArrayResult recordResult = new StringArrayResult();

        if (state.key.equals("HBRainBowMsgUpdate")) {
            mode = 0;
        } else {
            mode = state.index + 1;
        }

        String currentIndex = mode == 0
                ? String.valueOf(msgIndex)
                : String.valueOf(slotIndex[state.index]);

        int status = ServerRequest.fetchItemNames(mode, Integer.parseInt(currentIndex), tables, output, title, recordResult);
        if (status == 0) {
            if (state.key.equals("HBRainBowMsgUpdate")) {
                // Counters advance only after a successful fetch, so a failure resends the same
                // number; after 9 the next one is 0.
                msgIndex = msgIndex < 9 ? msgIndex + 1 : 0;
            } else {
                int slot = state.index;
                slotIndex[slot] = slotIndex[slot] < 9 ? slotIndex[slot] + 1 : 0;
            }
            String[] templates = recordResult.values;
            boolean hasRecord = false;
            SmsTemplateStore record = new SmsTemplateStore();
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(record.storeName, true);
                if (store.getNumRecords() > 0) {
                    // The existing record is loaded first so that groups not fetched this time
                    // keep their stored templates.
                    record.loadBytes(store.getRecord(1));
                    hasRecord = true;
                }
                if (mode == 0) {
                    for (int group = 0; group < 7; group++) {
                        for (int n = 0; n < 10; n++) {
                            // A whole-set reply is read as 7 blocks of 10, e.g. group 3, entry 4
                            // comes from templates[34]; a reply shorter than 70 throws and lands
                            // in the catch.
                            record.setTemplate(group, n, templates[group * 10 + n]);
                        }
                    }
                } else {
                    for (int n = 0; n < 10; n++) {
                        record.setTemplate(mode - 1, n, templates[n]);
                    }
                }
                byte[] data = record.toBytes();
                if (hasRecord) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved, so the server's success text is not shown.
                HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
                return;
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HBMain.instance.canvas.showMessage(output.text);
            return;
        }
        CallLogPanel.showError(status, output.text);
    }
}
