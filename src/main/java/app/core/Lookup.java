/*
 * Defines a contract that gives an integer score for a URL string and a boolean show answer.
 */
package app.core;

public interface Lookup {
    int score(String url);
    boolean show();
}
