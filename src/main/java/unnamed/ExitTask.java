/*
 * Exit action that dismisses its menu, clears MainCanvas's screens, then navigates to the
 * "exitmessage:" target.
 */
package unnamed;

import app.core.MainCanvas;
import app.core.Navigator;

final class ExitTask extends Action {
    private final MainMenu controller;

    ExitTask(MainMenu menu) {
        controller = menu;
    }

    public final void run() {
        controller.dismiss();
        MainCanvas.clearScreens();
        Navigator.navigate("exitmessage:");
    }
}
