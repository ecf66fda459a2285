package unnamed;

/**
 * Maps a page id or row code to the handler that serves it. Each call builds a new handler: several
 * handlers show their form from the constructor, and what must outlast a visit is kept in statics.
 */
public final class HandlerRegistry {

    /**
     * An unknown id gives null. bindPage then does nothing.
     */
    public final ScreenHandler getHandler(int id) {
        switch (id) {
        case 64:
        case 65:
        case 66:
        case 67:
            // The four ids 64 to 67 share one handler.
            return new ContactSync();
        case 4161:
            return new ServiceCallHandler();
        case 4163:
            return new FormScreen(false);
        case 12354:
            return new PlainScreen();
        case 12355:
            return new ReferrerPage();
        case 12357:
        case 12358:
            return new FamilyCallScreen();
        case 12417:
            return new SearchPage();
        case 20608:
        case 20609:
        case 20672:
            return new SmsSendScreen();
        case 20673:
        case 20736:
            return new RainbowMsgUpdater();
        case 20737:
            return new UpdatePrompt();
        case 24640:
            // Several ids share RechargeHandler in its non-guest mode: 24640, 24642, 24770, 24771,
            // 80104 and 210302.
            return new RechargeHandler(false);
        case 24641:
            // 24641 gets FillListTask(true). 24706 and 24707 get FillListTask(false).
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
        case 28736:
            return new BalanceScreen();
        case 28738:
            return new LoginScreen();
        case 28739:
            return new PasswordScreen();
        case 28740:
            return new BindPhone();
        case 28742:
            return new ChangePhone();
        case 80101:
            return new UpdateCheck();
        case 80106:
            return new UpdateChannelPage();
        case 90100:
            // 90100 is the id PageController registers each list row's entry page under.
            return new RequestDispatcher();
        case 90200:
            return new PageNavigator2();
        case 90201:
        case 130100:
            return new RequestDispatcher();
        case 210303:
        case 210304:
        case 210305:
        case 210306:
            // 购物钱包's card rows: the guest mode is the one that needs no input count on the page.
            return new RechargeHandler(true);
        case 210307:
            return new TransferPage(true);
        case 500100:
            // 自动更新: the software update without the version question
            UpdateCheck check = new UpdateCheck();
            check.setChecking(false);
            return check;
        case 500101:
            return new ServiceCallHandler();
        case 500102:
            return new AboutAction();
        case 510100:
            return new WeatherMenu();
        case 510200:
            return new WeatherListHandler();
        default:
            return null;
        }
    }

    /**
     * A fresh handler is built for every call, and onShow goes to that instance.
     */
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
