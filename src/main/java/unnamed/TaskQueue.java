package unnamed;

import java.util.Vector;

import app.core.MainCanvas;

/** Serial task worker for lazy actions
 *  Starts a thread, when external class wants to add Action and stops it after queu is empty
 *
 */
public final class TaskQueue implements Runnable {

    private static TaskQueue instance = null;
    private static Vector pend = new Vector();
    private static Vector complete = new Vector();
    private static volatile Thread worker;
    private static Action current = null;

    public TaskQueue() {
        instance = this;
    }
    
    /** The workloop
     * Iterate forever and perform all action-items until pend is empty
     */
    public final void run() {
        Thread my = Thread.currentThread();
        try {
            for (;;) {
                if(worker !=my) break;
                
                try {
                    // Get next item
                    synchronized (pend) {
                        current = null;
                        if (0 <pend.size() ) {
                            current = (Action) pend.elementAt(0);
                            pend.removeElementAt(0);
                        }
                    }

                    if (current != null) {
                        // Process it
                        if (current.isModal()) MainCanvas.beginModal();
                        try {
                            current.run();
                        } catch (Throwable e) {
                            AnimatedValue.logError( "WM.r1", e );
                        }

                        // Save as completed
                        synchronized (complete) {
                            complete.addElement(current);
                            current = null;
                        }
                    } else {
                        // Nothing left
                        synchronized (pend) {
                            worker = null;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    AnimatedValue.logError( "WM.r2", e );
                }
            }
        } catch (Throwable e) {
            AnimatedValue.logError( "WM.r3", e );
        }
        worker = null;

    }

    /** Add item
     */
    public static void enqueue(Action action) {
        if (action == null) return;
        synchronized (pend) {
            pend.addElement(action);
        }
        startThread();
    }

    /** Add item with its modal flag set
     */
    public static void enqueueNotify(Action action) {
        if (action == null) return;
        action.setModal(true);
        synchronized (pend) {
            pend.addElement(action);
        }
        startThread();
    }

    /** Add item with its modal flag set; widget and time are not used
     */
    public static void enqueueTimed(Action action, Widget w,
            int destructionTime) {
        if (action == null) return;
        action.setModal(true);
        synchronized (pend) {
            pend.addElement(action);
        }
        startThread();
    }
    
    /** AfterRun the queue
     * Remove completed actions and end the modal state for those with the modal flag
     */
    public static void drainCompleted() {
        startThread();
        synchronized (complete) {
            for (int i = 0; i < complete.size(); i++) {
                Action ac = null;
                try {
                    ac = (Action) complete.elementAt(i);
                } catch (Throwable e) {
                    AnimatedValue.logError( "WM.nAC0", e );
                }


                if (ac != null) if (ac.isModal()) {
                    MainCanvas.endModal();
                }
            }
            complete.removeAllElements();
        }
    }


    /**
     * Start the worker thread if items are pending and none is running
     */
    private static void startThread() {
        if (worker == null) if (pend.size() > 0) {
            synchronized (pend) {
                if (worker == null) if (pend.size() > 0) {
                    if (instance == null) new  TaskQueue();
                    worker = new Thread(instance);
                    worker.start();
                }
            }
        }
    }
    
    /** Clear all Actions */
    public static void clearAll() {
        synchronized (pend) {
            synchronized (complete) {
                try {
                    for (int i = 0; i < pend.size(); i++) {
                        try {
                            pend.elementAt(i);
                        } catch (Throwable e) {
                            AnimatedValue.logError( "WM.cA0", e );
                        }
                    }
                    pend.removeAllElements();
                } catch (Throwable e) {
                    AnimatedValue.logError( "WM.cA1", e );
                }

                try {
                    for (int i = 0; i < complete.size(); i++) {
                        try {
                            complete.elementAt(i);
                        } catch (Throwable e) {
                            AnimatedValue.logError( "WM.cA2", e );
                        }
                    }
                    complete.removeAllElements();
                } catch (Throwable e) {
                    AnimatedValue.logError( "WM.cA3", e );
                }

                try {
                    if (current != null) {
                        current = null;
                    }
                } catch (Throwable e) {
                    AnimatedValue.logError( "WM.cA4", e );
                }
            }
        }
    }

    /** Check whether an action is being processed */
    public static boolean isBusy() {
        if (current != null) return true;
        return false;
    }
}
