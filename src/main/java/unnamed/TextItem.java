package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;
import app.core.MainCanvas;

/**
 * Decimal field: shows a number and opens a decimal input on the fire key or on a click on the right half.
 */
public final class TextItem extends FramedPanel {
    private float value;

    public TextItem(String caption) {
        super(caption);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The value box takes the right half, inset by half a font height. For example, width 200
        // and font height 14 give half 7, w 93 and h of height minus 14.
        int half = font.getHeight() / 2;
        int cx = left + width / 2;
        int cy = top + half;
        int w = width / 2 - half;
        int h = height - (half << 1);

        BorderFrame frame = normalFrame;
        if (selected) {
            frame = focusFrame;
        }
        frame.draw(g, cx, cy, w, h);

        TextFont valueFont = TextFont.getMediumFont();
        valueFont.setColors(-16777216, 16777215);
        drawFramed(g, valueFont, cx, cy, w, h, null, String.valueOf(value));
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final void handleEvent(Object obj, Object arg) {
        super.handleEvent(obj, arg);

        if ("key".equals(obj)) {
            // Acts on the release of fire, not on the press.
            if ((KeyInput.getInstance().getReleasedKeys() & KeyInput.BUTTON_FIRE_KEY) != 0) {
                MainCanvas.showFloatInput(caption.getText(), value, this);
            }
        } else if ("click".equals(obj) && ((int[]) arg)[0] > width / 2) {
            MainCanvas.showFloatInput(caption.getText(), value, this);
        }
    }
}
