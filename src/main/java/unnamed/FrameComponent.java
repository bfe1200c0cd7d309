/*
 * Base widget for framed, selectable components that tracks a pressed state from key and pointer
 * events. Its nine border images are static and shared by every instance: loadImages loads them
 * once, then passes the current screen width to each frame's rebuild on every call, and
 * resetImages drops them so the next loadImages loads them again. setSize calls ensureInit before
 * it reads normalFrame, and paint records fillColor, which FramedPanel then passes to its fonts as
 * the background. drawFramed draws a frame with a centered caption.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;
import app.core.MainCanvas;

public class FrameComponent extends Widget {

	/**
	 * Background chosen by the last paint: light gray while selected, white otherwise.
	 */
	protected int fillColor = 0xffffffff;

	/**
	 * Указывает на то, что компонент временно активирован.
	 */
	protected boolean selected = false;

	/**
	 * Set by handleEvent: true while fire is held, or while the pointer x is past half the width.
	 */
	protected boolean pressed = false;

	/**
	 * Null until ensureInit supplies the medium font.
	 */
	protected TextFont font;

	protected static BorderFrame normalFrame = null;

	protected static BorderFrame focusFrame = null;

	private static BorderFrame buttonAUp = null;

	private static BorderFrame buttonADown = null;

	protected static BorderFrame buttonBUp = null;

	protected static BorderFrame buttonBDown = null;

	protected static BorderFrame shadowFrame0 = null;

	private static BorderFrame shadowFrame1 = null;

	private static BorderFrame shadowFrame2 = null;


	public static void resetImages() {
		normalFrame = null;
		focusFrame = null;
		buttonAUp = null;
		buttonADown = null;
		buttonBUp = null;
		buttonBDown = null;
		shadowFrame0 = null;
		shadowFrame1 = null;
		shadowFrame2 = null;
	}


	/**
	 * Загружает картинки и задает шрифт по умолчанию.
	 */
	protected final void ensureInit() {
		loadImages();
		if ( font == null ) {
			font = TextFont.getMediumFont();
		}
	} // ensureInit()


	/**
	 * Загружает картинки для рисования кнопки.
	 */
	public static void loadImages() {
		// The check is on normalFrame only, so all nine images are loaded together.
		if ( normalFrame == null ) {
			normalFrame = BorderFrame.load( "/img/frame0.png", 0 );
			focusFrame = BorderFrame.load( "/img/frame1.png", 0 );
			buttonAUp = BorderFrame.load( "/img/buttonA0.png", 0 );
			buttonADown = BorderFrame.load( "/img/buttonA1.png", 0 );
			
			buttonBUp = BorderFrame.load( "/img/buttonB0.png", 0 );
			buttonBDown = BorderFrame.load( "/img/buttonB1.png", 0 );

			// тени
			int transparent = 60;
			// Shadow frames pass 60 as the second argument to load; the other frames pass 0.
			shadowFrame0 = BorderFrame.load( "/img/sframe0.png", transparent );
			shadowFrame1 = BorderFrame.load( "/img/sframe1.png", transparent );
			shadowFrame2 = BorderFrame.load( "/img/sframe2.png", transparent );
		}
		// Rebuilding runs on every call, not only right after loading.
		int screenWidth = MainCanvas.getScreenWidth();

		normalFrame.rebuild( screenWidth );
		focusFrame.rebuild( screenWidth );
		buttonAUp.rebuild( screenWidth );
		buttonADown.rebuild( screenWidth );
		buttonBUp.rebuild( screenWidth );
		buttonBDown.rebuild( screenWidth );
		shadowFrame0.rebuild( screenWidth );
		shadowFrame1.rebuild( screenWidth );
		shadowFrame2.rebuild( screenWidth );
	} // loadImages()


	public void paint( Graphics g ) {
		// подсветка нажатого компонента
		if ( selected ) {
			// fillColor is written before filling, so code that runs after super.paint uses the
			// matching background.
			fillColor = 0xffe8e8e8;
			g.setColor( fillColor );
			g.fillRect( left, top, width, height );
		} else {
			fillColor = 0xffffffff;
		}
	} // paint()


	public final boolean isFocusable() {
		return visible;
	}


	public final void setSelected( boolean selection ) {
		selected = selection;
	}


	public final void setSize( int initialWidth, int maxHeight ) {
		width = initialWidth;

		ensureInit();
		
		height = normalFrame.getHeight() + TextFont.getMediumFont().getHeight();
	}


	/**
	 * Рисует рамку и надпись по центру.
	 */
	protected static void drawFramed(Graphics g, TextFont font, int x, int y, int w, int h, BorderFrame frameImage, String caption ) {
		if ( frameImage != null ) {
			frameImage.draw( g, x, y, w, h );
		}

		if ( caption != null ) {
			int tx = font.stringWidth( caption );
			int th = font.getHeight();

			// The clip keeps the caption 1 pixel inside each side, and it stays set after return.
			g.setClip( x + 1, y, w - 2, h );
			
			// надпись - по центру рамки
			tx = ( w - tx ) / 2;
			// Centering: w = 100 and a caption 40 wide give tx = 30; a caption wider than the
			// frame gives tx <= 0, which becomes 1.
			if ( tx <= 0 ) {
				tx = 1;
			} // if

			// Vertical centering: h = 30 and th = 12 put the text at y + 9.
			font.drawString( g, caption, tx + x, y + ( h - th ) / 2 );
		}
	} // drawFramed()


	public void handleEvent( Object event, Object params ) {
		if ( "key".equals( event ) ) {
			pressed = ( KeyInput.getInstance().getHeldKeys() & KeyInput.BUTTON_FIRE_KEY ) != 0;
		} else if ( "pressed".equals( event ) || "dragged".equals( event ) ) {
			int xy[] = ( (int[]) params );
			// Example with width 100: x 60 sets pressed, x 40 clears it.
			pressed = xy[ 0 ] > width / 2;
		} else if ( "click".equals( event ) || "dragged!".equals( event ) ) {
			// Events not listed here leave pressed unchanged.
			pressed = false;
		} // if	
	} // handleEvent()

} // FrameComponent()
