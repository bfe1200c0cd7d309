/*
 * Defines a final DialogScreen subclass that adds no members, so all its behaviour comes from
 * DialogScreen.
 */
package app.core;

import unnamed.DialogScreen;

public final class ModalScreen extends DialogScreen {
}
