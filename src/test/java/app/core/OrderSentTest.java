package app.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class OrderSentTest extends Host {

    /** Makes this host's SMS connections accept, keeping what they send as "address: text". */
    static void acceptSms(Vector sent) {
        // One-element arrays are used because the lambdas can capture only effectively final
        // locals but must still record values.
        String[] address = new String[1];
        String[] payload = new String[1];
        TextMessage message = proxy(TextMessage.class, (proxy, method, args) -> {
            if (method.getName().equals("setPayloadText")) {
                payload[0] = (String) args[0];
            }
            // Every method of the message except setPayloadText returns null.
            return null;
        });
        MessageConnection connection = proxy(MessageConnection.class, (proxy, method, args) -> {
            if (method.getName().equals("send")) {
                sent.addElement(address[0] + ": " + payload[0]);
            }
            // newMessage returns the proxy message; send and all other methods return null.
            return method.getName().equals("newMessage") ? message : null;
        });
        ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class, (proxy, method, args) -> {
            address[0] = (String) args[0];
            return connection;
        }));
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler));
    }

    @Test
    public void aSuccessfulSendRecordsTheOrderOpensTheWebsiteAndShutsDown() throws Exception {
        Vector sent = new Vector();
        acceptSms(sent);
        Vector requests = new Vector();
        Message.addListener((level, title, text, e) -> requests.addElement(text));
        AppBase app = AppBase.getInstance();
        press(FIRE);
        waitFor("the shutdown", () -> MIDletBridge.getCurrentMIDlet() != app);
        assertEquals("sms://83118: Wired", sent.elementAt(0));
        // Exactly one record means the successful send recorded the order.
        assertEquals(1, RecordStore.openRecordStore("SORT", true).getNumRecords());
        waitFor("the request for the website", () -> requests.size() == 1);
    }
}
