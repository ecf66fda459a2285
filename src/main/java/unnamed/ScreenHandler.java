/*
 * Screen callbacks: show the screen, build its dialog, and handle a command id chosen on its form.
 */
package unnamed;

public interface ScreenHandler {
    public void onShow(PageState state);
    public void onCommand(MenuItem form, int commandId);
    public void buildScreen();
}
