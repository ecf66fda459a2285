package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
 * Saves the edited family numbers on the account service, or places a call-back call to the
 * numbers picked on the call screen.
 */
public final class FamilySubmitTask implements Callback {
    private FamilyCallScreen screen;

    public FamilySubmitTask(FamilyCallScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // When not editing, the screen is in call mode.
        if (!FamilyCallScreen.isEditing(screen)) {
            // The call goes through the call screen, which also logs it; the picks are cleared
            // for the next call.
            Vector selected = FamilyCallScreen.getSelected(screen);
            Vector numbers = new Vector();
            // The picks are copied first, because the selection is cleared before dialling.
            for (int i = 0; i < selected.size(); i++) {
                numbers.addElement(selected.elementAt(i));
            }
            selected.removeAllElements();
            new CallScreen().dial(numbers);
            return;
        }
        String[] edited = FamilyCallScreen.getNumberArray(screen);
        OutputHolder msg = new OutputHolder();
        int status = new ServerRequest().updateAccountSettings(edited, new DecodeTables(), msg);
        if (status != 0) {
            CallLogPanel.showError(status, msg.text);
            return;
        }
        // A cleared slot is kept as the empty-slot mark, as the load gives it.
        String[] numbers = new String[5];
        for (int i = 0; i < 5; i++) {
            // The server is sent the empty string, but the local copy gets the empty-slot mark.
            numbers[i] = "".equals(edited[i]) ? "00000000000" : edited[i];
        }
        FamilyCallScreen.setNumbers(numbers);
        // Shown only after the save succeeded.
        HBMain.instance.canvas.showMessage(msg.text);
    }
}
