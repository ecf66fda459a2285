package unnamed;

import javax.microedition.media.Manager;

/**
 * Short key tones for selections in the menu screens.
 */
public final class Feedback {

    private Feedback() {
    }

    /** 选中提示音 */
    public static void playSelect() {
        // MIDI note 76 is four semitones above the menu tone's 72.
        tone(76);
    }

    /** 菜单提示音 */
    public static void playMenu() {
        tone(72);
    }

    /** A tone cannot be stopped once started, so there is nothing pending to clear. */
    public static void clear() {
    }

    private static void tone(int note) {
        try {
            // 60 ms at volume 50 out of 100.
            Manager.playTone(note, 60, 50);
        } catch (Exception e) {
            // Phones without tone support stay silent.
        }
    }
}
