package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import unnamed.Action;
import unnamed.DialogScreen;
import unnamed.TextLabel;
import unnamed.ToggleButton;

public class ListTest extends Host {

    static class Count extends Action {
        /**
         * Volatile because run increments it on the app's thread while waitFor reads it on the
         * test thread.
         */
        volatile int runs;

        public void run() {
            runs++;
        }
    }

    private final Count first = new Count();
    private final Count second = new Count();
    private final DialogScreen dialog = new DialogScreen();

    @After
    public void dismiss() {
        dialog.dismiss();
    }

    private void show() {
        dialog.show();
        waitFor("the dialog", () -> dialog.getHeight() > 0);
        // The extra pause lets focus settle after layout before keys are sent.
        sleep(100);
    }

    @Test
    public void upAndDownSkipWhatIsNotFocusableAndFireRunsTheSelectedButton() {
        dialog.setContent(new TextLabel("Choose"));
        dialog.addButton(new ToggleButton("First", first));
        dialog.addButton(new ToggleButton("Second", second));
        show();
        // The label is skipped, so focus starts on First.
        press(FIRE);
        waitFor("the first button's action", () -> first.runs == 1);
        press(DOWN);
        press(FIRE);
        waitFor("the second button's action", () -> second.runs == 1);
        press(UP);
        // The second UP stays on First; the check below that Second ran once shows UP does not
        // wrap to the last button.
        press(UP);
        press(FIRE);
        waitFor("the first button's action again", () -> first.runs == 2);
        assertEquals(1, second.runs);
    }

    @Test
    public void aTapReachesTheItemUnderIt() {
        ToggleButton button = new ToggleButton("Second", second);
        dialog.addButton(new ToggleButton("First", first));
        dialog.addButton(button);
        show();
        tap(button);
        waitFor("the tapped button's action", () -> second.runs == 1);
        assertEquals(0, first.runs);
    }

    @Test
    public void aTallListScrollsWithHeldKeysAndDragsAndStopsAtItsEnds() {
        StringBuffer text = new StringBuffer();
        // Sixty lines make the label taller than the dialog, so it must scroll.
        for (int i = 0; i < 60; i++) {
            text.append("line ").append(i).append('\n');
        }
        TextLabel label = new TextLabel(text.toString());
        ToggleButton button = new ToggleButton("Ok", first);
        dialog.setContent(label);
        dialog.addButton(button);
        show();
        assertEquals(dialog.getTop(), label.getTop());
        // nothing of it lies under the command bar
        assertEquals(MainCanvas.getScreenHeight() - CommandBar.getInstance().getHeight(), dialog.getTop() + dialog.getHeight());

        MainCanvas.getInstance().keyPressed(DOWN);
        // DOWN is held for 4 seconds so that key repeat scrolls to the end.
        sleep(4000);
        MainCanvas.getInstance().keyReleased(DOWN);
        waitFor("the end of the list", () -> button.getTop() + button.getHeight() == dialog.getTop() + dialog.getHeight());
        // The button must still be at the dialog's bottom after half a second, so scrolling stops
        // at the end.
        sleep(500);
        assertEquals(dialog.getTop() + dialog.getHeight(), button.getTop() + button.getHeight());

        // dragging down past the start springs back to it
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.pointerPressed(80, 20);
        // Drags from y 20 to 1920 in steps of 100, then releases at 2000, far past the start.
        for (int y = 20; y < 2000; y += 100) {
            sleep(20);
            canvas.pointerDragged(80, y);
        }
        sleep(200);
        canvas.pointerReleased(80, 2000);
        waitFor("the start of the list", () -> label.getTop() == dialog.getTop());
    }
}
