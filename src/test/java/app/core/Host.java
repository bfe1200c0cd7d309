package app.core;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import unnamed.ItemList;
import unnamed.TextLabel;
import unnamed.Widget;
import unnamed.WrappedText;

/**
 * Starts the app once in this test JVM in MicroEmulator's Headless host,
 * and drives it as the host does, through MainCanvas's key and pointer methods.
 */
public abstract class Host {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int RIGHT_SOFT_KEY = -7;

    @BeforeClass
    public static void startApp() {
        // The app is started only once per JVM. Later test classes reuse it, with whatever page
        // and state it was left in.
        if (MainCanvas.getInstance() == null) {
            Headless.main(new String[] { "--usesystemclassloader", "app.core.App" });
        }
        // A top above 0 means the command bar has been laid out.
        waitFor("the splash page and its command bar", () -> "bpsplash:".equals(Navigator.getBasePath())
                && CommandBar.getInstance() != null && CommandBar.getInstance().getTop() > 0);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, then lets the app handle it. */
    static void press(int key) {
        // The pauses give the app's own thread time to see the press, the release and their
        // effects. TextItem reacts to the release.
        sleep(100);
        MainCanvas.getInstance().keyPressed(key);
        sleep(30);
        MainCanvas.getInstance().keyReleased(key);
        sleep(300);
    }

    /** Taps the screen, then lets the app handle it. */
    static void tap(int x, int y) {
        sleep(100);
        MainCanvas.getInstance().pointerPressed(x, y);
        sleep(30);
        MainCanvas.getInstance().pointerReleased(x, y);
        sleep(300);
    }

    /** Taps the middle of a widget. */
    static void tap(Widget w) {
        tap(MainCanvas.getScreenWidth() / 2, w.getTop() + w.getHeight() / 2);
    }

    /** The page shown. */
    static Widget page() {
        // A null instance reads a static field.
        return (Widget) read(MainCanvas.class, null, "currentScreen");
    }

    /** The dialogs over the page. */
    static Stack dialogs() {
        return (Stack) read(MainCanvas.class, null, "screenStack");
    }

    /** An item of a list. */
    static Widget item(Widget list, int index) {
        return (Widget) ((Vector) read(ItemList.class, list, "items")).elementAt(index);
    }

    /** The text of a label. */
    static String text(Widget label) {
        return ((WrappedText) read(TextLabel.class, label, "label")).getText();
    }

    static Object read(Class type, Object from, String name) {
        try {
            // getDeclaredField finds only fields declared in that exact class, so callers pass the
            // declaring class, not a subclass.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(from);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
