package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import app.core.AppBase;
import app.core.Lookup;
import app.core.MainCanvas;
import app.core.Navigator;

/**
 * The app's pages: the splash page "bpsplash:", where the order is made, and the goodbye page "exitmessage:".
 */
public final class SplashScreen implements Lookup {
    private static final String WEBSITE = "http://www.wired.com/";

    private final String url;
    private final SortStore store = new SortStore();
    String lastError;

    private SplashScreen(String url) {
        this.url = url;
    }

    /**
     * Registers the pages with the Navigator.
     */
    public static void registerPages() {
        Navigator.addHandler(new SplashScreen("bpsplash:"));
        Navigator.addHandler(new SplashScreen("exitmessage:"));
    }

    public final int score(String url) {
        // Prefix match, so any url that begins with this page's url also scores 100; every other
        // url scores 0.
        return url.startsWith(this.url) ? 100 : 0;
    }

    /**
     * Shows the page.
     */
    public final boolean show() {
        DialogScreen page = new DialogScreen();
        // Only the "exitmessage:" instance starts with "exit"; "bpsplash:" gets the order page.
        if (url.startsWith("exit")) {
            page.setContent(new TextLabel("Thank you for using Wired. Goodbye!"));
            page.addButton(new ToggleButton("Ok", new ExitAction(this)));
        } else {
            page.setContent(new TextLabel("Order Wired: one text message \"Wired\" is sent to 83118, then the website opens."));
            page.addButton(new ToggleButton("Order", new SmsTask(this)));
        }
        MainCanvas.setScreen(page);
        return true;
    }

    /**
     * Sends a text message; on failure returns false with lastError set.
     */
    final boolean sendSms(String number, String text) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        } catch (Throwable e) {
            lastError = e.toString();
            AnimatedValue.logError("S.sS", e);
            return false;
        } finally {
            // When Connector.open failed, connection is still null; the exception close then
            // throws is caught by the empty catch.
            try {
                connection.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns true when the order is recorded.
     */
    static boolean checkRecords(SplashScreen order) {
        RecordStore records = order.store.openStore();
        boolean found = false;
        try {
            // Only the count is read: any record at all counts as a recorded order. On an
            // exception, found stays false.
            found = records.getNumRecords() > 0;
        } catch (Exception e) {
            AnimatedValue.logError("S.cR", e);
        }
        // Runs whether or not the count could be read.
        order.store.closeStore();
        return found;
    }

    static void addRecord(SplashScreen order) {
        // checkRecords reads only the number of records, never this byte.
        byte[] record = { 1 };
        try {
            order.store.openStore().addRecord(record, 0, record.length);
        } catch (Exception e) {
            AnimatedValue.logError("S.aR", e);
        }
        // Runs even when adding the record failed.
        order.store.closeStore();
    }

    static void openWebsite(SplashScreen order) {
        try {
            // A failure is only logged; the caller is not told.
            AppBase.getInstance().platformRequest(WEBSITE);
        } catch (Exception e) {
            AnimatedValue.logError("S.oW", e);
        }
    }
}
