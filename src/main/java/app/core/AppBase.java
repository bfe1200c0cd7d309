/*
 * MIDlet base that holds, as static state for the rest of the program, the running instance, the
 * chosen platform, the image archive and the frame timestamp. The constructor records the
 * instance, calls the overridable initPlatform hook and builds the canvas. initResources later
 * picks archives and font sizes from the screen's short side, loads text and fonts, creates the
 * command bar and then calls the initApp hook. startApp and pauseApp show and hide the canvas, and
 * shutdown clears queued tasks before destroying the app.
 */
package app.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimatedValue;
import unnamed.BorderFrame;
import unnamed.FrameComponent;
import unnamed.Localizer;
import unnamed.ResourceArchive;
import unnamed.TaskQueue;
import unnamed.TextFont;

public class AppBase extends MIDlet {
    /**
     * Set in the constructor; the static helpers below dereference it, so they need an instance to
     * have been constructed first.
     */
    private static AppBase instance;
    private MainCanvas canvas;
    private static Marker platform = new Marker();
    private static ResourceArchive resources;
    private static long frameMillis;
    public static String basePath = "/";

    public AppBase() {
        // Assigned before initPlatform and the canvas are created, so code they run can already
        // reach getInstance.
        instance = this;

        initPlatform();

        canvas = new MainCanvas(this);
        getStringProperty("microedition.platform", "");
    }

    public static void setPlatform(Marker p) {
        platform = p;
    }

    public static Marker getPlatform() {
        return platform;
    }

    public static AppBase getInstance() {
        return instance;
    }

    public void initPlatform() {
    }

    public static void runOnUi(Runnable action) {
        try {
            Display.getDisplay(instance).callSerially(action);
        } catch (Throwable e) {
            AnimatedValue.logError("A.cS", e);
        }
    }

    public static ResourceArchive getResources() {
        return resources;
    }

    public final void initResources() {
        // The archive suffix is chosen by the short side: above 280 gives D, above 220 or a RIM
        // keyboard gives C, above 160 gives B, otherwise A. For example, a 240-pixel side opens
        // "/data/imgC".
        char c = 'A';
        if (MainCanvas.getShortSide() > 280) {
            c = 'D';
        } else if (MainCanvas.getShortSide() > 220 || KeyInput.isRimKeyboard()) {
            c = 'C';
        } else if (MainCanvas.getShortSide() > 160) {
            c = 'B';
        }

        resources = new ResourceArchive("/data/img" + c);
        new ResourceArchive("/data/fonts");

        // Font size triples use their own thresholds: a 300-pixel short side with a height of 400
        // gets 14/16/18, while a 200-pixel side gets 9/11/13.
        if (MainCanvas.getShortSide() >= 180) {
            if (MainCanvas.getShortSide() > 280) {
                if (MainCanvas.getScreenHeight() >= 350) {
                    TextFont.setFontSizes(new String[]{"14", "16", "18"});
                } else {
                    TextFont.setFontSizes(new String[]{"12", "14", "16"});
                }
            } else if (MainCanvas.getShortSide() >= 220) {
                TextFont.setFontSizes(new String[]{"11", "13", "15"});
            } else {
                TextFont.setFontSizes(new String[]{"9", "11", "13"});
            }
        } else if (MainCanvas.getShortSide() >= 140) {
            TextFont.setFontSizes(new String[]{"8", "9", "10"});
        } else {
            TextFont.setFontSizes(new String[]{"8", "8", "9"});
        }

        new ResourceArchive("/data/text");
        new ResourceArchive("/data/photos");
        Localizer.load("en");
        TextFont.loadFonts();
        // Built after the fonts are loaded, because the bar's constructor reads the medium bold
        // font height; the bar also registers itself as the shared instance.
        new CommandBar(KeyInput.getInstance());
        BorderFrame.clearCache();
        // initApp runs only after the resources and the command bar exist, so subclasses can use
        // them.
        initApp();
        getStringProperty("microedition.platform", "");
        FrameComponent.resetImages();
    }

    public void initApp() {}

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static void shutdown() {
        // Queued tasks are cleared before the app is destroyed; any error from destroyApp is
        // logged rather than thrown.
        TaskQueue.clearAll();
        try {
            instance.destroyApp(true);
        } catch (Throwable e) {
            AnimatedValue.logError("A.q", e);
        }
    }

    protected void pauseApp() {
        Display.getDisplay(this).setCurrent(null);
        notifyPaused();
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.repaint();
    }

    /**
     * Returns defaultValue for a missing, empty or non-integer property, and also when no instance
     * is set yet, because the exception is caught.
     */
    public static int getIntProperty(String name, int defaultValue) {
        try {
            String value = instance.getAppProperty(name);
            if (value == null || "".equals(value)) {
                return defaultValue;
            }
            return Integer.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static String getStringProperty(String name, String defaultValue) {
        try {
            String value = instance.getAppProperty(name);
            if (value == null || "".equals(value)) {
                return defaultValue;
            }
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void runStartup() {
        TaskQueue.enqueue(new StartTask());
    }

    public static void markFrameTime() {
        frameMillis = System.currentTimeMillis();
    }

    /**
     * Returns the value from the last markFrameTime call, or zero before the first one; ScrollView
     * uses it to time held keys.
     */
    public static long getFrameTime() {
        return frameMillis;
    }
}
