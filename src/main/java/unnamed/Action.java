package unnamed;

/**
 * A piece of work run by TaskQueue.
 * An action marked done makes the app modal while it runs.
 */
public abstract class Action implements Runnable {
    private boolean done = false;

    public final boolean isDone() {
        return done;
    }

    public final void markDone(boolean value) {
        done = value;
    }
}
