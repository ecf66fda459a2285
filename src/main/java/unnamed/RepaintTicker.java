package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * Drives the marquee: repaints its strip every tick (DialCanvas.paint scrolls it by one step per
 * paint) and refreshes the HH:MM clock in the header when the minute changes. Runs until
 * Marquee.stop() clears running.
 */
final class RepaintTicker extends Thread {

    private Marquee owner;

    RepaintTicker(Marquee owner, int step) {
        // step is the scroll step DialCanvas.paint already applies per paint.
        this.owner = owner;
    }

    public void run() {
        // Checked once per pass, so after stop the thread still finishes at most one sleep and one
        // repaint.
        while (Marquee.isRunningOf(owner)) {
            try {
                // About ten ticks a second, so the scroll speed is this delay times the per-paint
                // step.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            Marquee.setTickOf(owner, Marquee.getTickOf(owner) + 1);
            DialCanvas canvas = HBMain.instance.canvas;
            // The clock is checked once a second (every 10 ticks).
            if (Marquee.getTickOf(owner) % 10 == 0) {
                String now = Marquee.currentTimeOf(owner);
                if (!now.equals(Marquee.getTimeTextOf(owner))) {
                    Marquee.setTimeTextOf(owner, now);
                    // The header band runs from the top down to the marquee's y, so this repaint
                    // stops just above the strip.
                    canvas.repaint(0, 0, Marquee.getClipWidthOf(owner), Marquee.getYOf(owner));
                }
            }
            canvas.repaint(Marquee.getXOf(owner), Marquee.getYOf(owner),
                    Marquee.getWidthOf(owner), Marquee.getHeightOf(owner));
        }
    }
}
