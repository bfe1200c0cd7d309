package unnamed;

/**
 * A value that eases toward its target over time.
 * The speed is the FixedPoint fraction of the distance covered every step of 20 ms.
 * Also the console log of the app.
 */
public final class AnimatedValue {
    private static final int STEP_MILLIS = 20;

    // current value in FixedPoint
    private int value;
    private int target;
    private final int speed;
    private long lastStep;

    public AnimatedValue(int value, int target, int speed) {
        this.value = FixedPoint.toFixed(value);
        this.target = target;
        this.speed = speed;
        lastStep = System.currentTimeMillis();
    }

    /** Eases toward the target from where the value is now. */
    public final void animateTo(int target) {
        advance();
        this.target = target;
    }

    /** Jumps to the target. */
    public final void setTarget(int target) {
        this.target = target;
        value = FixedPoint.toFixed(target);
        lastStep = System.currentTimeMillis();
    }

    public final int getRounded() {
        advance();
        return FixedPoint.toInt(value + (value < 0 ? -(FixedPoint.one >> 1) : FixedPoint.one >> 1));
    }

    public final boolean isNearTarget() {
        return getRounded() == target;
    }

    private void advance() {
        long now = System.currentTimeMillis();
        long steps = (now - lastStep) / STEP_MILLIS;
        if (steps <= 0) {
            return;
        }
        lastStep += steps * STEP_MILLIS;
        int goal = FixedPoint.toFixed(target);
        for (; steps > 0 && value != goal; steps--) {
            value += FixedPoint.multiply(goal - value, speed);
            if (FixedPoint.abs(goal - value) < FixedPoint.one >> 1) {
                value = goal;
            }
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void logError(String where, Throwable e) {
        System.out.println(where + ": " + e);
    }
}
