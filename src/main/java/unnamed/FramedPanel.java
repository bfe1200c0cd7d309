package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Панель в рамке с текстом.
 */
public abstract class FramedPanel extends FrameComponent {

	public void paint(Graphics g) {
		super.paint( g );

		int border = TextFont.getMediumFont().getHeight() / 2;
		g.setClip( left, top, width, height );

		screen.setMetrics( 0xff000000, fillColor );
		( (WrappedText) null ).getFont().setMetrics( 0xff000000, fillColor );
		( (WrappedText) null ).paint( g, left + border, top, ( width >> 1 ) - border, height, 2 );
	} // paint()


}
