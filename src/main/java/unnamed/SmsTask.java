package unnamed;

import app.core.AppBase;
import app.core.ModalScreen;

/**
 * Sends the sms if needed, then opens the website and shuts down
 * 
 */
final class SmsTask extends Action {

    private SplashScreen order;

    SmsTask(SplashScreen order) {
        this.order = order;
    }

    // ------------------------------------------------------------

    public final void run() {

        if (!SplashScreen.checkRecords(order)) {
            // Send sms
            if ((order.sendSms("83118", "Wired")) == false) {
                ModalScreen alert = new ModalScreen();
                alert.setContent(new TextLabel("Sms could not be send, please try again later " + order.lastError));
                alert.addButton(new ToggleButton("Ok", new ExitAction(this)));
                alert.show();
                return;

            } else // sms send
            {
                SplashScreen.addRecord(order);
            }
        }
        // Start webaccess
        SplashScreen.openWebsite(order);
        // Bye
        AppBase.shutdown();
    }
}
