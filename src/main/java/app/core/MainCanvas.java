/*
 * Full-screen canvas that drives the frame loop. Platform key and pointer callbacks go to KeyInput
 * and ask for a repaint. Each paint flushes input, which dispatches events through
 * dispatchCommand, then draws the current screen, stacked screens over a dimmed backdrop, the
 * command bar and, when needed, the root screen. Repaints are merged: requestRepaintDelay keeps
 * the shortest delay asked for during a frame, and scheduleRepaint turns it into one Timer task.
 * Screen state is static and tied to the single instance, so the constructor must run before any
 * static method that locks or repaints.
 */
package app.core;

import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.AnimatedValue;
import unnamed.DateCell;
import unnamed.DialogScreen;
import unnamed.FixedPoint;
import unnamed.GlowSprite;
import unnamed.MainMenu;
import unnamed.MessageBox;
import unnamed.TaskQueue;
import unnamed.TextCell;
import unnamed.TextItem;
import unnamed.Widget;

public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Each callback only records the event. The catch keeps a KeyInput failure from reaching the
     * platform caller, and the repaint lets the next paint flush the event.
     */
    protected final void keyPressed(int code) {
        try { keyInput.keyDown(code); } catch (Throwable e) {}
        requestRepaint();
    }

    protected final void keyReleased(int code) {
        try { keyInput.keyUp(code); } catch (Throwable e) {}
        requestRepaint();
    }

    protected final void pointerPressed(int x, int y) {
        try { keyInput.pointerDown(x, y, System.currentTimeMillis()); } catch (Throwable e) {}
        requestRepaint();
    }

    protected final void pointerReleased(int x, int y) {
        try { keyInput.pointerUp(x, y, System.currentTimeMillis()); } catch (Throwable e) {}
        requestRepaint();
    }

    protected final void pointerDragged(int x, int y) {
        try { keyInput.pointerMove(x, y, System.currentTimeMillis()); } catch (Throwable e) {}
        requestRepaint();
    }

    /**
     * On becoming visible, input is reset and the repaint bookkeeping is cleared, so
     * scheduleRepaint does not wait on a timer that hideNotify cancelled.
     */
    public final void showNotify() {
        try { keyInput.reset(); } catch (Throwable e) {}
        try {
            busyCount = 0;
            nextRepaintTime = -1;
        } catch (Throwable e) {}
        requestRepaint();
    }

    public final void hideNotify() {
        try {
            // The catch also covers a null timer.
            repaintTimer.cancel();
            repaintTimer = null;
        } catch (Throwable e) {}
        busyCount = 0;
        nextRepaintTime = -1;
        if(keyInput!=null)
            keyInput.reset();
    }

    static MainCanvas instance;
    /**
     * KeyInput's velocity (pixels per second × 1024) is eased toward by the two animated values,
     * not set directly.
     */
    static public void setPointerVelocity(int velocityX, int velocityY) {
        pointerVelocityX.animateTo(velocityX);
        pointerVelocityY.animateTo(velocityY);
    }

    static public MainCanvas getInstance() { return instance; }

    /**
     * Runnable body handed to AppBase.runOnUi by scheduleRepaint. It releases the busy slot and
     * clears nextRepaintTime before repainting, so the next request can be scheduled.
     */
    public final void run() {
        synchronized(instance) {
            busyCount--;
            nextRepaintTime = -1;
        }
        try { instance.repaint(); } catch (Throwable e) {}
    }

    public MainCanvas(AppBase app) {
        // instance must be set first, because KeyInput, requestRepaintDelay and scheduleRepaint
        // all use it.
        instance = this;
        keyInput = new KeyInput(this);
        setFullScreenMode(true);
        alphaLevels = Display.getDisplay(app). numAlphaLevels();

        // Initialises the static size fields from the canvas's current size.
        sizeChanged(super.getWidth(),super.getHeight());

        try {  rootScreen = new GlowSprite(); } catch (Throwable e) { AnimatedValue.logError("CW.CW", e); }

        screenStack = new Stack();

        requestRepaintDelay(1000);

        repaint();
    }

    /**
     * shortSide ends up as the smaller dimension; layoutDirty makes the next paint resize the root
     * screen.
     */
    protected final void sizeChanged(int width, int height) {
        if (width != screenWidth || height != screenHeight) {
            screenWidth = width;
            screenHeight = height;
            shortSide = (height > screenWidth ? screenWidth : screenHeight);
            layoutDirty = true;
        }
        requestRepaint();
    }

    private boolean painted = false;

    // semi-transparent tile drawn behind stacked screens
    private Image backdrop = null;

    public static int getAlphaLevels() { return alphaLevels; }

    public static int getShortSide() { return shortSide; }

    public static int getScreenWidth() { return screenWidth; }
    public static int getScreenHeight() { return screenHeight; }

    static private int shortSide, screenHeight, screenWidth, alphaLevels;

    static private boolean layoutDirty = false;

    /**
     * Order matters. Startup runs on the first paint, and completed tasks are applied and input
     * flushed before anything is drawn, so changes made by dispatched events show in this same
     * frame.
     */
    protected final void paint(Graphics g) {
        try {
            AppBase.markFrameTime();
            // Asks for at least one repaint per second; shorter requests during the frame replace
            // it.
            requestRepaintDelay(1000);
            if(painted == false) {
                painted = true;
                layoutDirty = false;
                AppBase.runStartup();
            }
            TaskQueue.drainCompleted();

            keyInput.flushInput();
            if (layoutDirty) {
                layoutDirty = false;
                rootScreen.setSize(screenWidth, screenHeight);
            }
            if (currentScreen == null) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            else {
                try {
                    drawScreen(g, currentScreen);
                } catch (Throwable e) {
                    AnimatedValue.logError("CW.p1", e);
                }
                CommandBar bar = CommandBar.getInstance();
                if (bar != null) {
                    bar.setSize(screenWidth, screenHeight);
                    bar.paint(g);
                }
            }
            synchronized(screenStack) {
                if (screenStack.size() > 0) {
                    try {
                        // Built once: a 32×32 ARGB tile of black at alpha 0xC0 of 0xFF, repeated
                        // over the screen to dim what lies under the stacked screens.
                        if (backdrop == null) {
                            int[] temp = new int[32*32];
                            for (int i = 0; i < temp.length; i++) {
                                temp[i] = 0xC0000000;
                            }
                            backdrop = Image.createRGBImage(temp, 32, 32, true);
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        for (int x = 0; x < screenWidth; x += 32) {
                            for (int y = 0; y < screenHeight; y += 32) {
                                g.drawImage(backdrop, x, y, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } catch (Throwable e) {}
                    // Stacked screens draw bottom to top, then the command bar draws again so it
                    // stays above them.
                    for (int i = 0; i < screenStack.size(); i++) {
                        drawScreen(g, (Widget) screenStack.elementAt(i));
                    }
                    CommandBar cb;
                    if ((cb = CommandBar.getInstance()) != null) {
                        cb.paint(g);
                    }
                }
            }
            // The root screen is drawn on top while there is no visible current screen or while a
            // native editor is open.
            if (currentScreen == null || currentScreen.isVisible() == false || modal) {
                drawScreen(g, rootScreen );
            }
            CommandBar cb;
            if ((cb = CommandBar.getInstance()) != null) {
                cb.dispatchPending();
            }
        }
        catch (Throwable e) {  AnimatedValue.logError("CW.p2", e); }
        // Schedules the smallest delay requested this frame and clears it for the next frame.
        scheduleRepaint(pendingDelay);
        pendingDelay = -1;
    }

    /**
     * Every layer gets the full screen at the origin before painting.
     */
    private static void drawScreen(Graphics g, Widget w) {
        w.setSize(screenWidth, screenHeight);
        w.setPosition(0, 0);
        w.paint(g);
    }


    /**
     * Events are dropped when there is no current screen or in modal mode. Events other than cmd
     * go to the top stacked screen, or to the current screen when the stack is empty, and then to
     * the command bar. A cmd event carries a Command. The menu command, or any EXIT command, opens
     * the main menu unless the base path starts with exit; other commands go to the top screen.
     */
    public static void dispatchCommand(Object command, Object param) {
        try {
            if (currentScreen == null) return;
            if (modal) { return;}
            if ("cmd".equals(command) == false) {
                if (currentScreen != null && modal == false) {
                    if (screenStack.size() > 0) {
                        ((Widget) screenStack.lastElement()).handleEvent(command, param);
                    } else {
                        currentScreen.handleEvent(command, param);
                    }
                    if ("cmd".equals(command) == false) {
                        try { CommandBar.getInstance().handleEvent(command, param); } catch (Throwable e) {}
                    }
                }
                return;
            }
            try {
                Command c = (Command) param;
                if (param == CommandBar.getMenuCommand() || c.getCommandType() == Command.EXIT) {
                    String path = Navigator.getBasePath();
                    if (path.startsWith("exit") == false) {
                        MainMenu.showInstance();
                    }
                    return;
                }
            } catch (Throwable e) {}
            if (screenStack.size() > 0) {
                ((Widget) screenStack.lastElement()).handleEvent(command, param);
            } else {
                currentScreen.handleEvent(command, param);
            }
        } catch (Throwable e) {
            AnimatedValue.logError("CW.pE", e);
        }
    }

    private static int pendingDelay = -1;
    /**
     * -1 means no delay has been requested; otherwise the minimum is kept until paint consumes it.
     * For example, requests of 1000 then 0 leave 0.
     */
    public static void requestRepaintDelay(int msec) {
        synchronized (instance) {
            if (pendingDelay == -1) pendingDelay = msec;
            if (pendingDelay > msec) pendingDelay = msec;
        }
    }

    private static Timer repaintTimer;

    /**
     * Absolute time of the repaint already scheduled, or -1 when none is.
     */
    static long nextRepaintTime = -1;
    static private int busyCount = 0;
    private void scheduleRepaint(int delay) {
        // The delay is raised to at least 45 ms while the task queue is busy, and to at least 15
        // ms otherwise; requestRepaint's 10 ms becomes 15.
        if (TaskQueue.isBusy() && delay < 45) delay = 45;

        if (delay < 15) delay = 15;
        if (delay < 0) delay = 0;

        long now = System.currentTimeMillis();
        synchronized(instance) {
            // A repaint already due sooner is kept, so a burst of requests makes one timer; a
            // request for an earlier time cancels and replaces the pending timer.
            if (nextRepaintTime != -1 && nextRepaintTime < now + delay) {
                return;
            }
            nextRepaintTime = now + delay;
            try { if (repaintTimer != null) {repaintTimer.cancel(); repaintTimer = null;}} catch (Throwable e) { AnimatedValue.logError("CW.sTS1", e); }

            try {
                if (delay == 0) {
                    if (busyCount == 0) {
                        busyCount++;
                        AppBase.runOnUi(instance);
                    }
                    return;
                }
            } catch (Throwable e) { AnimatedValue.logError("CW.sTS2", e);}

            try {
                repaintTimer = new Timer();
                repaintTimer.schedule(new RepaintTask(), delay);
            }
            catch (Throwable e) { AnimatedValue.logError("CW.sTS3", e); }
        }
    }

    private static Widget rootScreen;

    private static Widget currentScreen;

    private static Stack screenStack = null;

    static private AnimatedValue pointerVelocityX = new AnimatedValue(0,0,FixedPoint.one * 6 >> 6);
    static private AnimatedValue pointerVelocityY = new AnimatedValue(0,0,FixedPoint.one * 6 >> 6);

    /**
     * Replaces the base screen without touching the stack; stacked screens still receive events
     * first.
     */
    public static void setScreen(Widget to) {
        to.setSize(screenWidth, screenHeight);
        to.setSelected(true);
        currentScreen = to;
        refreshMenu();
        requestRepaint();
    }

    static public void refreshMenu() {
        try { 
            CommandBar bar = CommandBar.getInstance();
            bar.updateCommands();
        } catch (Throwable e) { AnimatedValue.logError("CW.d", e);}
    }

    private KeyInput keyInput;

    /**
     * Input is reset so keys held on the screen underneath don't reach the new top. Removing w
     * first moves a screen that is already stacked to the top instead of adding it twice.
     */
    public static void pushScreen(Widget w) {
        if (w == null) return;
        try { instance.keyInput.reset(); } catch (Throwable e) {}
        w.setSize(screenWidth, screenHeight);
        synchronized(screenStack) {
            try { screenStack.removeElement(w); } catch (Throwable e) {}
            screenStack.removeElement(w);
            screenStack.addElement(w);
            w.setSelected(true);
            screenStack.lastElement();
        }
        requestRepaint();
    }

    /**
     * No repaint is requested here; the change shows on the next frame.
     */
    public static void clearScreens() {
        synchronized(screenStack) {
            try { screenStack.setSize(0); } catch (Throwable e) {}
        }
    }

    /**
     * Removes c from wherever it is in the stack; a screen not in the stack is ignored.
     */
    public static void popScreen(Widget c) {
        if (c == null) return;
        synchronized(screenStack) {
            try { screenStack.removeElement(c); } catch (Throwable e) {}
            try { screenStack.lastElement(); } catch (Throwable e) {}
        }
        requestRepaint();
    }



    static protected TextCell textCallback = null;
    static protected TextBox textBox = null;
    protected static TextItem floatCallback = null;
    protected static TextBox floatTextBox = null;

    protected static MessageBox numberCallback = null;
    protected static TextBox numberTextBox = null;

    protected static DateCell dateCallback = null;
    private static Form dateForm = null;
    protected static DateField dateField = null;

    /**
     * Shared listener for every native editor; each show method clears the other callbacks so only
     * the open editor's callback is set.
     */
    private static CommandListener commandRouter = new FormListener();
    public static void showTextInput(String title, String initial, TextCell callback) {
        // Modal mode stops canvas event dispatch while the native box is shown. A null initial
        // text becomes empty, and input is capped at 200 characters.
        MainCanvas.beginModal();
        if (initial == null) initial = "";
        textCallback = callback;
        floatCallback = null;
        dateCallback = null;
        numberCallback = null;
        textBox = new TextBox(title, initial, 200, TextField.ANY);
        textBox.addCommand(CommandBar.getConfirmCommand());
        textBox.addCommand(CommandBar.getDismissCommand());
        textBox.setCommandListener(commandRouter);
        Display d = Display.getDisplay(AppBase.getInstance());
        d.setCurrent(textBox);
    }

    public static void showFloatInput(String title, float value, TextItem callback) {
        MainCanvas.beginModal();

        textCallback = null;
        floatCallback = callback;
        dateCallback = null;
        numberCallback = null;

        int flags = TextField.DECIMAL;

        floatTextBox = new TextBox(title, decimalText(value), 200, flags);
        floatTextBox.addCommand(CommandBar.getConfirmCommand());
        floatTextBox.addCommand(CommandBar.getDismissCommand());
        floatTextBox.setCommandListener(commandRouter);
        Display d = Display.getDisplay(AppBase.getInstance());
        d.setCurrent(floatTextBox);
    }

    /** The value as a DECIMAL box takes it: String.valueOf writes very small and large values with an exponent. */
    private static String decimalText(float value) {
        // Example: 1.5E-4 gives digits 15 and point 1 + -4 = -3. Zeros are prepended while point
        // rises to 1, giving 000015, and a point after the first digit gives 0.00015. 1.0E10 is
        // padded to eleven digits with no point.
        String text = String.valueOf(value);
        int e = text.indexOf('E');
        if (e < 0) {
            return text;
        }
        // sign is 1 for negative values, so the mantissa's first digit and fraction are read past
        // the minus.
        int sign = text.charAt(0) == '-' ? 1 : 0;
        StringBuffer digits = new StringBuffer(text.substring(sign, sign + 1)).append(text.substring(sign + 2, e));
        int point = 1 + Integer.parseInt(text.substring(e + 1));
        for (; point <= 0; point++) digits.insert(0, '0');
        while (digits.length() < point) digits.append('0');
        if (point < digits.length()) digits.insert(point, '.');
        return text.substring(0, sign) + digits;
    }

    public static void showDateInput(long value, DateCell callback) {
        MainCanvas.beginModal();

        textCallback = null;
        floatCallback = null;
        dateCallback = callback;
        numberCallback = null;

       dateForm = new Form("Date");
       // GMT, so the millisecond value is shown as its UTC calendar date.
       dateField = new DateField("Date", DateField.DATE, TimeZone.getTimeZone("GMT"));
       dateField.setDate(new Date(value));
       dateForm.append(dateField);
       dateForm.addCommand(CommandBar.getConfirmCommand());
       dateForm.addCommand(CommandBar.getDismissCommand());
       dateForm.setCommandListener(commandRouter);
       Display d = Display.getDisplay(AppBase.getInstance());
       d.setCurrent(dateForm);
    }

    public static void showNumberInput(String title, long value, MessageBox callback) {
        MainCanvas.beginModal();

        textCallback = null;
        floatCallback = null;
        dateCallback = null;
        numberCallback = callback;

        int flags = TextField.NUMERIC;

        numberTextBox = new TextBox(title, String.valueOf(value), 200, flags);
        numberTextBox.addCommand(CommandBar.getConfirmCommand());
        numberTextBox.addCommand(CommandBar.getDismissCommand());
        numberTextBox.setCommandListener(commandRouter);
        Display d = Display.getDisplay(AppBase.getInstance());
        d.setCurrent(numberTextBox);
    }

    /**
     * Asks for a repaint in 10 ms, which scheduleRepaint raises to 15; failures before
     * construction are ignored.
     */
    private static void requestRepaint() {
        try { instance.scheduleRepaint(10); } catch (Throwable e) {}
    }

    private static boolean modal = false;
    /**
     * Each of these repaints only when the mode actually changes.
     */
    public static void beginModal() { if (modal == false) { modal = true; requestRepaint(); } }
    public static void endModal() { if (modal == true) { modal = false; requestRepaint(); } }
    public static boolean containsScreen(DialogScreen screen) { return screenStack.contains(screen); }

}
