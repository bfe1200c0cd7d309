/*
 * Scrollable item list whose offset is eased by an AnimatedValue: scrollPos is the target, and the
 * scroller's rounded value is what items are placed and painted with. Holding one of the two arrow
 * key bits scrolls at a speed that grows with hold time. Pointer drags move the target directly,
 * and a click or drag end clamps it back into range. When the content is taller than the view, a
 * 5-pixel scrollbar is drawn on the right and items are laid out 5 pixels narrower.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.AppBase;
import app.core.KeyInput;
import app.core.MainCanvas;

public class ScrollView extends ItemList {
    /**
     * Clamped to the range 0 to contentHeight minus height by setScrollOffset, but not while a
     * drag is in progress.
     */
    protected int scrollPos = 0;
    AnimatedValue scroller  = new AnimatedValue(0, 0, (FixedPoint.one << 3) >> 6);
    private boolean scrollable = false;
    private long lastTick = 0;
    private long lastRepeat = 0;
    private int[] pressPos;
    private int[] dragPos;
    private int pressOffset;

    public ScrollView() {}

    public void setPosition(int x, int y) {
        left = x;
        top = y;
        ensureItems();
        // Items are placed above top by the current animated offset; a repaint is requested while
        // the animation is still moving, so it keeps going.
        placeItems(top - scroller.getRounded());
        if (!scroller.isNearTarget()) {
            MainCanvas.requestRepaintDelay(0);
        }
    }

    protected final void onScroll(int i) {
        setScrollOffset(i * TextFont.getMediumFont().getHeight());
    }

    /**
     * The upper bound is applied first, so content shorter than the view ends at 0. For example,
     * contentHeight 100 with height 150 gives a bound of -50, which the second check then raises
     * to 0.
     */
    private void setScrollOffset(int i) {
        this.scrollPos += i;
        if (scrollPos > contentHeight - height) {
            scrollPos = contentHeight - height;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        scroller.animateTo(scrollPos);
    }

    public void handleEvent(Object obj, Object arg) {
        if (!visible) {
            return;
        }

        if ("key".equals(obj)) {
            pressPos = null;
            dragPos = null;
            int pressed = KeyInput.getInstance().getPressedKeys();
            // The 0x42 mask keeps only bits 2 and 64; scrolling needs held to equal exactly one of
            // them, so holding both at once does nothing.
            int held = KeyInput.getInstance().getHeldKeys() & 0x42;

            // A fresh press restarts both timers, so the speed ramp starts again from zero.
            if ((pressed & 0x42) != 0) {
                lastTick = AppBase.getFrameTime();
                lastRepeat = lastTick;
                
            }

            // scroll faster the longer an arrow key is held
            if (held != 0) {
                long heldTime = AppBase.getFrameTime() - lastTick;
                if (heldTime > 5000L) {
                    heldTime = 5000L;
                }

                // Repeats come at most every 50 ms and only after 300 ms of holding. The step is
                // the font height times the hold time over 2000, with the hold time capped at 5000
                // ms; for example, a 16-pixel font held for 1000 ms steps 8 pixels, and 40 at the
                // cap.
                if (AppBase.getFrameTime() - lastRepeat > 50L && heldTime > 300L) {
                    lastRepeat = AppBase.getFrameTime();
                    int step = (int) (TextFont.getMediumFont().getHeight() * heldTime / 2000L);
                    if (held == 2) {
                        setScrollOffset(-step);
                        selectPrevious(selectedIndex, false);
                    }

                    if (held == 64) {
                        setScrollOffset(step);
                        selectNext(selectedIndex, false);
                    }
                }
            }
        }

        if ("pressed".equals(obj)) {
            pressOffset = scroller.getRounded();
            dragPos = null;
            pressPos = (int[]) arg;
        }

        if ("dragged".equals(obj) && pressPos != null) {
            dragPos = (int[]) arg;
            // The target moves by the pointer's travel since the press; dragging up 30 pixels from
            // offset 100 gives 130. setTarget is used with no clamping until the drag ends or a
            // click arrives.
            scrollPos = (pressOffset + pressPos[1]) - dragPos[1];
            scroller.setTarget(scrollPos);
        }

        // Adding zero clamps the position back into range and animates to it.
        if ("dragged!".equals(obj)) {
            pressPos = null;
            dragPos = null;
            setScrollOffset(0);
        }

        if ("click".equals(obj)) {
            pressPos = null;
            dragPos = null;
            setScrollOffset(0);
        }

        super.handleEvent(obj, arg);
    }

    public void setSize(int w, int h) {
        resize(w, h, true);
        // Layout is redone 5 pixels narrower only when the content overflows, which leaves room
        // for the scrollbar.
        scrollable = height < contentHeight;
        if (scrollable) {
            layoutAll(w - 5, h, false);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setClip(left, top, width, height);

        int x = left;
        int y = top;
        int w = width;
        int h = height;
        int offset = scroller.getRounded();
        int total = contentHeight;
        if (h < total) {
            int thumbHeight;
            int thumbY;

            g.setColor(ResourceArchive.blendColor(-16777216, -1, 128));
            g.fillRect((w - 5) + x, y, 5, h);
            g.setColor(-16777216);
            g.fillRect(((w - 5) + 1) + x, y, 3, h);

            if (total > 0) {
                // The thumb height is the view height squared over the content height, and its
                // position is the offset scaled the same way; for example, h 100, total 400 and
                // offset 200 give a 25-pixel thumb at 50. The thumb is pinned to the bottom when
                // the end is reached or it would overflow.
                thumbHeight = (h * h) / total;
                thumbY = (offset * h) / total;
                if (thumbY < 0) {
                    thumbY = 0;
                }
                if (offset + h + 1 >= total || thumbY + thumbHeight >= h) {
                    thumbY = h - thumbHeight;
                }
                g.setColor(ResourceArchive.blendColor(-16777216, -1, 224));
                g.fillRect(((w - 5) + 1) + x, thumbY + y, 3, thumbHeight);
            }
        }
    }
}
