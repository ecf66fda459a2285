/*
 * Loads a list of fill records from the server for either the local page (fillType 0) or the guest
 * page (fillType 1), and writes them into the PageState given to onShow. Each record's options are
 * kept in the static vector localFills or guestFills, at the same index as its page entry. onShow
 * picks the type from the page key, skips the fetch when that vector already has entries and the
 * task is not silent, checks the account status and queues execute on the worker. A silent task
 * sends flag 1 and only shows the server text.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class FillListTask extends ActionHandler implements Callback {
    private PageState request;
    public static Vector localFills;
    public static Vector guestFills;
    private int fillType;
    /**
     * Status of the current record's first option. A value of 1 makes guest records gain an
     * inserted confirmation field.
     */
    private static int currentKind;
    /**
     * When true, the cache check in onShow is bypassed and execute shows the server message
     * instead of filling the page.
     */
    private boolean silent = false;

    public FillListTask(boolean silent) {
        this.silent = silent;
    }

    public final void onShow(PageState pageState) {
        this.request = pageState;
        // If neither key matches, fillType keeps its previous value (0 for a new task).
        if (pageState.key.equals("HBLocalOtherFillApp") || "201".equals(pageState.key)) {
            fillType = 0;
        }
        if (pageState.key.equals("HBGuestOtherFillApp") || "202".equals(pageState.key)) {
            fillType = 1;
        }
        // The && operators bind tighter than ||, so either a filled local cache or a filled guest
        // cache of the matching type ends the call.
        if (localFills != null && localFills.size() != 0 && fillType == 0 && !silent || guestFills != null && guestFills.size() != 0 && fillType == 1 && !silent) {
            return;
        }
        if (Settings.getStatus() != 0) {
            HBMain.instance.canvas.checkAccount();
            return;
        }
        HBMain.instance.worker.execute(this);
    }

    public final void execute() {
        DecodeTables decodeTables = new DecodeTables();
        OutputHolder outputHolder = new OutputHolder();
        Vector fills = new Vector();
        if (fillType == 0) {
            // The vector for the current type is replaced before the request. After a failed fetch
            // it stays empty, so the next non-silent onShow fetches again.
            localFills = new Vector();
        } else if (fillType == 1) {
            guestFills = new Vector();
        }
        int silentFlag = 0;
        if (silent) {
            silentFlag = 1;
        }
        try {
            int code;
            // The silent flag is passed as 1 or 0 alongside fillType; on success fills holds one
            // CallParams per record.
            if ((code = ServerRequest.fetchItemGroups(fillType, silentFlag, decodeTables, fills, outputHolder)) == 0) {
                if (silent) {
                    HBMain.instance.canvas.showMessage(outputHolder.text);
                    return;
                }
                // All page arrays are sized to the record count, so index i in titles, pageKeys,
                // codes and the fills vector describes the same record.
                int count = fills.size();
                request.total = count;
                request.titles = new String[count];
                request.pageKeys = new String[count];
                request.codes = new int[count];
                request.tokens = new String[count];
                for (int index = 0; index < count; index++) {
                    CallParams callParams = (CallParams) fills.elementAt(index);
                    request.pageKeys[index] = callParams.key;
                    request.titles[index] = callParams.title;
                    int length = callParams.options.length;
                    currentKind = callParams.options[0].status;
                    if (fillType == 0) {
                        localFills.addElement(callParams.options);
                        // Local entries get page code 24770 and guest entries get 24771.
                        request.codes[index] = 24770;
                    } else if (fillType == 1) {
                        // Guest slots hold the record's options, plus the confirmation field
                        // when one is inserted after the first option.
                        FillOption[] slots = new FillOption[currentKind == 1 && length > 1 ? length + 1 : length];
                        slots[0] = callParams.options[0];
                        // Example with kind 1 and 3 options: slots has 4 entries, holding option
                        // 0, the confirmation field, option 1 and option 2. With kind 0 the
                        // options are copied one to one.
                        for (int optionIndex = 1; optionIndex < length; optionIndex++) {
                            if (currentKind == 1) {
                                // inserts a confirmation field right after the first option
                                FillOption option;
                                (option = new FillOption()).id = String.valueOf(Integer.parseInt(callParams.options[0].id) + 1);
                                option.selected = 1;
                                option.kind = 2;
                                option.value = 11;
                                option.label = "确认充值账号或手机号码";
                                slots[1] = option;
                                slots[optionIndex + 1] = callParams.options[optionIndex];
                            } else {
                                slots[optionIndex] = callParams.options[optionIndex];
                            }
                        }
                        guestFills.addElement(slots);
                        request.codes[index] = 24771;
                    }
                }
                HBMain.instance.canvas.showPanel(request);
                HBMain.instance.canvas.repaint();
                return;
            }
            CallLogPanel.showError(code, outputHolder.text);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
            return;
        }
    }
}
