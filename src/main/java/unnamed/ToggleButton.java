/*
 * Framed button with its label drawn in the middle half of its width, holding the action as owner.
 * It shows the down state while fire is held or while the pointer is inside that middle half.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;

public final class ToggleButton extends FrameComponent {
    private String label;
    private int textColor = -3421237;

    public ToggleButton(String title, Action action) {
        super();
        label = title;
        owner = action;
        ensureInit();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int half = font.getHeight() / 2;
        g.setClip(left, top, width, height);
        int cx = left + width / 4;
        int cy = top + half;
        int w = width / 2;
        int h = height - (half << 1);

        BorderFrame frame = normalFrame;
        if (selected) {
            frame = focusFrame;
        }
        frame.draw(g, cx, cy, w, h);

        BorderFrame button = buttonBUp;
        if (pressed) {
            button = buttonBDown;
        }

        font.setColors(-16777216, textColor);
        drawFramed(g, font, cx, cy, w, h, button, label);
        // Clearing pressed after drawing means a click shows the down state for a single frame,
        // unless later events set it again.
        pressed = false;
    }

    public final void handleEvent(Object obj, Object arg) {
        if ("key".equals(obj)) {
            pressed = (KeyInput.getInstance().getHeldKeys() & KeyInput.BUTTON_FIRE_KEY) != 0;
            // On fire release a repaint is requested; pressed was already cleared by the held
            // check above.
            if ((KeyInput.getInstance().getReleasedKeys() & KeyInput.BUTTON_FIRE_KEY) != 0) {
                requestRepaint();
            }
            return;
        }

        if ("click".equals(obj)) {
            int[] pos = (int[]) arg;
            // Hits count only strictly inside the middle half, between left + width/4 and left +
            // 3*width/4; for example, left 0 and width 200 accept x from 51 to 149.
            if (pos[0] > left + width / 4 && pos[0] < left + width * 3 / 4) {
                requestRepaint();
                pressed = true;
            }
            return;
        }

        if ("pressed".equals(obj) || "dragged".equals(obj)) {
            int[] ptrPos = (int[]) arg;
            pressed = ptrPos[0] > left + width / 4 && ptrPos[0] < left + width * 3 / 4;
        }
    }
}
