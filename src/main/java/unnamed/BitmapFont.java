/*
 * Loads a sprite font from one or more glyph banks in the shared font archive, then measures and
 * draws strings one glyph at a time. The constructor fills glyphs, which indexOf binary-searches
 * by character id, and asciiIndex, a direct table for codes 0x21 to 0x7f; glyphFor, charWidth,
 * stringWidth and both draw methods all go through indexOf. setColors builds the colors palette
 * and the inherited color, keyed by cachedColor so a repeat call with the same colors returns
 * early, and flushCache drops glyph images and that key. Bank header metrics set the line height,
 * the underline position and the vertical draw offset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import app.core.MainCanvas;

/*
* Шрифт на спрайтах.
*/
public final class BitmapFont extends TextFont {
	/**
	 * Shared by all fonts; in this code markLowMemory only sets it to true and isLowMemory reads
	 * it.
	 */
	private static boolean lowMemory = false;
	/**
	 * Start position for the binary search in indexOf when a code is above 0x7f; set while ASCII
	 * glyphs are loaded.
	 */
	private int									asciiEnd;
	// подчеркивание текста
	private boolean								underlined;
	/**
	 * All glyphs of all banks, sized by the first bank's total; the binary search in indexOf needs
	 * ids in ascending order.
	 */
	private TileImage[]							glyphs;
	/**
	 * Slot ch - 0x21 holds the glyph position for codes 0x21 to 0x7f; a slot never filled stays 0
	 * and so resolves to glyph 0.
	 */
	private short[]								asciiIndex;
	// вертикальное смещение глифов при рисовании
	private int centerOffset = 0;
	/**
	 * Sixteen-entry palette rebuilt by setColors; entry 0 is set to 0, fully transparent, on every
	 * call.
	 */
	int		colors[];
	
	static int[] scratch = new int[ 12 * 12 ];

	// последний примененный цвет (ключ кэша цветов)
	long cachedColor;

	/**
	 * Расстояние от верха шрифта до Базовой линии.
	 */
	private int ascent;
	/**
	 * Расстояние между строками в пикселях.
	 */
	private int leading;
	/**
	 * Read from the header and raised to at least 1 pixel.
	 */
	private int underlineThickness;
	
	/**
	 * Высота шрифта.
	 */
	private int lineHeight;
	/**
	 * Ширина непонятного символа.
	 */
	private int defaultAdvance;
	
	/**
	 * Creates the archive over /data/fonts on the first call and reuses it afterwards, so all
	 * fonts share one group cache.
	 */
	protected static ResourceArchive loader()
	{
		if ( archive == null ) {
			archive = new ResourceArchive( "/data/fonts" );
		}
		return archive;
	} // loader()

	/**
	 * Создает bitmapFont с указанным именем.
	 * @param name
	 */
	public BitmapFont( String name ) throws Exception {
		loader();
		
		// setColors writes into colors, so the array must exist first; 0 with 0xffffff has no
		// alpha bits, which gives opaque black on white.
		colors = new int[ 16 ];
		setColors( 0, 0xffffff );
		
		String convertedName = name;
		int bank = 0, glyphIndex = 0;

		// открываем несколько шрифтов
		
		glyphs = null;
		asciiIndex = new short[ 0x7f - 0x20 ];
		
		// Reads banks in turn: first the given name, then the name with 'a', 'b' and so on
		// appended, until the first bank's glyph total is reached. A missing bank yields a null
		// stream, the first read throws and the constructor fails.
		do {
			InputStream is = archive.openStream( name );
			DataInputStream dis = new DataInputStream( is );
			
			// The next bank's name is prepared before this bank is parsed: bank 0 leads to suffix
			// 'a'.
			name = convertedName + ( (char) ( bank + 'a' ) );
			bank++;
			
			try {
				if ( dis.readByte() != 5 ) {
					throw new Exception( "wrong file font format" );
				} // if
				
				dis.readByte();
	
				// Metrics are read again from each bank header, so the last bank's values are
				// kept.
				ascent = dis.readByte();
				lineHeight = dis.readByte();
				// Stored one larger than the header byte; the underline is drawn at y + leading +
				// ascent.
				leading = dis.readByte() + 1;
				underlineThickness = dis.readByte();
				dis.readByte();
				dis.readByte();
	
				if ( underlineThickness <= 0 ) {
					underlineThickness = 1;
				}
				
				int glyphsInBank = dis.readShort();
				// Only the first bank's total sizes the array; the totals in later banks are read
				// and then ignored.
				if ( glyphs == null ) {
					glyphs = new TileImage[ glyphsInBank ];
				}
				
				int count = dis.readShort();
				for ( int i = 0; i < count; i++ ) {
					// glyphIndex carries on across banks, while count covers this bank only.
					glyphs[ glyphIndex ] = new TileImage( this, dis );
					if ( glyphs[ glyphIndex ].id <= 0x7f ) {
						asciiEnd = i + 1; 
						asciiIndex[ glyphs[ glyphIndex ].id - 0x21 ] = (short) glyphIndex;
					}
					glyphIndex++;
				} // for
	
			} catch ( Exception e ) {
				// Logs and rethrows, so one bad bank aborts the whole font.
				AnimatedValue.logError( "CF1", e );
				throw e;
			} // try
			try { dis.close(); } catch ( Exception e ) { AnimatedValue.logError( "CF2", e ); }
			try { is.close(); } catch ( Exception e ) { AnimatedValue.logError( "CF3", e ); }
		} while ( glyphIndex < glyphs.length );
		
		TileImage c = null;
		short idx;
		// Characters without a glyph advance by the width of 'i', or of the first glyph if that
		// lookup yields nothing.
		if ( ( idx = indexOf( 'i' ) ) >= 0 ) {
			c = glyphs[ idx ];
		}
		if ( c == null ) {
			c = glyphs[ 0 ];
		}
		defaultAdvance = c.advance;

		fitUnderline();

		// "high" by latin letter 'a'
		TileImage x = glyphFor( 'a' );
		// Centers the height of 'a' in the line: lineHeight 12, minY 4, maxY 10 gives (12 - 6) / 2
		// - 4 = -1, so glyphs are drawn 1 pixel higher.
		if ( x != null ) {
			int h = x.maxY - x.minY;
			centerOffset = ( lineHeight - h ) / 2 - x.minY;
		}
	}
	
	
	/**
	 * Держит подчеркивание (leading + ascent, underlineThickness высотой) внутри строки шрифта.
	 */
	private void fitUnderline() {
		// Keeps the underline inside the line: ascent 9, thickness 1, lineHeight 12 and leading 4
		// give 14 > 12, so leading becomes 2.
		if ( leading + ascent + underlineThickness > lineHeight ) {
			leading = lineHeight - ascent - underlineThickness;
		}
	}
	
	
	public final void setColors( int color, int backgroundColor ) {
		// Colors with no alpha bits count as opaque: if both top bytes are 0 the text color gets
		// alpha 0xff; any given alpha is kept.
		if ( ( color | backgroundColor ) == ( ( color | backgroundColor ) & 0xffffff ) ) {
			color |= 0xff << 24;
		}
		
		this.color = color;
		
		colors[ 0 ] = 0x0;
		// With more than 7 alpha levels the palette varies only alpha; otherwise it blends opaque
		// colors from the background to the text color.
		if ( MainCanvas.getAlphaLevels() > 7 ) {
			if ( cachedColor == color ) {
				return;
			}
			
			cachedColor = color;

			color &= 0xffffff;
			
			for ( int o = 1; o < colors.length; o++ ) {
				// Entry o gets alpha o * 0x10: o = 8 gives 0x80, and o = 15 gives 0xF0, over the
				// same RGB.
				colors[ o ] = color | ( o * 0x10000000 );
			}
		} else {
			// по вертикали сглаживание все равно нет => зависит только от color, backgroundColor
			// устанавливаем альфу на 255, чтобы нуль было только у пропусков
			color |= 0xff << 24;
			// In this mode the stored text color is forced opaque as well.
			this.color = color;
			backgroundColor |= 0xff << 24;
			// по цвету идет градиент
			long key = color + ( ( (long) backgroundColor ) << 32 );

			// The key packs both colors, so a change in either one rebuilds the palette.
			if ( cachedColor == key ) {
				return;
			}
			
			cachedColor = key;

			// Weight o * 255 / 15: o = 3 gives 51, close to the background, and o = 15 gives 255,
			// the full text color.
			for ( int o = 3; o < colors.length; o++ ) {
				// цвет плавно к основному цвету
				colors[ o ] = 0xff000000 | ResourceArchive.blendColor( backgroundColor, color, o * 255 / (colors.length - 1) );
			}
		}
	}
	
	
	/**
	 * Отключает подчеркивание; параметр не используется.
	 */
	public final void setStyle( boolean underlined ) {
		this.underlined = false;
	}

	
	/**
	 * Gives the glyph position or -1. Codes below 0x21, which include space, are -1; codes up to
	 * 0x7f read the direct table; higher codes are searched from asciiEnd to the end.
	 */
	private short indexOf( int ch ) {
		int min;
		int max = glyphs.length - 1;
		
		// сначала быстро искать первые 0x80 глифов
		if ( ch <= 0x7f ) {
			if ( ch < 0x21 ) return -1;
			return asciiIndex[ ch - 0x21 ];
		} else {
			min = asciiEnd;
		}
		
		while( min <= max ) {			
			int mid = ( min + max ) >> 1;

			TileImage value = glyphs[ mid ];

			if ( value.id < ch ) {
				min = mid + 1;
			} else if ( value.id > ch ) {
				max = mid - 1;
			} else {
				return (short) mid; // `mid` is the index because low <= high
			} // if
		} // while
		
		return -1;
	} // indexOf()
	
	
	private TileImage glyphFor( int ch ) {
		short glyphIndex;
		if ( ( glyphIndex = indexOf( ch ) ) < 0 ) {
			return null;
		} // if
		
		return glyphs[ glyphIndex & 0xffff ];
	} // glyphFor()
	
	
	/**
	 * Each glyph is drawn at the pen shifted by centerOffset, and the pen moves by its advance, or
	 * by defaultAdvance when there is no glyph, the same rule stringWidth uses. An exception stops
	 * drawing without any report.
	 */
	public final void drawString( Graphics g, String str, int x, int y ) {
		try {
			int startX = x;
			
			for ( int i = 0; i < str.length(); i++ ) {
				
				char ch = str.charAt( i );
				
				TileImage glyph;
				
				if ( ( glyph = glyphFor( ch ) ) != null ) {
					glyph.draw( g, x, y + centerOffset );
					
					x += glyph.advance;
				} else {
					x += defaultAdvance;
				}
				
			}
			
			// рисование подчеркнутых символов (включая пробелы)
			if ( underlined ) {
				g.setColor( color );
				g.fillRect( startX, y + leading + ascent, x - startX, underlineThickness );
			}
		} catch ( Exception e ) {
		}
		
	} // drawString()

	
	/**
	 * widths caches glyph positions per character, not pixel widths; it must be at least
	 * str.length() long and is updated in place.
	 */
	public final void drawStringWithWidths( Graphics g, String str, int x, int y, short[] widths ) {
		try {
			int startX = x;
			TileImage glyph;
			
			for ( int i = 0; i < str.length(); i++ ) {
				
				char ch = str.charAt( i );
				
				short glyphIndex;
				
				// 0 means not looked up yet, unless glyph 0 really is ch; a stored -1 means no
				// glyph and skips the search next time.
				if ( ( glyphIndex = widths[ i ] ) == 0 && glyphs[ 0 ].id != ch ) {
					// кэширование индекса глифа; 0 - индекс еще не вычислен
					glyphIndex = indexOf( ch );
					widths[ i ] = glyphIndex;
				}
				
				if ( glyphIndex >= 0 ) {
					( glyph = glyphs[ glyphIndex & 0xffff ] ).draw( g, x, y + centerOffset );
					
					x += glyph.advance;
				} else {
					x += defaultAdvance;
				}					
			}
			
			// рисование подчеркнутых символов (включая пробелы)
			if ( underlined ) {
				g.setColor( color );
				g.fillRect( startX, y + leading + ascent, x - startX, underlineThickness );
			}
		} catch ( Exception e ) {
		}
		
	} // drawStringWithWidths()
	

	/**
	 * Example: "ab" with advances 5 and 6 gives 11; null gives 0.
	 */
	public final int stringWidth( String str ) {
		if ( str == null ) {
			return 0;
		}
		
		int w = 0;
		
		for (int i=0 ; i<str.length() ; i++) {
			TileImage glyph;
			
			if ( ( glyph = glyphFor( str.charAt( i ) ) ) != null ) {
				w += glyph.advance;
			} else {
				w += defaultAdvance;
			}
		} // for
		
		return w;
	} // stringWidth()

	
	public final int charWidth( int ch )
	{
		TileImage glyph;
		
		if ( ( glyph = glyphFor( ch ) ) != null ) {
			return glyph.advance;
		}
			
		return defaultAdvance;
	} // charWidth()
	
	
	public final int getHeight() {
		return lineHeight;
	} // getHeight()

	
	/**
	 * Сбрасывает кэш изображений глифов.
	 */
	public final void flushCache() {
		// -2 makes the next setColors rebuild instead of returning early.
		cachedColor = -2;
		for ( int i = 0; i < glyphs.length; i++ ) {
			try {
				// A failure on one glyph is ignored, so the remaining glyphs are still cleared.
				glyphs[ i ].image = null;
				glyphs[ i ].cacheStamp = -1;
			} catch ( Throwable e ) { } // try
		} // for
	}
	
	
	static boolean isLowMemory() {
		return lowMemory;
	}
	

	/**
	 * Returns true so that it can be used inside an expression.
	 */
	static boolean markLowMemory() {
		lowMemory = true;
		return true;
	}
}
