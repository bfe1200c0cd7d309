package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;

/**
 * A vertical list of widgets, one under the other at the list's width.
 * Up and down move the selection among the focusable items, other keys go to the selected item,
 * pointer events to the item under the pointer.
 */
public abstract class ItemList extends Widget {
    protected Vector items = new Vector();
    protected int contentHeight = 0;
    protected int selectedIndex = -1;

    /**
     * Scrolls the view by a number of lines.
     */
    protected abstract void onScroll(int lines);

    /**
     * Selects the first focusable item while none is selected.
     */
    protected final void ensureItems() {
        if (selectedIndex < 0) {
            selectNext(-1, false);
        }
    }

    protected final void placeItems(int y) {
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            item.setPosition(left, y);
            y += item.getHeight();
        }
    }

    protected final void resize(int w, int h, boolean fit) {
        width = w;
        layoutAll(w, h, fit);
    }

    /**
     * Sizes the items at width w; with fit the list takes their height, up to h.
     */
    protected final void layoutAll(int w, int h, boolean fit) {
        contentHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            item.setSize(w, h);
            contentHeight += item.getHeight();
        }
        if (fit) {
            height = contentHeight < h ? contentHeight : h;
        }
    }

    protected final void selectNext(int from, boolean scroll) {
        for (int i = from + 1; i < items.size(); i++) {
            if (((Widget) items.elementAt(i)).isFocusable()) {
                select(i, scroll);
                return;
            }
        }
    }

    protected final void selectPrevious(int from, boolean scroll) {
        for (int i = from - 1; i >= 0; i--) {
            if (((Widget) items.elementAt(i)).isFocusable()) {
                select(i, scroll);
                return;
            }
        }
    }

    private void select(int index, boolean scroll) {
        if (selectedIndex >= 0) {
            ((Widget) items.elementAt(selectedIndex)).setSelected(false);
        }
        selectedIndex = index;
        Widget item = (Widget) items.elementAt(index);
        item.setSelected(true);
        if (scroll) {
            int line = TextFont.getMediumFont().getHeight();
            int below = item.getTop() + item.getHeight() - (top + height);
            int above = top - item.getTop();
            if (below > 0) {
                onScroll((below + line - 1) / line);
            } else if (above > 0) {
                onScroll(-((above + line - 1) / line));
            }
        }
    }

    public void handleEvent(Object command, Object params) {
        if ("key".equals(command)) {
            int pressed = KeyInput.getInstance().getPressedKeys();
            if ((pressed & 0x40) != 0) {
                selectNext(selectedIndex, true);
            } else if ((pressed & 0x02) != 0) {
                selectPrevious(selectedIndex, true);
            } else if (selectedIndex >= 0) {
                ((Widget) items.elementAt(selectedIndex)).handleEvent(command, params);
            }
        } else if (params instanceof int[]) {
            int y = ((int[]) params)[1];
            if (y < top || y >= top + height) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                if (y >= item.getTop() && y < item.getTop() + item.getHeight()) {
                    item.handleEvent(command, params);
                    return;
                }
            }
        }
    }

    public void paint(Graphics g) {
        g.setClip(left, top, width, height);
        g.setColor(0xffffff);
        g.fillRect(left, top, width, height);
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            if (item.getTop() < top + height && item.getTop() + item.getHeight() > top) {
                g.setClip(left, top, width, height);
                item.paint(g);
            }
        }
    }
}
