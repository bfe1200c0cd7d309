package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.Localizer;

public class StartTest extends Host {

    @Test
    public void opensOnTheSplashPageWithTheCommandBar() {
        assertTrue(page() instanceof DialogScreen);
        assertTrue(dialogs().isEmpty());
        CommandBar bar = CommandBar.getInstance();
        // rightLabel is private and is read by reflection.
        assertEquals("Menu", read(CommandBar.class, bar, "rightLabel"));
        // painted over the page, at the bottom
        assertEquals(MainCanvas.getScreenHeight() - bar.getHeight(), bar.getTop());
    }

    @Test
    public void stringsComeFromEnLangAndAMissingLanguageFallsBackToEn() {
        // "xx" names a language with no file, so the strings must come from the en fallback.
        Localizer.load("xx");
        assertEquals("Menu", Localizer.getString(6));
        assertEquals("Cancel", Localizer.getString(8));
        assertEquals("Dec", Localizer.getString(23));
    }
}
