/*
 * Framed panel that shows a long value in a box on its right half. Fire, or a click on that half,
 * opens the number input with this panel passed as the callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;
import app.core.MainCanvas;

public final class MessageBox extends FramedPanel {
    private long value;
    private String text;

    public MessageBox(String caption) {
        super(caption);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int half = font.getHeight() / 2;
        int cx = left + width / 2;
        int cy = top + half;
        // The box starts at the horizontal centre, spans half the width minus half a font height,
        // and is inset by half a font height at the top and bottom.
        int w = width / 2 - half;
        int h = height - (half << 1);

        BorderFrame frame = normalFrame;
        if (selected) {
            frame = focusFrame;
        }
        frame.draw(g, cx, cy, w, h);

        // The text is built on first paint and cached; setValue clears it so the next paint shows
        // the new number.
        if (text == null) {
            text = Long.toString(value);
        }

        TextFont valueFont = TextFont.getMediumFont();
        valueFont.setColors(-16777216, 16777215);
        drawFramed(g, valueFont, cx, cy, w, h, null, text);
    }

    public final void setValue(long value) {
        this.value = value;
        text = null;
    }

    public final void handleEvent(Object obj, Object arg) {
        super.handleEvent(obj, arg);

        if ("key".equals(obj)) {
            int released = KeyInput.getInstance().getReleasedKeys();
            if ((released & KeyInput.BUTTON_FIRE_KEY) != 0) {
                MainCanvas.showNumberInput(caption.getText(), value, this);
            }
            return;
        }

        if ("click".equals(obj)) {
            int[] pos = (int[]) arg;
            // Only clicks whose x lies past half the width open the input.
            if (pos[0] > width / 2) {
                MainCanvas.showNumberInput(caption.getText(), value, this);
            }
        }
    }
}
