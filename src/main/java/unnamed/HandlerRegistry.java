package unnamed;

/**
 * Maps a page id or row code to the handler that serves it. Each call builds a new handler: several
 * handlers show their form from the constructor, and what must outlast a visit is kept in statics.
 */
public final class HandlerRegistry {

    public final ScreenHandler getHandler(int id) {
        switch (id) {
        case 4163:
            return new FormScreen(false);
        case 24640:
            return new RechargeHandler(false);
        case 24641:
            return new FillListTask(true);
        case 24642:
            return new RechargeHandler(false);
        case 24705:
            return new TransferPage(false);
        case 24706:
        case 24707:
            return new FillListTask(false);
        case 24770:
        case 24771:
        case 80104:
        case 210302:
            return new RechargeHandler(false);
        case 210307:
            return new TransferPage(true);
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
