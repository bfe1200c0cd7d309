package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileImage {
	int id;
	byte advance;
	byte minY;
	byte maxY;
	private byte minX;
	private byte maxX;
	private byte[] pixels;
	long cacheStamp;
	Image image;
	private final BitmapFont owner;
	
	TileImage(BitmapFont owner, final DataInputStream dataIS) throws IOException {
		this.owner=owner;
		id = dataIS.readInt();
		advance = dataIS.readByte();
		minY = dataIS.readByte();
		maxY = dataIS.readByte();
		minX = dataIS.readByte();
		maxX = dataIS.readByte();

		int numPixels = ((maxX - minX + 1) * (maxY - minY + 1) + 1) >>1;
		pixels = new byte[ numPixels ];
		for( int i=0; i<numPixels; ++i ) {
			pixels[i] = dataIS.readByte();
		}
	}
	/** Draw tile at x and y. */
	public final void draw( final Graphics g, int x, int y ) {
		synchronized (BitmapFont.scratch) {

			if (image == null || cacheStamp != owner.cachedColor) {
				if (BitmapFont.scratch.length < pixels.length << 1) {
					BitmapFont.scratch = new int[pixels.length << 1];
				}
				int pos = 0;
				for (int i = 0; i < pixels.length; ++i) {
					BitmapFont.scratch[pos++] = owner.colors[pixels[i] & 0xF];
					BitmapFont.scratch[pos++] = owner.colors[(pixels[i] >> 4) & 0xF];
				}

				final int w = 1 + (maxX - minX);
				final int h = 1 + (maxY - minY);
				try {
					if (BitmapFont.isLowMemory() || owner.cachedColor!=TextFont.cacheableColor) {
						g.drawRGB(BitmapFont.scratch, 0, w, x + minX, y + minY, w, h, true);
						return;
					} else {
						image = Image.createRGBImage(BitmapFont.scratch, w, h, true);
						cacheStamp = owner.cachedColor;
					}
				} catch (final OutOfMemoryError e) {
					BitmapFont.markLowMemory();
					TextFont.releaseFonts();
					// free memory before drawing directly
					System.gc();
					g.drawRGB(BitmapFont.scratch, 0, w, x + minX, y + minY, w, h, true);
					return;
				}
			}
			g.drawImage(image, x + minX, y + minY, Graphics.TOP | Graphics.LEFT);

		}
	}

}
