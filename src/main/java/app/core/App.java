/*
 * Subclass of the MIDlet base that chooses a platform implementation by reflection, then sets the
 * splash base path, clears navigation, registers splash pages and sets the cacheable font colours.
 */
package app.core;

import unnamed.AnimatedValue;
import unnamed.SplashScreen;
import unnamed.TextFont;

public class App extends AppBase {

    public final void initPlatform() {
        // Tries the Android platform class first and then the BB one; if both fail, the error is
        // logged and the base's default platform stays in place.
        try {
            setPlatform((Marker) Class.forName("xs2.PlatformAndroid").newInstance());
        } catch (Throwable e1) {
            try {
                setPlatform((Marker) Class.forName("xs2.PlatformBB").newInstance());
            } catch (Throwable e2) {
                AnimatedValue.logError("exception", e2);
            }
        }
    }

    public final void initApp() {
        basePath = "bpsplash:";
        Navigator.clearAll();
        SplashScreen.registerPages();
        TextFont.initCacheableColor(-16777216, -16777216);
    }
}
