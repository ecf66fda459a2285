package unnamed;

/**
 * Maps a page id or row code to the handler that serves it. Each call builds a new handler: several
 * handlers show their form from the constructor, and what must outlast a visit is kept in statics.
 */
public final class HandlerRegistry {

    public final ScreenHandler getHandler(int id) {
        switch (id) {
        case 20608:
        case 20609:
        case 20672:
            return new SmsSendScreen();
        case 20673:
        case 20736:
            return new RainbowMsgUpdater();
        case 20737:
            return new UpdatePrompt();
        case 80101:
            return new UpdateCheck();
        case 80106:
            return new UpdateChannelPage();
        case 500100:
            // 自动更新: the software update without the version question
            UpdateCheck check = new UpdateCheck();
            check.setChecking(false);
            return check;
        case 500102:
            return new AboutAction();
        default:
            return null;
        }
    }

    public final void bindPage(int id, PageState page) {
        ScreenHandler handler = getHandler(id);
        if (handler != null) {
            handler.onShow(page);
        }
    }

    /**
     * Called when a wheel slot settles or opens; no handler keeps per-slot state.
     */
    public final void selectWheel(int slot) {
    }
}
