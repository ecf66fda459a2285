/*
 * Gives screen handlers empty command and screen-building defaults, so subclasses override only
 * what they use.
 */
package unnamed;

public abstract class ActionHandler implements ScreenHandler {
   public void onCommand(MenuItem item, int command) {
   }

   public void buildScreen() {
   }
}
