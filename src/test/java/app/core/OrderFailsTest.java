package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OrderFailsTest extends Host {

    @Test
    public void anOrderWhoseSmsFailsShowsTheAlertRecordsNothingAndItsOkShutsDown() throws Exception {
        // FIRE presses Order on the splash page; in this host the send fails, so the alert is
        // shown.
        press(FIRE);
        waitFor("the alert", () -> dialogs().size() == 1);
        ModalScreen alert = (ModalScreen) dialogs().lastElement();
        assertTrue(text(item(alert, 0)).startsWith("Sms could not be send, please try again later java.lang."));
        // Opening "SORT" with create set to true finds no record, so nothing was recorded.
        assertEquals(0, RecordStore.openRecordStore("SORT", true).getNumRecords());

        AppBase app = AppBase.getInstance();
        press(FIRE);
        waitFor("the shutdown", () -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
