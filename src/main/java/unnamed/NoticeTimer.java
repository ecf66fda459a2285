package unnamed;

/**
 * Turns the wait spinner while DialCanvas shows its notice: advances spinPhase (twelve dots) and
 * repaints every 100 ms until the notice is hidden.
 */
final class NoticeTimer implements Runnable {

    private DialCanvas owner;

    NoticeTimer(DialCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        // Stops within one 100 ms sleep after the notice is hidden.
        while (owner.isNoticeShown()) {
            // The phase wraps from 11 back to 0.
            DialCanvas.setSpinPhaseOf(owner, (DialCanvas.getSpinPhaseOf(owner) + 1) % 12);
            owner.repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
