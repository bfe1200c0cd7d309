package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text broken into lines that fit a width.
 * Anchor bits of paint: HCENTER centres the lines, VCENTER centres the text vertically, RIGHT aligns the lines right.
 */
public final class WrappedText {
    private final TextFont font;
    private final String text;
    private String[] lines = new String[0];
    /**
     * With -1 here, the first paint with any non-negative width wraps.
     */
    private int wrapWidth = -1;

    public WrappedText(TextFont font, String text) {
        this.font = font;
        // A null text becomes empty, which wraps to no lines.
        this.text = text == null ? "" : text;
    }

    public final TextFont getFont() {
        return font;
    }

    public final String getText() {
        return text;
    }

    /**
     * Breaks the text at spaces and line feeds; a word wider than the width is broken where it overflows.
     */
    public final void wrap(int width) {
        wrapWidth = width;
        Vector found = new Vector();
        int length = text.length();
        int start = 0;
        while (start < length) {
            int end = start;
            int lastSpace = -1;
            int lineWidth = 0;
            while (end < length && text.charAt(end) != '\n') {
                char ch = text.charAt(end);
                if (ch == ' ') {
                    lastSpace = end;
                }
                lineWidth += font.charWidth(ch);
                // The check end > start keeps at least one character per line. Without it, a glyph
                // wider than the width would never advance start.
                if (lineWidth > width && end > start) {
                    break;
                }
                end++;
            }
            // The break moves back to the last space only if that space lies after start.
            // Otherwise the word breaks at the character that overflowed, and that character
            // starts the next line.
            if (end < length && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            found.addElement(text.substring(start, end));
            start = end;
            // Only one space or line feed is dropped at a break. For example, "a\n\nb" gives "a",
            // "", "b".
            if (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
        }
        // For example, "one two three four\nfive" wrapped at the width of "one two th" gives "one
        // two", "three four", "five".
        lines = new String[found.size()];
        found.copyInto(lines);
    }

    /** Height of all the wrapped lines. */
    public final int getLineHeight() {
        // Despite the name, this is the total height of all lines.
        return lines.length * font.getHeight();
    }

    public final void paint(Graphics g, int x, int y, int w, int h, int anchor) {
        // The text is wrapped again only when the width changes.
        if (w != wrapWidth) {
            wrap(w);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Text taller than h gives a negative offset and starts above y.
            y += (h - getLineHeight()) / 2;
        }
        for (int i = 0; i < lines.length; i++) {
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX += (w - font.stringWidth(lines[i])) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lineX += w - font.stringWidth(lines[i]);
            }
            font.drawString(g, lines[i], lineX, y);
            y += font.getHeight();
        }
    }
}
