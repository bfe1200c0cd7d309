package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;
import app.core.MainCanvas;

/**
 * Text Panel
 * Shows a text value and opens a text input on fire key or on a click on the right half
 * 
 */
public final class TextCell extends FramedPanel {

	private String text;

	public TextCell( String caption ) {
		super( caption );
	}

	public final void paint( final Graphics g ) {

		super.paint(  g );
		if( !visible ) return;
		final int padding = font.getHeight()/2;
		final int x = left + width/2;
		final int y = top + padding;
		final int w = (width)/2 - padding;
		final int h = height - (padding<<1);
		BorderFrame frame = normalFrame;
		if( selected ) {
			frame = focusFrame;
		}
		frame.draw(g, x, y, w, h);
		if( text!=null ) {
			drawFramed(g, font , x, y, w, h, null, text);
		}
	}
	
	public final void setText(  String text ) {
		this.text = text;
	}
	

	public final void handleEvent(final Object type, final Object event) {
		super.handleEvent(  type, event);
		if("key".equals(type)) {
			final int keys = KeyInput.getInstance().getReleasedKeys();
            if( (keys & KeyInput.BUTTON_FIRE_KEY) !=0) {
                MainCanvas.showTextInput(caption.getText(), text, this);
            }

		} else if("click".equals(type)) {
		    final int x=((int[])event)[0];
            // only when the right half is clicked
            if( x > (width/2) )
            {
            MainCanvas.showTextInput(caption.getText(), text, this);
            }
		}
	}

}
