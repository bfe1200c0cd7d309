/*
 * Timer task that clears MainCanvas's pending repaint time under the canvas lock, then requests a
 * repaint.
 */
package app.core;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    public final void run() {
        synchronized (MainCanvas.instance) {
            try {
                MainCanvas.nextRepaintTime = -1L;
            } catch (Throwable e) {}
        }
        // The repaint call runs after the lock is released.
        try {
            MainCanvas.getInstance().repaint();
        } catch (Throwable e) {}
    }
}
