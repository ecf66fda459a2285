package unnamed;

import java.util.Vector;

/**
 * Loads the five family numbers from the account service, then opens the screen the user asked
 * for: the call picker for 亲情呼叫, the editor otherwise.
 */
public final class FamilyLoadTask implements Callback {
    private FamilyCallScreen screen;

    public FamilyLoadTask(FamilyCallScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Vector results = new Vector();
        OutputHolder msg = new OutputHolder();
        int status = new ServerRequest().requestAccountList(new DecodeTables(), results, msg);
        if (status != 0) {
            CallLogPanel.showError(status, msg.text);
            return;
        }
        // The server sends the five slots in order, "00000000000" for an empty one.
        String[] numbers = new String[5];
        // Expects at least five results. Any result after the fifth is ignored.
        for (int i = 0; i < 5; i++) {
            numbers[i] = (String) results.elementAt(i);
        }
        FamilyCallScreen.setNumbers(numbers);
        FamilyCallScreen.resetMode(0);
        // Marks the numbers as loaded for this account, so 亲情设置 opens the editor at once.
        FamilyCallScreen.setLoadedCode(Settings.getCode());
        PageState page = FamilyCallScreen.getState(screen);
        // The call picker opens only when the editor was not requested and the current row is
        // HBFamilyCall.
        if (!FamilyCallScreen.isSettingsRequested(screen) && "HBFamilyCall".equals(page.pageKeys[page.index])) {
            FamilyCallScreen.triggerCall(screen);
        } else {
            // Passing the set action opens the editor.
            screen.onCommand(null, FamilyCallScreen.getSetAction());
        }
    }
}
