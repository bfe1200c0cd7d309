package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DateCell;
import unnamed.DialogScreen;
import unnamed.MessageBox;
import unnamed.TextCell;
import unnamed.TextItem;
import unnamed.Widget;

public class FieldsTest extends Host {
    static TextCell text;
    static MessageBox number;
    static TextItem decimal;
    static DateCell date;

    /**
     * JUnit runs Host's startApp before this, so the app is already up.
     */
    @BeforeClass
    public static void showTheFields() {
        text = new TextCell("Name");
        number = new MessageBox("Count");
        decimal = new TextItem("Price");
        date = new DateCell("Day");
        DialogScreen form = new DialogScreen();
        form.setContent(text);
        form.setContent(number);
        form.setContent(decimal);
        form.setContent(date);
        form.show();
        // The wait also requires the date field to be laid out below the text field.
        waitFor("the fields", () -> date.getTop() > text.getTop());
    }

    /** Taps the right half of a field, where it opens its input. */
    static Displayable open(Widget field) {
        // Three quarters of the screen width lands in the right half, where the fields open on a
        // click.
        tap(MainCanvas.getScreenWidth() * 3 / 4, field.getTop() + field.getHeight() / 2);
        return shown();
    }

    static Displayable shown() {
        // Any displayable other than MainCanvas counts as the open input.
        waitFor("an input", () -> !(current() instanceof MainCanvas));
        return current();
    }

    static Displayable current() {
        return Display.getDisplay(AppBase.getInstance()).getCurrent();
    }

    /** Confirms (string 3) or cancels (string 4) the input shown. */
    static void answer(boolean confirm) {
        // Answers by calling FormListener directly with the input shown, not by pressing keys.
        new FormListener().commandAction(confirm ? CommandBar.getConfirmCommand() : CommandBar.getDismissCommand(), current());
        waitFor("the fields again", () -> current() instanceof MainCanvas);
    }

    /**
     * Opens a field's input and checks that it is titled with the caption and holds the value,
     * that confirm sets the value and cancel leaves it.
     */
    static void confirmAndCancel(Runnable open, Supplier<TextBox> box, String caption, String value, String confirmed) {
        open.run();
        Displayable input = shown();
        assertEquals(box.get(), input);
        assertEquals(caption, box.get().getTitle());
        assertEquals(value, box.get().getString());
        box.get().setString(confirmed);
        answer(true);
        open.run();
        assertEquals(confirmed, ((TextBox) shown()).getString());
        // "7" is typed and then cancelled, so the next check proves cancel kept the confirmed
        // value.
        box.get().setString("7");
        answer(false);
        open.run();
        assertEquals(confirmed, ((TextBox) shown()).getString());
    }

    @Test
    public void theTextFieldOpensOnFireAndKeepsWhatIsConfirmed() {
        confirmAndCancel(() -> press(FIRE), () -> MainCanvas.textBox, "Name", "", "Ann");
        // The fields are static and shared across tests, so each test closes its last input to
        // return to MainCanvas.
        answer(false);
    }

    @Test
    public void theNumberFieldKeepsTheConfirmedNumberAnd0ForWhatIsNoNumber() {
        confirmAndCancel(() -> open(number), () -> MainCanvas.numberTextBox, "Count", "0", "42");
        // "-" is not a number, so confirming it stores 0.
        MainCanvas.numberTextBox.setString("-");
        answer(true);
        open(number);
        assertEquals("0", MainCanvas.numberTextBox.getString());
        answer(false);
    }

    @Test
    public void theDecimalFieldKeepsTheConfirmedNumberAnd0ForWhatIsNoNumber() {
        confirmAndCancel(() -> open(decimal), () -> MainCanvas.floatTextBox, "Price", "0.0", "2.5");
        MainCanvas.floatTextBox.setString("-");
        answer(true);
        open(decimal);
        assertEquals("0.0", MainCanvas.floatTextBox.getString());
        // numbers that Java writes with an exponent: MIDP's DECIMAL box takes digits and a point only
        for (String typed : new String[] { "0.00001", "-12345678" }) {
            MainCanvas.floatTextBox.setString(typed);
            answer(true);
            open(decimal);
            String shown = MainCanvas.floatTextBox.getString();
            assertTrue(shown, shown.matches("-?[0-9]*\\.?[0-9]*"));
            // A delta of 0 requires the shown text to parse to exactly the typed float.
            assertEquals(Float.parseFloat(typed), Float.parseFloat(shown), 0);
        }
        answer(false);
    }

    @Test
    public void theDateFieldShowsTheConfirmedDateAsDayMonthYear() {
        open(date);
        long leapDay = 1709208000000L; // 29 Feb 2024 12:00 GMT
        MainCanvas.dateField.setDate(new Date(leapDay));
        answer(true);
        // dateText is private and is read by reflection.
        assertEquals("29-02-2024", read(DateCell.class, date, "dateText"));
        open(date);
        assertEquals(leapDay, MainCanvas.dateField.getDate().getTime());
        // The date is changed and then cancelled; the text must still show the confirmed day.
        MainCanvas.dateField.setDate(new Date(0));
        answer(false);
        assertEquals("29-02-2024", read(DateCell.class, date, "dateText"));
    }
}
