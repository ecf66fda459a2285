/*
 * Fills a one-page list of ten message templates for the entry selected in the parent page, and
 * offers an update when the templates still contain that entry's title. onShow loads saved
 * templates from a record store and copies template i for the parent's selected index into each
 * list entry. It counts the entries that contain the parent's title, and five or more matches open
 * a confirm dialog. The dialog's 100038 command, handled in onCommand, passes the page registered
 * as "HBRainBowMsgUpdate" to showPanel.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import javax.microedition.rms.RecordStore;

public final class UpdatePrompt extends ActionHandler {
    private SmsTemplateStore templateStore = new SmsTemplateStore();
    private PageState page = null;

    public UpdatePrompt() {
    }

    public final void onShow(PageState page) {

        this.page = page;
        PageState parentPage = HBMain.instance.menus.findMenu(this.page.parentKey);

        RecordStore store = null;
        try {

            // Opens the store, creating it if absent, and reads only record 1. Any failure is
            // printed and ignored, so templateStore keeps its constructed contents; the finally
            // block closes the store whether or not loading succeeded.
            store = RecordStore.openRecordStore(templateStore.storeName, true);

            if (store.getNumRecords() != 0) {
                byte record[] = store.getRecord(1);
                templateStore.loadBytes(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String title = parentPage.titles[parentPage.index];

        // Number of templates that contain the title. For example, 6 of 10 matching triggers the
        // dialog, while 4 leaves just the list.
        int matches = 0;

        this.page.pageNo = 1;
        this.page.pageMax = 1;

        this.page.pageKeys = new String[10];
        this.page.titles = new String[10];
        this.page.subtitles = new String[10];

        for (int i = 0; i < 10; i++) {
            String template = this.templateStore.getTemplate(parentPage.index, i);
            this.page.titles[i] = template;
            this.page.subtitles[i] = "";
            this.page.pageKeys[i] = template;

            if (template.indexOf(title) != -1) {
                matches++;
            }
        }

        MenuScreen.resetCursor(this.page);

        // Most templates still contain the category name, so offer an update
        if (matches >= 5) {
            String message = new StringBuffer("您还没更新").append(title).append("的信息内容，是否马上更新？").toString();

            CommandList commands;
            (commands = new CommandList()).addItem(100038, "", "确定", -1);
            commands.addItem(-201, "", "取消", 1);
            HBMain.instance.canvas.showDialog(message, commands, this);
            return;
        }
    }

    public final void onCommand(MenuItem form, int command) {
        switch (command) {
            // Both 100000 and 100001 only switch the main panel to wrap mode and repaint.
            case 100000:
                HBMain.instance.canvas.mainPanel.setWrapMode(true);
                HBMain.instance.canvas.repaint();
                break;
            case 100001:
                HBMain.instance.canvas.mainPanel.setWrapMode(true);
                HBMain.instance.canvas.repaint();
                break;
            case 100038:
                PageState updatePage = HBMain.instance.menus.findMenu("HBRainBowMsgUpdate");
                HBMain.instance.canvas.showPanel(updatePage);
                break;
            default:
                break;
        }
    }
}
