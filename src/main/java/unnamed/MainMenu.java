package unnamed;

/**
 * The menu of the right soft key, shown over the page.
 */
public final class MainMenu extends DialogScreen {
    private static MainMenu instance = null;

    private MainMenu() {
        addButton(new ToggleButton("Exit", new ExitTask(this)));
    }

    public static void showInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        instance.show();
    }
}
