package unnamed;

/**
 * A piece of work run by TaskQueue.
 * A modal action makes the app modal while it runs.
 */
public abstract class Action implements Runnable {
    /**
     * False by default, so an action is not modal until setModal(true) is called.
     */
    private boolean modal = false;

    public final boolean isModal() {
        return modal;
    }

    public final void setModal(boolean value) {
        modal = value;
    }
}
