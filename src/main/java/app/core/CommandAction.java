/*
 * Action that marks its CommandBar busy while dispatching its command to MainCanvas, swallowing
 * any failure from the dispatch.
 */
package app.core;

import javax.microedition.lcdui.Command;

import unnamed.Action;

final class CommandAction extends Action {
    private Command command;
    private final CommandBar owner;

    CommandAction(CommandBar bar, Command cmd) {
        owner = bar;
        command = cmd;
    }

    public final void run() {
        owner.busy = true;
        try {
            MainCanvas.dispatchCommand("cmd", command);
        } catch (Throwable e) {}
        // Always reached, even when dispatch throws, so busy never stays set.
        owner.busy = false;
    }
}
