package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.MainCanvas;

/**
 * Sprite with four frames of animated images 
 *
 */
public final class GlowSprite extends Widget {

    private static Image[] glowImages = null;
    private int[] waveOffsets = { 0, 724, 1024, 724, 0, -724, -1024, -724, 0 };
    
    /**
     * Creates a glow sprite with four images from 1..4 brightness that fade out
     */
    public GlowSprite() {
        if (glowImages == null) {
            // 4 different ones    
            glowImages = new Image[4];
            
            int rad = (MainCanvas.getShortSide() / 60) + 2;

            try {
                int innerLimit = (rad - 1) * (rad - 1);
                int outerLimit = rad * rad;

                int range = outerLimit - innerLimit;
                int stride = (rad << 1) - 1;
                int[] rgb = new int[stride * stride];

                for (int x = 0; x < rad; x++) {
                    final int xSquared = x * x;
                    for (int y = 0; y < rad; y++) {
                        final int ySquared = y * y;
                        int col = 0;

                        int dist = xSquared + ySquared;
                        if (dist <= innerLimit) {
                            col = 0xff000000;
                        } else if (dist >= outerLimit) {
                            col = 0;
                        } else {
                            int opa = 255 * (outerLimit - dist) / range;
                            opa = opa < 0 ? 0 : opa > 255 ? 255 : opa;
                            col = opa << 24;
                        }
                        // mirror into all four quadrants
                        rgb[(rad - y) * stride + rad + x - 1] = col;
                        rgb[(rad - y) * stride + rad - x] = col;
                        rgb[(rad + y - 1) * stride + rad + x - 1] = col;
                        rgb[(rad + y - 1) * stride + rad - x] = col;

                    }
                }

                glowImages[0] = Image.createRGBImage(rgb, stride, stride, true);
                for (int i = 1; i < glowImages.length; i++) {
                    final int pixelCount = stride * stride;
                    final int col = ResourceArchive.blendColor(0, 0xffffff, (i << 8) / glowImages.length) & 0xffffff;
                    for (int x = 0; x < pixelCount; x++) {
                        rgb[x] = (rgb[x] & 0xff000000) | col;
                    }
                    glowImages[i] = Image.createRGBImage(rgb, stride, stride, true);
                }
            } catch (Throwable e) {
                AnimatedValue.logError( "LW.iCI"+1 , e);
            }
        }
    }
    /**
     * Returns sequential offset
     * 
     * @param index       Index into sequence
     * @param amplitude   Maximum amplitude to return
     * @return cosinusoidial offset
     */
    private int waveOffset(int index, int amplitude) {
        return waveOffsets[index & 0x7] * amplitude >> 10;
    }
    /**
     * Draws the glow images to the MainCanvas
     * Uses a wave animation to move along a circular path
     * 
     * @param g base graphics object
     */
    public final void paint(final Graphics g) {   
        try {
            int radius = glowImages[0].getWidth();
            int time = (int) (System.currentTimeMillis() / 50L);
            
            for (int i = 0; i < 8; i++) {
                int index = ((time / 2) + i) & 0x7;
                if (index >= 0 && index < glowImages.length) {
                    int amplitude = radius * 3 / 2;
                    int dx = waveOffset(i + 2, amplitude);
                    int dy = waveOffset(i, amplitude);

                    g.drawImage(glowImages[((i + time / 2) & 3)], left + width / 2 + dx, top + height / 2 - (radius / 2) - dy, Graphics.TOP | Graphics.LEFT);
                }
            }
            MainCanvas.requestRepaintDelay(50);
        } catch (Throwable e) {
            AnimatedValue.logError("LW.p", e);
        }
       
    }
    /**
     * Ignore all events
     * 
     * @param type    Event type
     * @param event   Event value
     */
    public final void handleEvent(Object type, Object event) {
        // Ignore all events
    }
    /**
     * Sets panel size
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
