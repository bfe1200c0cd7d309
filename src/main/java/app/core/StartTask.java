/*
 * Startup action that loads the application's resources before navigating to the base path.
 */
package app.core;

import unnamed.Action;

final class StartTask extends Action {
    public final void run() {
        AppBase.getInstance().initResources();
        Navigator.navigate(AppBase.basePath);
    }
}
