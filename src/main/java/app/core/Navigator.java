/*
 * Resolves navigation strings to registered Lookup handlers and keeps a history stack of shown
 * urls. back: and exit: prefixes are handled first. Then the handler with the highest score above
 * zero is shown, with MainCanvas in modal mode so no input is dispatched during show.
 */
package app.core;

import java.util.Stack;
import java.util.Vector;


public final class Navigator {

    static private Stack history = new Stack();

    static private Vector handlers = new Vector(20);
    static public void addHandler(Lookup handler) {
        handlers.addElement(handler);
    }

    static public void clearAll() {
        history.setSize(0);
        handlers.setSize(0);
    }

    private static String basePath = "/";
    public static String getBasePath() { return basePath; }

    static public void navigate(String url) {
        dispatchNavigation(url, false, false);
    }

    /**
     * Replaces the newest history entry with url instead of pushing on top of it.
     */
    static public void navigateReplace(String url, boolean removeLast) {
        dispatchNavigation(url, true, false);
    }

    private static void dispatchNavigation(String url, boolean removeLast, boolean isThread) {

        if (url == null) return;
        // Each back: pops the current entry and goes to the one below it, or to / when none
        // remain; that entry is then replaced rather than duplicated. The history stays popped
        // even if no handler accepts the url.
        while (url.startsWith("back:")) {
            if (history.size() > 0) history.pop();
            String pop = "/";
            if (history.size() > 0) pop = (String) history.lastElement();
            url = pop;
            removeLast = true;
        }
        if (url.startsWith("exit:")) {
            AppBase.shutdown();
            return;
        }
        Lookup handler = null;
        int bestScore = 0;
        // The highest score wins, ties keep the earlier handler, and a score of 100 stops the
        // search. If no score is above 0, nothing is shown.
        for (int i = 0; i < handlers.size(); i++) {
            Lookup candidate = (Lookup) handlers.elementAt(i);
            int score = candidate.score(url);
            if (score > bestScore) {
                handler = candidate;
                bestScore = score;
                if (score == 100) break;
            }
        }
        if (handler != null) {
            MainCanvas.beginModal();
            handler.show();
            if (removeLast && history.size() > 0)
            {history.pop(); }
            history.push(url);
            // basePath is the last shown url; dispatchCommand checks it for an exit prefix.
            basePath = url;
            MainCanvas.endModal();
        }

    }

}
