package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.AppBase;

/**
 * A frame image that stretches over a box: its corners stay as they are,
 * its middle row and column are repeated.
 */
public final class BorderFrame {
    private static Hashtable cache = new Hashtable();

    private final int[] pixels;
    private final int imageWidth;
    private final int imageHeight;
    // the image stretched to the screen width
    private Image strip;
    private int stripWidth = -1;

    private BorderFrame(int[] pixels, int imageWidth, int imageHeight) {
        this.pixels = pixels;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Loads a frame image from the resources; transparency (0-255) lowers its alpha.
     */
    public static BorderFrame load(String path, int transparency) {
        BorderFrame frame = (BorderFrame) cache.get(path);
        if (frame == null) {
            Image image = AppBase.getResources().loadImage(path);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] argb = new int[w * h];
            image.getRGB(argb, 0, w, 0, 0, w, h);
            for (int i = 0; i < argb.length; i++) {
                int alpha = (argb[i] >>> 24) * (255 - transparency) / 255;
                argb[i] = (alpha << 24) | (argb[i] & 0xffffff);
            }
            frame = new BorderFrame(argb, w, h);
            cache.put(path, frame);
        }
        return frame;
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Stretches the image to the screen width, once for each width.
     */
    public final void rebuild(int screenWidth) {
        if (screenWidth == stripWidth) {
            return;
        }
        int middle = imageWidth / 2;
        int right = imageWidth - middle - 1;
        int[] argb = new int[screenWidth * imageHeight];
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < screenWidth; x++) {
                int from = middle;
                if (x < middle) {
                    from = x;
                } else if (x >= screenWidth - right) {
                    from = x - screenWidth + imageWidth;
                }
                argb[y * screenWidth + x] = pixels[y * imageWidth + from];
            }
        }
        strip = Image.createRGBImage(argb, screenWidth, imageHeight, true);
        stripWidth = screenWidth;
    }

    public final int getHeight() {
        return imageHeight;
    }

    /**
     * Draws the frame over the box x, y, w, h.
     */
    public final void draw(Graphics g, int x, int y, int w, int h) {
        int right = imageWidth - imageWidth / 2 - 1;
        if (w > stripWidth) {
            w = stripWidth;
        }
        if (w <= right) {
            return;
        }
        int above = imageHeight / 2;
        int below = imageHeight - above - 1;
        drawRows(g, 0, above, x, y, w, right);
        for (int row = above; row < h - below; row++) {
            drawRows(g, above, 1, x, y + row, w, right);
        }
        drawRows(g, imageHeight - below, below, x, y + h - below, w, right);
    }

    private void drawRows(Graphics g, int from, int rows, int x, int y, int w, int right) {
        if (rows <= 0) {
            return;
        }
        g.drawRegion(strip, 0, from, w - right, rows, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(strip, stripWidth - right, from, right, rows, Sprite.TRANS_NONE, x + w - right, y, Graphics.TOP | Graphics.LEFT);
    }
}
