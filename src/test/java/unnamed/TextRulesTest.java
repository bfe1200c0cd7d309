package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void aFontSizeTheArchiveLacksFallsBackTo12() {
        String[] sizes = { "9", "12", "30" };
        // setFontSizes rewrites the array in place. Here "9" becomes "12" and "30" becomes "18",
        // as the checks below expect.
        TextFont.setFontSizes(sizes);
        assertEquals("12", sizes[0]);
        assertEquals("18", sizes[2]);
        // "M" and "12" must yield the very same font object.
        assertSame(TextFont.createFont("12"), TextFont.createFont("M"));
        assertEquals(14, TextFont.createFont("12").getHeight());
    }

    /** /broken/fonts holds font "13": its one bank says it has a glyph, then ends; no bank "13a" follows. */
    @Test(timeout = 5000)
    public void aFontWhoseGlyphsRunPastItsFileIsNotMade() {
        ResourceArchive fonts = BitmapFont.loader();
        TextFont.archive = new ResourceArchive("/broken/fonts");
        try {
            assertNull(TextFont.createFont("13"));
        } finally {
            // Restores the real archive so later tests load their fonts from it.
            TextFont.archive = fonts;
        }
    }

    @Test
    public void wrappedTextBreaksALongTextIntoLinesWithinAWidth() {
        TextFont font = TextFont.createFont("12");
        WrappedText text = new WrappedText(font, "one two three four\nfive");
        // This width fits "one two" but not "one two three", so the first break falls at the space
        // after "two".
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
