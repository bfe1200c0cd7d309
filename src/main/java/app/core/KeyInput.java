/*
 * Turns raw key codes and pointer events from MainCanvas into per-frame input state and events.
 * keyDown and keyUp map key codes to bit masks and collect them under the lock. Bits 1 to 12 hold
 * game actions, 20 to 29 digits, 30 and 31 '*' and '#', and the named constants cover the other
 * groups. Pointer callbacks record positions and fill a 128-slot sample ring. Once per frame,
 * flushInput copies the collected bits into the snapshots the getters return, works out press,
 * click and drag from timestamps, and sends them through MainCanvas.dispatchCommand. The
 * constructor first guesses the device key layout, then lets application properties override it.
 */
package app.core;

import unnamed.ResourceArchive;

public final class KeyInput {

    /**
     * Bit masks for key groups: fire shares bit 8 with the FIRE game action, and the others sit at
     * bits 15 to 19, away from game-action bits (1 to 12) and from the digit, '*' and '#' bits (20
     * to 31).
     */
    public static final int BUTTON_FIRE_KEY = 256;
    public static final int BUTTON_LEFT_SOFT_KEY = 32768;
    public static final int BUTTON_RIGHT_SOFT_KEY = 65536;
    private static final int BUTTON_CLEAR_KEY = 131072;
    private static final int BUTTON_BACK_KEY = 262144;
    private static final int BUTTON_OTHER = 524288;

    /**
     * Set by resetState. While it is true, flushInput wipes all key state every frame. It clears
     * when a keyDown arrives more than 50 ms after the reset, or on pointerDown.
     */
    private boolean held = false;
    /**
     * Time at which held last went from false to true; keyDown measures its 50 ms window from
     * here.
     */
    private long lastPressTime = -1;
    private int lastKey = 0;
    /**
     * keysDown and keysUp collect bits pressed and released since the last flushInput; keysHeld
     * holds the bits currently down.
     */
    private int keysDown = 0, keysUp = 0, keysHeld = 0;
    /**
     * Net count of keyDown minus keyUp calls; flushInput uses it to detect unbalanced events.
     */
    private int pressCount = 0;

    /**
     * Key codes matched in keyToCode. 999 fills slots with no assigned key, and detection or
     * properties replace the defaults.
     */
    private int leftSoftKey = -6, leftSoftKey2 = 999;
    private int rightSoftKey = -7, rightSoftKey2 = 999;
    private int fireKey = 999;
    private int clearKey = -8, backspaceKey = 999;
    private int backKey = -11, fireKey2 = 999;

    private boolean debugMode = false;
    /**
     * When set, keyDown clears keysHeld so only the newest key counts as held. flushInput sets it
     * on unbalanced counts, and the first keyDown after a reset clears it.
     */
    private boolean stuckKeys = false;

    /**
     * Copies taken by flushInput and returned by the getters, so they stay stable for the rest of
     * the frame.
     */
    private int keyCode = 0, heldSnapshot = 0, pressedSnapshot = 0, releasedSnapshot = 0;

    /**
     * 0 when no vendor class is found, otherwise 1 to 4 from detectKeyLayout; types 2 and 3 also
     * turn on the letter-to-digit remap in flushInput.
     */
    private int keyboardType = 0;
    private boolean rimDevice = false;

    private MainCanvas canvas;
    private static KeyInput instance = null;

    /**
     * Start times of the current and previous flushInput; a pointer event belongs to the frame
     * whose interval from previousTime up to currentTime contains its time.
     */
    private long currentTime, previousTime;
    /**
     * dragging runs from pointerDown to pointerUp; dragFired records that a dragged event was
     * sent, so the release sends dragged! once.
     */
    private boolean dragging, dragFired;
    private int lastDragX, lastDragY;

    /**
     * Raw press and release data written by the pointer callbacks; flushInput copies them into the
     * press and click fields so they can be used outside the lock.
     */
    private int pointerX = 0, pointerY = 0;
    private long pointerTime = 0;
    private int releaseX = 0, releaseY = 0;
    private long releaseTime = 0;
    private int moveX = 0, moveY = 0;
    private long moveTime = 0;
    private int pressX = 0, pressY = 0;
    private long pressTime = 0;
    private int clickX = 0, clickY = 0;
    private long clickTime = 0;

    // ring buffer of recent pointer samples
    private int historyStart = 0, historyEnd = 0;
    /**
     * Slots are indexed by counter & 127. historyEnd counts samples written, with the newest at
     * historyEnd & 127, and historyStart is the oldest one still kept.
     */
    private long[] sampleTimes = new long[128];
    private int[] sampleX = new int[128];
    private int[] sampleY = new int[128];
    /**
     * Pointer velocity in pixels per second, scaled by 1024, taken from the last two samples.
     */
    private int velocityX = 0, velocityY = 0;

    static public KeyInput getInstance() { return instance; }
    /**
     * Valid only after the constructor has set instance.
     */
    static public boolean isRimKeyboard() { return instance.keyboardType == 3; }

    public final boolean isRimDevice() { return this.rimDevice; }
    public KeyInput(MainCanvas canvas) {
        this.canvas = canvas;
        instance = this;

        detectKeyLayout();

        // Uses key code 8 as a clear key when the platform names it backspace; getKeyName may
        // throw for unknown codes, hence the empty catch.
        try {
            if (canvas.getKeyName(8).toUpperCase().indexOf("BACKSPACE") >= 0) {
                backspaceKey = 8;
            }
        } catch (Exception e) {}
        try {
            // (1 << action) & 0x1f66 keeps bits 1, 2, 5, 6 and 8 to 12, the MIDP game action
            // values. A back or clear code that is also a game action is disabled, so keyToCode
            // reports it as that game action instead.
            if ((1 << canvas.getGameAction(backKey) & 0x1f66) != 0) {
                backKey = 999;
            }
        } catch (Exception e) {}
        try {
            if ((1 << canvas.getGameAction(clearKey) & 0x1f66) != 0) {
                clearKey = 999;
            }
        } catch (Exception e) {}

        // Application properties win over detected codes; the detected value is passed as the
        // fallback.
        rightSoftKey = AppBase.getIntProperty("KeyCodeRightSK", rightSoftKey);
        rightSoftKey2 = AppBase.getIntProperty("KeyCodeRightSK2", rightSoftKey2);
        leftSoftKey = AppBase.getIntProperty("KeyCodeLeftSK", leftSoftKey);
        leftSoftKey2 = AppBase.getIntProperty("KeyCodeLeftSK2", leftSoftKey2);
        backKey = AppBase.getIntProperty("KeyCodeBack", backKey);
        clearKey = AppBase.getIntProperty("KeyCodeClear", clearKey);
        debugMode = (AppBase.getIntProperty("KeyCodeDebug", 0) == 1);
        stuckKeys = (AppBase.getIntProperty("KeyCodeBuggy", 0) == 1);

        System.out.println("KeyboardType:" + keyboardType);
    }

    /**
     * Checks for vendor-specific classes in a fixed order and takes the soft, clear and fire codes
     * of the first match. Otherwise it probes key names: the final scan tries every code from -127
     * to 126. The first names containing SOFT with 1 or 2 become the left and right soft keys, and
     * the first name exactly BACK becomes the back key. Codes whose name lookup throws are
     * skipped.
     */
    private void detectKeyLayout() {
        if (ResourceArchive.classExists("com.siemens.mp.game.Light")) {
            keyboardType = 1;
            leftSoftKey = -1; rightSoftKey = -4;
            clearKey = -12;
            return;
        }

        if (ResourceArchive.classExists("com.motorola.phonebook.PhoneBookRecord")) {
            keyboardType = 2;
            leftSoftKey = -21; rightSoftKey = -22;
            return;
        }

        if (ResourceArchive.classExists("com.nokia.mid.ui.FullCanvas")) {
            keyboardType = 2;
            return;
        }

        if (ResourceArchive.classExists("net.rim.device.api.system.Application")) {
            keyboardType = 3;
            this.rimDevice = true;
            leftSoftKey = 999; leftSoftKey2 = 999;
            rightSoftKey = 999; rightSoftKey2 = 999;
            clearKey = 8;
            return;
        }
        if (ResourceArchive.classExists("com.mot.iden.util.Base64")) {

            keyboardType = 4;
            try {
                try {
                    // An Exception from this probe is ignored. Any other Throwable skips the codes
                    // below and falls through to the name probes.
                    canvas.getKeyCode(0);
                }
                catch(Exception e) {}
                leftSoftKey = -20; rightSoftKey = -21;
                clearKey = 999;
                fireKey2 = -23;

                return;
            } catch (Throwable e) {
            }
        }



        // Not a return: this only changes the clear key, and detection goes on.
        if (ResourceArchive.classExists("mmpp.media.MediaPlayer")) {
            clearKey = -204;
        }

        // A key -6 named exactly SOFT keeps the default soft-key codes and skips the scan.
        if (isSoftKey(-6, "SOFT")) return;
        if (isSoftKey(21, "SOFT1")) {leftSoftKey = 21;rightSoftKey = 22;}
        boolean left = false, right = false, back = false;
        for (int i = -127; i < 127; i++) {
            try {
                String name = canvas.getKeyName(i).toUpperCase();

                if (left == false || right == false) {
                    if (name.indexOf("SOFT") >= 0) {
                        if (name.indexOf("1") >= 0) {leftSoftKey = i;left = true;}
                        if (name.indexOf("2") >= 0) {rightSoftKey = i;right = true;}
                    }
                }
                if (back == false && name.equals("BACK")) {
                    back = true; backKey = i;
                }


            }
            catch (Throwable e) {
            }
        }

        return;
    }

    /**
     * Zeroes all key bits, counters and snapshots, and cancels the drag and any pending click.
     * lastPressTime restarts only when held goes from false to true, so repeated resets keep the
     * first 50 ms window.
     */
    private synchronized void resetState() {
        releaseTime = 0;
        clickTime = 0;
        dragging = false;
        pressCount = 0;
        keysHeld = lastKey = keysDown = keysUp = 0;
        this.pressedSnapshot = this.heldSnapshot = this.releasedSnapshot = this.keyCode = 0;
        if (held == false) {
            lastPressTime = System.currentTimeMillis();
            held = true;
        }
    }

    /**
     * Called once per frame before drawing. The lock is held only while copying state; events are
     * dispatched outside it, except for the drag.
     */
    public final void flushInput() {
        boolean oldDragging = dragging;
        synchronized(this) {

            if (held == true) {
                resetState();
            }

            heldSnapshot = keysHeld;
            pressedSnapshot = keysDown;
            releasedSnapshot = this.keysUp;
            this.keyCode = lastKey;
            this.keysDown = 0;
            this.keysUp = 0;

            this.pressX = this.pointerX;
            this.pressY = this.pointerY;
            this.pressTime = this.pointerTime;

            this.clickX = this.releaseX;
            this.clickY = this.releaseY;
            this.clickTime = this.releaseTime;

            // Once the release is older than the previous frame, the sample history is emptied.
            if (dragging == false && clickTime < previousTime) historyStart = historyEnd;

            previousTime = currentTime;
            currentTime = System.currentTimeMillis();
        }


        // pressCount above 4, below 0, or zero while bits are still held means down and up events
        // are unbalanced; stuck mode then limits held keys to the newest one.
        if (pressCount > 4) {
            stuckKeys = true;
        }
        if (pressCount == 0 && keysHeld != 0) {
            stuckKeys = true;
        }
        if (pressCount < 0) {
            stuckKeys = true;
        }

        if (debugMode && pressedSnapshot != 0) {
            String msg = "KeyCode: " + keyCode + " 0x" + Integer.toHexString(pressedSnapshot);
            try {
                String name = canvas.getKeyName(this.keyCode);
                msg += "\nKeyName: '" + name + "'";
            }
            catch (Exception e) {
            }
            System.out.println(msg);
        }

        try {
            if (pressedSnapshot != 0) {
                String name;
                String alpha = null;
                // On keyboard types 2 and 3, a single-letter key name found in the letter table
                // becomes the digit, '*' or '#' at the same index. For example, on type 3 a key
                // named E is at index 2, so keyCode becomes '2' and pressedSnapshot becomes bit
                // 22. heldSnapshot keeps the original bits.
                if ((name = canvas.getKeyName(this.keyCode)) != null && name.length() == 1) {
                    char key = name.toUpperCase().charAt(0);
                    if (keyboardType == 2) alpha = "MRTYFGHVBNUJ";
                    if (keyboardType == 3) alpha = "0WERSDFZXCAQ";
                    if (alpha != null) {
                        System.out.println("key: " + key);
                        String numbers = "0123456789*#";
                        for (int i = 0; i < 12; i++) {
                            if (alpha.charAt(i) != key) continue;
                            this.keyCode = numbers.charAt(i);
                            this.pressedSnapshot = keyToCode(this.keyCode);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        // The press event fires on the first flush after the press.
        if (pressTime < currentTime && pressTime >= previousTime) {
            MainCanvas.dispatchCommand("pressed", new int[] {this.pressX, this.pressY});
        }
        // A release in the last frame interval ends the gesture: a drag that sent events is closed
        // with dragged!, and a release inside the click radius also sends click.
        if (!dragging && clickTime < currentTime && clickTime >= previousTime) {
            MainCanvas.requestRepaintDelay(0);
            if (dragFired) {
                dragFired = false;
                MainCanvas.dispatchCommand("dragged!", new int[] {this.clickX, this.clickY});
            }
            int dx = this.pressX - this.clickX;
            int dy = this.pressY - this.clickY;
            // The squared distance must be below shortSide² / 512 (* binds before >>). With
            // shortSide 240 the limit is 57600 >> 9 = 112, about a 10 pixel radius.
            if (dx * dx + dy * dy < MainCanvas.getShortSide() * MainCanvas.getShortSide() >> 9) {
                int x = this.clickX, y = this.clickY;

                MainCanvas.dispatchCommand("click", new int[] {x, y});
            }
        }

        if (pressedSnapshot != 0 || heldSnapshot != 0 || dragging || dragFired || oldDragging)
            MainCanvas.requestRepaintDelay(0);

        if (dragging) {
            try {
                synchronized(this) {
                    // Checked again under the lock, since pointerUp may have ended the drag after
                    // the unlocked test.
                    if (dragging) {
                        // With two or more samples the position is extrapolated. It starts at the
                        // second-newest sample and moves by velocity × time since the newest
                        // sample, while that time is shorter than the gap between the two samples;
                        // after that the newest sample is used. Example: velocity 512000 and 10 ms
                        // give 5120 >> 10 = 5 pixels.
                        if (historyStart +1 < historyEnd) {
                            int offset = historyEnd - 1 & 127, offset2 = historyEnd & 127;
                            int elapsed = (int) (sampleTimes[offset2] - sampleTimes[offset]);
                            int x = sampleX[offset], y = sampleY[offset];
                            if (currentTime > sampleTimes[offset2]) {
                                long elapsed2 = currentTime - sampleTimes[offset2];
                                if (elapsed2 < elapsed) {
                                    int distance = (int) (velocityX * elapsed2 / 1000);
                                    x += distance >> 10;
                                    distance = (int) (velocityY * elapsed2 / 1000);
                                    y += distance >> 10;
                                } else {
                                    x = sampleX[offset2];
                                    y = sampleY[offset2];
                                }
                            }
                            dragFired = true;
                            MainCanvas.dispatchCommand("dragged", new int[] {x, y, x - lastDragX, y - lastDragY});
                            lastDragX = x;
                            lastDragY = y;
                        }
                        else if (historyStart < historyEnd) {
                            int x = this.pointerX, y = this.pointerY;
                            lastDragX = x;
                            lastDragY = y;
                            MainCanvas.dispatchCommand("dragged", new int[] {x, y, 0, 0});
                        }
                    }
                }
            } catch (Throwable e) {}
        }
        // Screens then read the snapshots through the getters.
        if ((pressedSnapshot | heldSnapshot | releasedSnapshot) != 0) {
            MainCanvas.dispatchCommand("key", null);
        }
    }

    /**
     * Game-action bits are computed first, but they are replaced whenever the key matches a digit,
     * '*', '#' or a known soft, fire, clear or back code. So a '5' that is also a game action
     * yields digit bit 25, and '#' gives bit 31, the sign bit. An unmatched key with no game
     * action is classified by name. A name with SOFT after its first character and a 1 or 2 also
     * becomes the new left or right soft-key code.
     */
    private int keyToCode(int key) {
        int code = 0;
        try { code = (1 << canvas.getGameAction(key) & 0x1f66); } catch (Throwable e) {}

        if (key >= '0' && key <= '9') {code = 1 << key - '0' + 20;}
        else if (key == '*') {code = 1 << 30;}
        else if (key == '#') {code = 1 << 31;}
        else if (key == leftSoftKey) {code = BUTTON_LEFT_SOFT_KEY;}
        else if (key == leftSoftKey2) {code = BUTTON_LEFT_SOFT_KEY;}
        else if (key == rightSoftKey) {code = BUTTON_RIGHT_SOFT_KEY;}
        else if (key == rightSoftKey2) {code = BUTTON_RIGHT_SOFT_KEY;}
        else if (key == fireKey) {code = BUTTON_FIRE_KEY;}
        else if (key == clearKey) {code = BUTTON_CLEAR_KEY;}
        else if (key == backspaceKey) {code = BUTTON_CLEAR_KEY;}
        else if (key == backKey) {code = BUTTON_BACK_KEY;}
        else if (key == fireKey2) {code = BUTTON_FIRE_KEY;}
        else if (code == 0) {
            String name;
            try {
                name = canvas.getKeyName(key).toUpperCase();
                if (name.indexOf("SOFT") > 0) {
                    if (name.indexOf("1") >= 0) {this.leftSoftKey = key; code = BUTTON_LEFT_SOFT_KEY;}
                    else if (name.indexOf("2") >= 0) {this.rightSoftKey = key; code = BUTTON_RIGHT_SOFT_KEY;}
                    else {code = BUTTON_OTHER;}
                }
                else {
                    code = BUTTON_OTHER;
                }
            }
            catch (Exception e) {
                code = BUTTON_OTHER;
            }
        }
        return code;
    }

    final synchronized void keyDown(int key) {

        int code = keyToCode(key);

        // The first press more than 50 ms after a reset ends the suppression and leaves stuck
        // mode; earlier presses are recorded but wiped by the next flushInput.
        if (held == true && System.currentTimeMillis() - lastPressTime > 50) {
            lastPressTime = 0;
            stuckKeys = false; held = false;
        }
        if (stuckKeys) keysHeld = 0;
        this.lastKey = key;
        keysDown |= code;
        keysHeld |= code;
        pressCount++;
    }

    final synchronized void keyUp(int key) {
        int code = keyToCode(key);

        keysHeld &= ~code;
        // The release bit also goes into keysUp, so a press and release within one frame still
        // show as both pressed and released.
        keysUp |= code;
        pressCount--;
    }

    /**
     * Starting a gesture clears held, the history and the velocity, then records the first sample
     * through pointerMove, which now sees dragging set.
     */
    public final synchronized void pointerDown(int x, int y, long t) {
        held = false;
        pointerX = x; pointerY = y;
        pointerTime = t; dragging = true;
        velocityX = velocityY = 0;
        historyEnd = historyStart = 0;
        lastDragX = x; lastDragY = y;
        MainCanvas.setPointerVelocity(0, 0);
        pointerMove(x, y, t);
    }

    public final synchronized void pointerMove(int x, int y, long t) {
        // A move with no prior press starts a gesture.
        if (dragging == false) {
            pointerDown(x, y, t);
            return;
        }
        // A sample at the same position within 50 ms of the last stored one is dropped.
        if (x == moveX && y == moveY && t <= moveTime + 50) return;
        // When the span reaches 126, the oldest sample is dropped, keeping the span within the 128
        // slots.
        if (historyEnd == historyStart + 128 -2 ) historyStart ++;
        int offset = historyEnd & 127;
        historyEnd++; int offset2 = historyEnd & 127;
        sampleTimes[offset2] = t; sampleX[offset2] = x; sampleY[offset2] = y;
        moveX = x; moveY = y; moveTime = t;
        // Velocity from the previous sample to the new one, in pixels per second × 1024: 10 px in
        // 20 ms gives (10 << 10) × 1000 / 20 = 512000. Equal timestamps leave the old velocity.
        int elapsed = (int) (sampleTimes[offset2] - sampleTimes[offset]);
        int dx = sampleX[offset2] - sampleX[offset], dy = sampleY[offset2] - sampleY[offset];
        if (elapsed > 0) {
            velocityX = (dx << 10) * 1000 / elapsed;
            velocityY = (dy << 10) * 1000 / elapsed;

            MainCanvas.setPointerVelocity(velocityX, velocityY);
        }
    }

    public final void reset() { resetState(); }

    /**
     * Only records the release; flushInput decides on click and drag end.
     */
    public final synchronized void pointerUp(int x, int y, long t) {
        releaseX = x; releaseY = y;
        releaseTime = t;
        dragging = false;
    }

    public final int getHeldKeys() { return heldSnapshot; }
    public final int getPressedKeys() { return pressedSnapshot; }
    public final int getReleasedKeys() { return releasedSnapshot; }

    /**
     * True only when the uppercased key name equals name exactly; a lookup that throws counts as
     * false.
     */
    private boolean isSoftKey(int key, String name) {
        try {
            if (!name.equals(canvas.getKeyName(key).toUpperCase())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
