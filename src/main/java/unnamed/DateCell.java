package unnamed;

import javax.microedition.lcdui.Graphics;

import app.core.KeyInput;
import app.core.MainCanvas;

/**
 * Date Panel
 * Shows a date value and opens a date selector on fire key or on a click on the right half
 * 
 */
public final class DateCell extends FramedPanel {
	private long timestamp;
	private String dateText;
	private static DateFormatter dateFormat=new DateFormatter();

	public DateCell( String caption ) {
		super( caption );
	}

	public final void paint( final Graphics g ) {

		super.paint(  g );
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
		if( dateText!=null ) {
			drawFramed(g, font , x, y, w, h, null, dateText);
		}
	}
	/**
	 * sets the timestamp
	 * @param time
	 */
	public final void setTimestamp(final long time) {
		timestamp = time;
		dateFormat.setTime(time);
		dateText = dateFormat.formatDate();
	}
	public final void handleEvent(final Object type, final Object event) {
		super.handleEvent(  type, event);
		if("key".equals(type)) {
			final int keys = KeyInput.getInstance().getReleasedKeys();
            if( (keys & KeyInput.BUTTON_FIRE_KEY) !=0) {
                MainCanvas.showDateInput(timestamp, this);
            }

		} else if("click".equals(type)) {
		    final int x=((int[])event)[0];
            // only when the right half is clicked
            if( x > (width/2) )
                    {
            MainCanvas.showDateInput(timestamp, this);
                    }
		}
	}

}
