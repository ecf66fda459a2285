package unnamed;

/**
 * Maps a page id or row code to the handler that serves it. Each call builds a new handler: several
 * handlers show their form from the constructor, and what must outlast a visit is kept in statics.
 */
public final class HandlerRegistry {

    public final ScreenHandler getHandler(int id) {
        switch (id) {
        case 12417:
            return new SearchPage();
        case 90100:
            return new RequestDispatcher();
        case 90200:
            return new PageNavigator2();
        case 90201:
        case 130100:
            return new RequestDispatcher();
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
