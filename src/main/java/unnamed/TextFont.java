package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import app.core.MainCanvas;

/**
 * Cached bitmap font renderer; concrete implementation loaded from {@link BitmapFont}.
 *
 */
public abstract class TextFont {
	protected static long cacheableColor=0;
	
	private static TextFont mediumFont;
	private static TextFont mediumBoldFont;
	private static TextFont smallFont;
	private static TextFont bodyFont;
	int color;
	protected static ResourceArchive archive;
	private static Hashtable fontCache;
	/**
	 * Returns the mediumBoldFont property value.
	 * 
	 * @return the mediumBoldFont property value.
	 */
	public static TextFont getMediumBoldFont() {
		return mediumBoldFont;
	}
	
    /**
     * Returns the mediumFont property value.
     * 
     * @return the mediumFont property value.
     */
    public static TextFont getMediumFont() {
        return mediumFont;
    }

	/**
	 * Loads the fonts used by the application
	 * 
	 */
	public static void loadFonts() {
		mediumFont = createFont("M");
		mediumBoldFont = createFont("MB");
        smallFont = createFont("S");
        createFont("SB");
		if(bodyFont==null) {
		    if(MainCanvas.getScreenWidth()>=320) {
		        bodyFont = createFont("10"); 
		    } else {
	            bodyFont = createFont("9");
		    }
		}
	}
	/**
	 * Initializes the color key of the glyph images that are cached
	 * 
	 * @param color
	 * @param bgColor
	 */
	public static void initCacheableColor(int color, int bgColor) {
		if(MainCanvas.getAlphaLevels()>7) {
		cacheableColor=-16777216L;} else {cacheableColor=-72057594054705152L;} 
	}
	/**
	 * String array, determining the used font sizes
	 * 
	 * Must contain at least 3 entries
	 */
	private static String[] fontSizes={ 
			"14","16","18"};
	
	/**
	 * Sets the used font sizes; sizes missing in the font archive are replaced by 12 or 18.
	 * 
	 * @param sizes The font sizes, ignored unless it has at least 3 entries
	 */
	public static void setFontSizes(String[] sizes) {
		if (sizes != null && sizes.length >= 3) {
			fontSizes = sizes;
			ResourceArchive loader = BitmapFont.loader();
			for (int i = 0; i < sizes.length; i++) {
				if (!loader.contains(sizes[i])) {
					try {
						if (Integer.parseInt(sizes[i]) < 18) {
							sizes[i] = "12";
						} else {
							sizes[i] = "18";
						}
					} catch (Throwable e) {
					}
				}
			}
		}
	}

	/**
	 * Creates the font.
	 * 
	 * @param styleString The font style, must be digits followed by one or two chars to specify font style
	 * @return The created font, or null if no font could be created
	 */
	public static TextFont createFont(String styleString) {
		// compose the font name
		StringBuffer fontName = new StringBuffer();
		if (styleString.equals("A")) {
			fontName.append( styleString);
		} else {
			// remove non-digit characters
			for (int i = 0; i < styleString.length(); i++) {
				if (Character.isDigit( styleString.charAt( i))) {
					fontName.append( styleString.charAt( i));
				}
			}
			if(styleString.indexOf( "S" ) != -1) {
				fontName.append( fontSizes[0] );
			}
			if( styleString.indexOf( "M" )!=-1 )
			{
				fontName.append( fontSizes[1] );
			}
			if( styleString.indexOf( "L" )!=-1 )
			{
				fontName.append( fontSizes[2] );
			}		
			
		
			if( !BitmapFont.loader().contains(fontName.toString() ) )
			{
				fontName.setLength(0);
				fontName.append( "12" );
			}
			
			String style = styleCode( styleString );
			
			fontName.append( style );
			
			if( !BitmapFont.loader().contains(fontName.toString() ) )
			{
				fontName.setLength(fontName.length()-style.length()); 
			}
		}		
		String fontKey = fontName.toString();
		
		
		// try to get the font from cache
		if (fontCache == null) {
			// initialize cache
			fontCache = new Hashtable();
		}
		
		
		TextFont font;
		font = (TextFont)fontCache.get(fontKey);
		if (font != null) {
			return font;
		}
		
		try {
			font = new BitmapFont( fontKey );
			 
			fontCache.put(fontKey, font);
			return font;

		} catch (final Exception e) {
			AnimatedValue.logError("CF.gF", e);
			return null;
		}

	}
	
	public static String styleCode(String styleString ) {
		final StringBuffer style = new StringBuffer(3);
		if (styleString.indexOf('B') != -1) {
			style.append('B');
		}
		if (styleString.indexOf('I') != -1) {
			style.append('I');
		}

		return style.toString();
	}
	/**
	 * Set the text color and the background color of the font.
	 * 
	 * @param color The color of the text.
	 * @param backgroundColor The color behind the text.
	 */
	public abstract void setColors(final int color, final int backgroundColor);

	/**
	 * Sets the style of the font to the specified one.
	 * 
	 * @param style The style to set.
	 */
	public abstract void setStyle( boolean style);

	/**
	 * Draws the specified String, using the current font and color in the
	 * graphics context. The top left corner of the text bitmap is at the x, y
	 * coordinates in the graphics context's coordinate system.
	 * 
	 * @param g The graphics to draw the string in.
	 * @param s The string to draw.
	 * @param x The x position.
	 * @param y The y position.
	 */
	public abstract void drawString(Graphics g, String s, final int x, final int y);
	
	public abstract void drawStringWithWidths(Graphics g, String s, final int x, final int y, short[] widths);

	/**
	 * Returns the total advance width for showing the specified string in this
	 * Font.
	 * 
	 * @param str The string to use to calculate the width
	 * @return The width of the specified string and this font measured in
	 *         pixels
	 */
	public abstract int stringWidth(final String str);

	/**
	 * Returns the advance width of the specified character in this Font
	 * 
	 * @param ch The character
	 * @return The width of the specified character
	 */
	public abstract int charWidth(final int ch);

	/**
	 * Returns the height of this Font.
	 */
	public abstract int getHeight();

	/**
	 * Flushes the cache.
	 */
	public abstract void flushCache();
	/**
	 * Flushes the font cache.
	 */
	public static void releaseFonts() {
		try {
			Enumeration e  =fontCache.elements();
			while(e.hasMoreElements()) {
				TextFont curFont = (TextFont)e.nextElement();
				try{
					curFont.flushCache();
				} catch (final Exception ex) {
				}
			}
			archive.clearCache();
		} catch (final Exception e) {
		}
	}


}
