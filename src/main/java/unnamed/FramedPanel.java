/*
 * Abstract framed component whose caption, wrapped in the medium font, is painted in the left
 * half, inset by half a font line, with black text over the fillColor that FrameComponent.paint
 * chose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Панель в рамке с текстом.
 */
public abstract class FramedPanel extends FrameComponent {

	/**
	 * Подпись поля.
	 */
	protected WrappedText caption;

	protected FramedPanel( String text ) {
		caption = new WrappedText( TextFont.getMediumFont(), text );
	}

	public void paint(Graphics g) {
		super.paint( g );

		int border = TextFont.getMediumFont().getHeight() / 2;
		g.setClip( left, top, width, height );

		font.setColors( 0xff000000, fillColor );
		caption.getFont().setColors( 0xff000000, fillColor );
		caption.paint( g, left + border, top, ( width >> 1 ) - border, height, 2 );
	} // paint()


}
