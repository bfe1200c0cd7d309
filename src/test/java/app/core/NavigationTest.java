package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.MainMenu;
import unnamed.Widget;

/**
 * Menu, exit page and navigation, in the order a user goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest extends Host {

    /**
     * Methods run in name order, and each step starts from the page and dialogs the previous one
     * left.
     */
    @Test
    public void step1_aUrlNoHandlerTakesLeavesThePageAsItIs() {
        Widget splash = page();
        Navigator.navigate("nowhere:");
        assertSame(splash, page());
        assertEquals("bpsplash:", Navigator.getBasePath());
    }

    @Test
    public void step2_theSoftKeyOfAPageOpensTheMenu() {
        press(RIGHT_SOFT_KEY);
        waitFor("the menu", () -> dialogs().size() == 1);
        assertTrue(dialogs().lastElement() instanceof MainMenu);
    }

    @Test
    public void step3_exitReachesTheExitPageWithNoDialogLeft() {
        Widget splash = page();
        // FIRE on the menu just opened chooses its first item, which the test expects to lead to
        // the exit page.
        press(FIRE);
        waitFor("the exit page", () -> "exitmessage:".equals(Navigator.getBasePath()));
        assertNotSame(splash, page());
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void step4_theSoftKeyOpensNothingOnTheExitPage() {
        press(RIGHT_SOFT_KEY);
        sleep(300);
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void step5_backReturnsToThePageBefore() {
        Navigator.navigate("back:");
        assertEquals("bpsplash:", Navigator.getBasePath());
        // Returns to the exit page so step6 starts there.
        Navigator.navigate("exitmessage:");
    }

    @Test
    public void step6_okOnTheExitPageShutsTheAppDown() {
        AppBase app = AppBase.getInstance();
        // FIRE presses Ok, whose ExitAction shuts the app down.
        press(FIRE);
        waitFor("the shutdown", () -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
