package unnamed;

import com.dft.hb.frame.HBMain;


/**
 * Background animation for a menu wheel. It slides the wheel over maxVisibleItems frames, then
 * settles the selection.
 */
final class ScrollTask
    implements Runnable
{

    private MenuScreen owner;

    private ScrollTask(MenuScreen s, byte byte0)
    {
        owner = s;
    }

    public final void run()
    {
        // Each pass runs one full animation and finish() sets enabled, so the loop normally runs
        // only once.
        while (!owner.enabled) 
            try
            {
                int steps = MenuManager.maxVisibleItems;
                // The per-frame step uses integer division, so the remainder is dropped. The last
                // frame snaps to the home position to cover the lost pixels.
                int wheelStep = owner.wheelSpacing / steps;
                // Frame step for the right-hand target: the space between the wheel's right edge
                // and getHeight(owner), divided by the frame count.
                int rightStep = (MenuScreen.getHeight(owner) - (MenuScreen.getWheelX(owner) + (owner.wheelRightCount + 1) * owner.wheelSpacing)) / steps;
                int leftStep = (MenuScreen.getWheelX(owner) - owner.wheelLeftCount * owner.wheelSpacing) / steps;
                // Each frame waits 30 ms after its repaint request, so the frames are painted one
                // by one and the slide is seen.
                for (int step = 1; step <= steps; step++)
                {
                    if (MenuScreen.isScrollingLeft(owner))
                    {
                        if (step == steps)
                        {
                            MenuScreen.setWheelX(owner, MenuScreen.getWheelHomeX(owner));
                        } else
                        {
                            MenuScreen.setWheelX(owner, MenuScreen.getWheelX(owner) + wheelStep);
                        }
                        MenuScreen.setScrollTargetRight(owner, MenuScreen.getScrollTargetRight(owner) + rightStep);
                    } else
                    if (MenuScreen.isScrollingRight(owner))
                    {
                        if (step == steps)
                        {
                            MenuScreen.setWheelX(owner, MenuScreen.getWheelHomeX(owner));
                        } else
                        {
                            MenuScreen.setWheelX(owner, MenuScreen.getWheelX(owner) - wheelStep);
                        }
                        MenuScreen.setScrollTargetLeft(owner, MenuScreen.getScrollTargetLeft(owner) - leftStep);
                    }
                    HBMain.instance.canvas.repaint();
                    Thread.sleep(30);
                }

                // The state update is followed by one more repaint, so the final position is
                // drawn.
                finish();
                HBMain.instance.canvas.repaint();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // finish() sets enabled even after a failure, so the menu is not left in a
                // scrolling state.
                finish();
                return;
            }
    }

    private void finish()
    {
        // Both directions are cleared before the selection moves, so a repaint in between cannot
        // animate again.
        MenuScreen.setScrollingLeft(owner, false);
        MenuScreen.setScrollingRight(owner, false);
        HBMain.instance.handlers.selectWheel(PageState.wheelSlot);
        // The new current item is looked up from the root's selection at PageState.wheelSlot.
        MenuScreen.setCurrentItemOf(owner, HBMain.instance.menus.findMenu(MenuScreen.getRootItemOf(owner).tokens[PageState.wheelSlot]));
        MenuScreen.resetCursor(MenuScreen.getCurrentItemOf(owner));
        owner.enterPage(MenuScreen.getCurrentItemOf(owner));
        owner.enabled = true;
    }

    ScrollTask(MenuScreen s)
    {
        this(s, (byte) 0);
    }
}
