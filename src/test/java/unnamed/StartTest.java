package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startsOnTheCallWheelPageAndTurnsTheWheel() {
        // Only this test starts the app. The pop-up test below needs the call wheel to be showing
        // already.
        App.start();
        assertEquals("HBPhoneCall", App.firstPage);
        DialCanvas canvas = App.wheel();
        String before = canvas.mainPanel.getCurrentItem().key;
        App.keys(App.RIGHT);
        // Wait until the panel is enabled again, so the turn has finished before the current item
        // is compared.
        App.waitFor(() -> canvas.mainPanel.enabled);
        assertNotEquals(before, canvas.mainPanel.getCurrentItem().key);
        App.keys(App.LEFT);
        // LEFT undoes RIGHT, so the wheel must settle back on the item it started on.
        App.waitFor(() -> canvas.mainPanel.enabled && before.equals(canvas.mainPanel.getCurrentItem().key));
    }

    @Test
    public void popupAboutRowShowsTheAboutText() {
        DialCanvas canvas = App.wheel();
        App.keys(App.SOFT_LEFT);
        assertTrue(canvas.mainPanel.isPopupMenuOpen());
        PageState popup = HBMain.instance.menus.getPopMenu();
        // The row is found by its title, so the count of DOWN presses follows its place. A missing
        // title gives -1, no presses, and FIRE on the first row.
        int about = java.util.Arrays.asList(popup.titles).indexOf("关于软件");
        for (int i = 0; i < about; i++) {
            App.keys(App.DOWN);
        }
        App.keys(App.FIRE);
        assertTrue(App.message().contains("客服电话"));
        App.back();
    }
}
