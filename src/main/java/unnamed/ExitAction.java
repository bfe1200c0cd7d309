package unnamed;

import app.core.AppBase;

/**
 * Shuts the app down.
 */
final class ExitAction extends Action {

    /**
     * @param caller whatever offers the exit; not kept
     */
    ExitAction(Object caller) {
    }

    public final void run() {
        AppBase.shutdown();
    }
}
