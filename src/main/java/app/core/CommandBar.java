/*
 * Soft-key command bar drawn along the bottom of the canvas, or, on RIM devices, handed to the
 * native command menu with zero height. Commands flow from updateCommands through storeCommands,
 * which ignores a list whose labels match the shown ones. They then go to layoutCommands, which
 * picks the left and right commands, and to applyCommands, which syncs the native commands. Touch,
 * key and native command events only record a pending action in a static field. dispatchPending
 * takes that action and queues a CommandAction unless busy is set, so commands run from the task
 * queue rather than inside the event handler.
 */
package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DialogScreen;
import unnamed.Localizer;
import unnamed.ResourceArchive;
import unnamed.TaskQueue;
import unnamed.TextFont;
import unnamed.Widget;

public final class CommandBar extends Widget implements CommandListener {
    private static CommandBar instance;
    private static Command menuCommand;
    private static Command selectCommand;
    private static Command confirmCommand;
    private static Command dismissCommand;
    private static Command cancelCommand;
    private static Command moreCommand;
    private KeyInput state;
    private int padding;
    private Image shadowImage;
    /**
     * Shared overflow menu, replaced each time a bar is constructed; layoutCommands pushes it when
     * there are three or more commands and the left soft key is pressed.
     */
    private static DialogScreen moreMenu = null;
    private TextFont font;
    private Command rightCommand = null;
    private Command leftCommand = null;
    private String leftLabel;
    private String rightLabel;
    private Image backdrop;
    private Command[] shownCommands;
    private Command[] pendingCommands;
    /**
     * Holds at most one command waiting to run; a new click, key or native command overwrites one
     * that has not yet been dispatched.
     */
    private static Command pendingAction = null;
    private Command[] allCommands = new Command[0];
    /**
     * -1 when the pointer is at or above the bar's top, 0 for the left half and 1 for the right
     * half.
     */
    private int pressedSide = -1;
    /**
     * When true, dispatchPending drops the pending command instead of queuing it; volatile makes
     * writes from any thread visible to reads.
     */
    volatile boolean busy = false;

    public static CommandBar getInstance() {
        return instance;
    }

    public CommandBar(KeyInput input) {
        state = input;
        createCommands();
        moreMenu = new DialogScreen();
        font = TextFont.getMediumBoldFont();
        // Padding is the short side divided by 64 and tripled on touch screens. For example, a
        // 240-pixel side gives 3, or 9 with pointer events, and a 20-pixel font then makes the bar
        // 2*9+20 = 38 high.
        padding = MainCanvas.getShortSide() >> 6;

        if (MainCanvas.getInstance().hasPointerEvents()) {
            padding *= 3;
        }

        // On RIM devices the bar takes no screen space, and the canvas delivers native commands to
        // commandAction instead.
        if (!input.isRimDevice()) {
            height = padding * 2 + font.getHeight();
            setCommands(null, null);
        } else {
            height = 0;
            MainCanvas.getInstance().setCommandListener(this);
        }

        instance = this;
    }

    public static Command getMenuCommand() {
        return menuCommand;
    }

    public static Command getConfirmCommand() {
        return confirmCommand;
    }

    public static Command getDismissCommand() {
        return dismissCommand;
    }

    /**
     * Each command takes its label from a localized string index, so Localizer must be loaded
     * first; initResources loads it before building the bar.
     */
    public static void createCommands() {
        cancelCommand = new Command(Localizer.getString(8), Command.SCREEN, 1);
        moreCommand = new Command(Localizer.getString(5), Command.SCREEN, 1);
        new Command(Localizer.getString(2), Command.OK, 1);
        confirmCommand = new Command(Localizer.getString(3), Command.OK, 1);
        dismissCommand = new Command(Localizer.getString(4), Command.CANCEL, 2);
        new Command(Localizer.getString(0), Command.OK, 2);
        new Command(Localizer.getString(1), Command.ITEM, 3);
        selectCommand = new Command(Localizer.getString(7), Command.BACK, 2);
        menuCommand = new Command(Localizer.getString(6), Command.EXIT, 10);
    }

    /**
     * Builds a one-entry list that holds only the menu command and stores it unless its labels
     * match the shown ones. It then lays out the soft keys and dispatches any pending action.
     */
    public final synchronized void updateCommands() {
        Vector v = new Vector();
        v.addElement(menuCommand);
        Command[] arr = new Command[v.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (Command) v.elementAt(i);
        }
        storeCommands(arr);
        layoutCommands();
    }

    /**
     * A null command gets an empty label, which drawLabel then skips.
     */
    private void setCommands(Command left, Command right) {
        leftCommand = left;
        if (left != null) {
            leftLabel = left.getLabel();
        } else {
            leftLabel = "";
        }
        rightCommand = right;
        if (right != null) {
            rightLabel = right.getLabel();
        } else {
            rightLabel = "";
        }
    }

    private void drawLabel(Graphics g, String text, int x, int y, int anchor) {
        if (text == null || text.length() == 0) {
            return;
        }
        // For right anchoring the text is shifted left by its width so that it ends at x; y is
        // raised by the font height so the text sits above the given bottom edge.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.stringWidth(text);
        }
        y -= font.getHeight();
        font.setColors(-1, -16777216);
        font.drawString(g, text, x, y);
    }

    public final synchronized void commandAction(Command command, Displayable displayable) {
        pendingAction = command;
    }

    /**
     * The pending action is read and cleared in one synchronized block, so one taken action is
     * queued at most once. Key state is reset whenever an action was found, even when busy causes
     * it to be dropped.
     */
    public final void dispatchPending() {
        Command action;
        synchronized (this) {
            action = pendingAction;
            pendingAction = null;
        }
        if (action == null) {
            return;
        }
        if (!busy) {
            TaskQueue.enqueue(new CommandAction(this, action));
        }
        state.reset();
    }

    /**
     * Only RIM devices use native commands. An identity check skips the work when the same array
     * is already shown, so commands are removed and re-added only after storeCommands installs a
     * new array.
     */
    private void applyCommands() {
        if (!state.isRimDevice()) {
            return;
        }
        if (shownCommands == pendingCommands) {
            return;
        }
        if (shownCommands != null) {
            for (int i = 0; i < shownCommands.length; i++) {
                MainCanvas.getInstance().removeCommand(shownCommands[i]);
            }
        }
        if (pendingCommands != null) {
            for (int i = 0; i < pendingCommands.length; i++) {
                MainCanvas.getInstance().addCommand(pendingCommands[i]);
            }
        }
        shownCommands = pendingCommands;
    }

    /**
     * An empty array is ignored and the old commands stay. A list of the same length whose labels
     * match in order counts as unchanged, which keeps the shown array's identity and makes
     * applyCommands do nothing; an exception while comparing lets the new list through.
     */
    private void storeCommands(Command[] commands) {
        if (commands.length == 0) {
            return;
        }
        try {
            if (shownCommands != null && shownCommands.length == commands.length) {
                boolean match = true;
                for (int i = 0; i < commands.length; i++) {
                    if (!commands[i].getLabel().equals(shownCommands[i].getLabel())) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return;
                }
            }
        } catch (Throwable e) {
            // ignore comparison errors
        }
        allCommands = commands;
        pendingCommands = allCommands;
    }

    private void layoutCommands() {
        // While the overflow menu is on screen, the soft-key assignment is left as it is, and only
        // the native sync and the dispatch run.
        if (!MainCanvas.containsScreen(moreMenu)) {
            if (allCommands.length == 0) {
                return;
            }
            leftCommand = null;
            // The right key defaults to the menu command; with three or more pending commands, the
            // first select or cancel command found in the list takes its place.
            rightCommand = menuCommand;
            if (pendingCommands.length > 2) {
                for (int i = 0; i < pendingCommands.length; i++) {
                    if (pendingCommands[i] == selectCommand) {
                        rightCommand = selectCommand;
                        break;
                    }
                    if (pendingCommands[i] == cancelCommand) {
                        rightCommand = cancelCommand;
                        break;
                    }
                }
            }
            // A single command goes on the right alone. With two commands, the one not on the
            // right key goes on the left; for example, [confirm, menu] gives left confirm and
            // right menu.
            if (allCommands.length == 1) {
                setCommands(null, rightCommand);
                applyCommands();
                dispatchPending();
                return;
            }
            if (allCommands.length == 2) {
                if (allCommands[0] != rightCommand) {
                    leftCommand = allCommands[0];
                } else {
                    leftCommand = allCommands[1];
                }
                setCommands(leftCommand, rightCommand);
                applyCommands();
                dispatchPending();
                return;
            }
            // Three or more commands put the overflow command on the left. Fire clears the pending
            // action, the left soft key opens the overflow menu, and the right soft key queues the
            // right command.
            setCommands(moreCommand, rightCommand);
            if ((state.getPressedKeys() & KeyInput.BUTTON_FIRE_KEY) != 0) {
                pendingAction = null;
            } else if ((state.getPressedKeys() & KeyInput.BUTTON_LEFT_SOFT_KEY) != 0) {
                MainCanvas.pushScreen(moreMenu);
            } else if ((state.getPressedKeys() & KeyInput.BUTTON_RIGHT_SOFT_KEY) != 0) {
                pendingAction = rightCommand;
            }
        }
        applyCommands();
        dispatchPending();
    }

    public final void paint(Graphics g) {
        left = 0;
        // The bar is pinned to the bottom edge on every paint, so top becomes the screen height
        // minus the bar height; handleEvent compares pointer positions against this top.
        top = MainCanvas.getScreenHeight() - height;

        g.setClip(0, 0, MainCanvas.getScreenWidth(), MainCanvas.getScreenHeight());
        g.setColor(0);
        g.fillRect(left, top, width, height);
        font.setStyle(false);
        font.setColors(-1, -16777216);

        if (!state.isRimDevice()) {
            g.setColor(0);
            // The gradient is created on the first paint at the bar's size and then kept.
            if (backdrop == null) {
                backdrop = ResourceArchive.createGradientImage(
                        MainCanvas.getScreenWidth(), height, -10461088, -16514044);
            }
            g.drawImage(backdrop, 0, MainCanvas.getScreenHeight() - height, Graphics.TOP | Graphics.LEFT);
            if (leftLabel != null) {
                drawLabel(g, leftLabel, padding * 2, MainCanvas.getScreenHeight() - padding, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightLabel != null) {
                drawLabel(g, rightLabel, MainCanvas.getScreenWidth() - padding * 2, MainCanvas.getScreenHeight() - padding, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        font.setColors(-16777216, -1);
        // The shadow strip is drawn just above the bar and overlaps its top by one pixel; setSize
        // must have run first, because shadowImage is created there.
        g.drawImage(shadowImage, left, top - shadowImage.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
    }

    public final void handleEvent(Object obj, Object arg) {
        // Events are ignored while top is zero or less.
        if (top <= 0) {
            return;
        }

        if ("click".equals(obj) || "pressed".equals(obj) || "dragged".equals(obj)) {
            int[] pos = (int[]) arg;
            // Points at or above top count as outside the bar. Below it, the half of the width
            // decides the side; for example, x 50 on a 240-wide bar is the left side.
            if (pos[1] <= top) {
                pressedSide = -1;
            } else if (pos[0] < width / 2) {
                pressedSide = 0;
            } else {
                pressedSide = 1;
            }

            // Only a click fires a command; press and drag events just track the side.
            if ("click".equals(obj)) {
                if (pressedSide == 1) {
                    setPendingAction(rightCommand);
                }
                if (pressedSide == 0) {
                    setPendingAction(leftCommand);
                }
            }
        }

        if ("key".equals(obj)) {
            // Soft keys act when released, not when pressed.
            int released = state.getReleasedKeys();
            if ((released & KeyInput.BUTTON_LEFT_SOFT_KEY) != 0) {
                setPendingAction(leftCommand);
            }
            if ((released & KeyInput.BUTTON_RIGHT_SOFT_KEY) != 0) {
                setPendingAction(rightCommand);
            }
        }
    }

    public final void setSize(int w, int h) {
        // The shadow is rebuilt only when the width changes, and the h argument is ignored. The
        // shadow's height is five twelfths of the medium font height; for example, a 17-pixel font
        // gives 85/12 = 7.
        if (width == w) {
            return;
        }
        width = w;
        shadowImage = ResourceArchive.createGradientImage(width,
                (TextFont.getMediumFont().getHeight() * 5) / 12, 0, Integer.MIN_VALUE);
    }

    private static synchronized void setPendingAction(Command command) {
        pendingAction = command;
    }
}
