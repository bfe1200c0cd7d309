/*
 * Listener for the native input screens that MainCanvas opens. On the confirm command it passes
 * the entered text, number or date to whichever callbacks are set. Then, for any command, it shows
 * the canvas again, ends the modal state and resets key input.
 */
package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.AnimatedValue;

final class FormListener implements CommandListener {
    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == CommandBar.getConfirmCommand()) {
                if (MainCanvas.textCallback != null) {
                    MainCanvas.textCallback.setText(MainCanvas.textBox.getString());
                }
                if (MainCanvas.floatCallback != null) {
                    float value = 0.0F;
                    // Unparsable input yields zero; for example, "abc" or an empty box sets 0.0.
                    try {
                        value = Float.parseFloat(MainCanvas.floatTextBox.getString());
                    } catch (Throwable e) {
                       // ignore errors and use default value
                    }
                    MainCanvas.floatCallback.setValue(value);
                }
                if (MainCanvas.dateCallback != null) {
                    MainCanvas.dateCallback.setTimestamp(MainCanvas.dateField.getDate().getTime());
                }
                if (MainCanvas.numberCallback != null) {
                    long value = 0L;
                    try {
                        value = Long.parseLong(MainCanvas.numberTextBox.getString());
                    } catch (Throwable e) {
                        // ignore parse errors
                    }
                    MainCanvas.numberCallback.setValue(value);
                }
            }
        } catch (Throwable e) {
            // A failure in any callback is logged, and the canvas is still restored below.
            AnimatedValue.logError("CW.cA", e);
        }
        // Key state is reset both before and after switching back, so keys pressed on the native
        // screen do not carry over into the canvas.
        KeyInput.getInstance().reset();
        Display.getDisplay(AppBase.getInstance()).setCurrent(MainCanvas.getInstance());
        MainCanvas.endModal();
        KeyInput.getInstance().reset();
    }
}
