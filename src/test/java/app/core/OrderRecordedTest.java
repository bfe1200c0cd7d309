package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import unnamed.SortStore;

public class OrderRecordedTest extends Host {

    @Test
    public void anOrderAlreadyRecordedSkipsTheSmsOpensTheWebsiteAndShutsDown() throws Exception {
        Vector requests = new Vector();
        Message.addListener((level, title, text, e) -> requests.addElement(text));
        SortStore store = new SortStore();
        // A record added beforehand makes checkRecords true, so no SMS is sent.
        store.openStore().addRecord(new byte[] { 1 }, 0, 1);
        store.closeStore();
        // the SMS of this host fails: an SMS sent would show the alert
        AppBase app = AppBase.getInstance();
        press(FIRE);
        waitFor("the shutdown", () -> MIDletBridge.getCurrentMIDlet() != app);
        assertTrue(dialogs().isEmpty());
        // Exactly one request is expected: the website, opened once.
        waitFor("the request for the website", () -> requests.size() == 1);
        assertEquals("MIDlet requests that the device handle the following URL: http://www.wired.com/", requests.elementAt(0));
    }
}
