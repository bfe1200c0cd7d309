package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void aFontSizeTheArchiveLacksFallsBackTo12() {
        String[] sizes = { "9", "12", "30" };
        TextFont.setFontSizes(sizes);
        assertEquals("12", sizes[0]);
        assertEquals("18", sizes[2]);
        assertSame(TextFont.createFont("12"), TextFont.createFont("M"));
        assertEquals(14, TextFont.createFont("12").getHeight());
    }

    @Test
    public void wrappedTextBreaksALongTextIntoLinesWithinAWidth() {
        TextFont font = TextFont.createFont("12");
        WrappedText text = new WrappedText(font, "one two three four\nfive");
        int width = font.stringWidth("one two th");
        text.wrap(width);
        // "one two", "three four", "five"
        assertEquals(3 * font.getHeight(), text.getLineHeight());
        assertTrue(font.stringWidth("three four") <= width);

        // a word wider than the width is broken where it overflows
        WrappedText word = new WrappedText(font, "abcdefghij");
        word.wrap(font.stringWidth("abcde"));
        assertEquals(2 * font.getHeight(), word.getLineHeight());
    }
}
