package unnamed;

import app.core.CommandBar;
import app.core.MainCanvas;

/**
 * A scrolling screen of a content widget and buttons.
 * As a page it fills the screen above the command bar;
 * shown as a dialog it covers only its content, just above the command bar.
 */
public class DialogScreen extends ScrollView {
    // the height above the command bar
    private int space;

    public final void setContent(Widget content) {
        items.addElement(content);
    }

    public final void addButton(ToggleButton button) {
        items.addElement(button);
    }

    public final void show() {
        MainCanvas.pushScreen(this);
    }

    public final void dismiss() {
        MainCanvas.popScreen(this);
    }

    public final void setSize(int w, int h) {
        space = h - CommandBar.getInstance().getHeight();
        super.setSize(w, space);
        if (!MainCanvas.containsScreen(this)) {
            height = space;
        }
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y + space - height);
    }
}
