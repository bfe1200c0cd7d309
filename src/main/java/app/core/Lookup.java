package app.core;

public interface Lookup {
    int indexOf(String text);
    boolean isReady();
}
