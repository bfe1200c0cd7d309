package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.AppBase;
import app.core.KeyInput;
import app.core.MainCanvas;

public class ScrollView extends ItemList {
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
        placeItems(top - scroller.getRounded());
        if (!scroller.isNearTarget()) {
            MainCanvas.requestRepaintDelay(0);
        }
    }

    protected final void onScroll(int i) {
        setScrollOffset(i * TextFont.getMediumFont().getHeight());
    }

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
            int i = KeyInput.getInstance().getPressedKeys();
            int j = KeyInput.getInstance().getHeldKeys() & 0x42;

            if ((i & 0x42) != 0) {
                lastTick = AppBase.getFrameTime();
                lastRepeat = lastTick;
                
            }

            // scroll faster the longer an arrow key is held
            if (j != 0) {
                long l1 = AppBase.getFrameTime() - lastTick;
                if (l1 > 5000L) {
                    l1 = 5000L;
                }

                if (AppBase.getFrameTime() - lastRepeat > 50L && l1 > 300L) {
                    lastRepeat = AppBase.getFrameTime();
                    int step = (int) (TextFont.getMediumFont().getHeight() * l1 / 2000L);
                    if (j == 2) {
                        setScrollOffset(-step);
                        selectPrevious(selectedIndex, false);
                    }

                    if (j == 64) {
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
            scrollPos = (pressOffset + pressPos[1]) - dragPos[1];
            scroller.setTarget(scrollPos);
        }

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

    public void setSize(int i, int j) {
        resize(i, j, true);
        scrollable = height < contentHeight;
        if (scrollable) {
            layoutAll(i - 5, j, false);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setClip(left, top, width, height);

        int i = left;
        int j = top;
        int k = width;
        int l = height;
        int i1 = scroller.getRounded();
        int j1 = contentHeight;
        if (l < j1) {
            int thumbHeight;
            int thumbY;

            g.setColor(ResourceArchive.blendColor(-16777216, -1, 128));
            g.fillRect((k - 5) + i, j, 5, l);
            g.setColor(-16777216);
            g.fillRect(((k - 5) + 1) + i, j, 3, l);

            if (j1 > 0) {
                thumbHeight = (l * l) / j1;
                thumbY = (i1 * l) / j1;
                if (thumbY < 0) {
                    thumbY = 0;
                }
                if (i1 + l + 1 >= j1 || thumbY + thumbHeight >= l) {
                    thumbY = l - thumbHeight;
                }
                g.setColor(ResourceArchive.blendColor(-16777216, -1, 224));
                g.fillRect(((k - 5) + 1) + i, thumbY + j, 3, thumbHeight);
            }
        }
    }
}
