/*
 * Non-interactive widget that shows wrapped text in black on white, inset on each side by half a
 * medium-font line. setSize wraps the text to the inner width and sets the height, and paint clips
 * to the widget and draws with the alignment flags plus bit 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Неактивный многострочный текст.
 * 
 */
public final class TextLabel extends Widget {

	private static int FLAG_MIDDLE = 4;
	
	public static int FLAG_START = 1;
	
	private static int FLAG_END = 8;
	
	private int flags = FLAG_MIDDLE;
	
	private WrappedText label;

	
	public TextLabel()
	{
		label = new WrappedText( TextFont.getMediumFont(), null );
	}
	
	
	/**
	 * Создает надпись по умолчанию.
	 * 
	 * @param text
	 */
	public TextLabel( String text ) {
		label = new WrappedText( TextFont.getMediumFont(), text );
	}
	
	/**
	 * Создает надпись с заданным шрифтом.
	 * 
	 * @param text
	 */
	public TextLabel( String text, TextFont font ) {
		label = new WrappedText( font, text );
	}
	
	public TextLabel(String text, TextFont font, int initialFlags ) {
		label = new WrappedText( font, text );
		// Bits other than the three alignment flags are dropped: 15 becomes 13.
		flags = initialFlags & ( FLAG_MIDDLE | FLAG_START | FLAG_END );
	}


	public final void paint( Graphics g ) {
		
		int border = TextFont.getMediumFont().getHeight() / 2;
		
		label.getFont().setColors( 0xff000000, 0xffffffff );
		
		g.setClip( left, top, width, height );
		// Medium font height 12 gives border 6, so a 100-wide label draws from left + 6 across 88
		// pixels.
		label.paint( g, left + border, top, width - ( border << 1 ), height, flags | 2 );
	}

	
	/**
	 * Метка неактивна, поэтому обработка событий не производится.
	 */
	public final void handleEvent( Object event, Object params ) {
	}

	
	public final void setSize( int initialWidth, int maxHeight ) {
		width = initialWidth;
		
		int border = TextFont.getMediumFont().getHeight() / 2;

		label.wrap( width - ( border << 1 ) );
		// Height is the wrapped label's getLineHeight result plus half a medium line.
		height = label.getLineHeight() + TextFont.getMediumFont().getHeight() / 2;
	}
}
